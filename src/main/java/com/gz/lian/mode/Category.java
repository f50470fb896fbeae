/*
 * DBFlow table model for categories; id is an autoincrement primary key, while cid is the value
 * CategoryImpl.getNameByCid looks up.
 */
package com.gz.lian.mode;

import com.gz.lian.db.AppDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = AppDatabase.class)
public class Category extends BaseModel {

    @PrimaryKey(autoincrement = true)
    @Column
    public int id;
    @Column
    public int cid;
    @Column
    public String title;


}
