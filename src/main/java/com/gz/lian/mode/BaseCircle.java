/*
 * Serializable record of text fields plus integer fields; flags such as is_joined and is_top are
 * held as ints, not booleans.
 */
package com.gz.lian.mode;

import java.io.Serializable;

public class BaseCircle implements Serializable {
    public String id;
    public String name;
    public String logo;
    public String bgimg;
    public String desc;

    public String domain;
    public String sale_id;
    public int charge_type;
    public int is_top;
    public int user_count;
    public int is_joined;
    public int has_update;
    public int is_sale;
    public int sale_type;
}
