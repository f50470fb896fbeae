package com.gz.lian.mode;

/**
 * Plain data holder with an id, a title, a type and three float figures.
 */
public class Actual {
    public long id;
    public String title;
    public int type;
    public float market_value;
    public float latest_avg_price;
    public float range;

}
