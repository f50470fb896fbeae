/*
 * DBFlow table model for banners, also filled from JSON through Gson names such as image_url; id
 * is the primary key, so saving an existing id overwrites that row.
 */
package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;
import com.gz.lian.db.AppDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = AppDatabase.class)
public class Banner extends BaseModel{
    @PrimaryKey
    public long id;
    @Column
    @SerializedName("image_url")
    public String imageUrl;
    @Column
    @SerializedName("link_url")
    public String linkUrl;
    @Column
    @SerializedName("link_type")
    public int linkType;
    /**
     * The value BannerImpl.queryBanners filters on.
     */
    @Column
    public int type;
    //排序值,值越大越靠前
    @Column
    public int rank;
}
