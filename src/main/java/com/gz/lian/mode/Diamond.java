package com.gz.lian.mode;

/**
 * A diamond waiting to be picked up on the wabao screen.
 */
public class Diamond {
    public String id;
    public double diamond;

    public String getId() {
        return id;
    }

    public double getDiamond() {
        return diamond;
    }
}
