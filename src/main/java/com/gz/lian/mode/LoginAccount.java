/*
 * A locally stored login record. LoginAccount_Table persists it, and the database assigns its id.
 */
package com.gz.lian.mode;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class LoginAccount extends BaseModel {
    public long id;
    public String phone;
    public String psw;
    public long time;
    public String nationCode;
}
