/*
 * Stored share settings of title, content and url, keyed by key in ShareOption_Table.
 */
package com.gz.lian.mode;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class ShareOption extends BaseModel {

    public String title;

    public String content;

    public String url;

    public String key;
}
