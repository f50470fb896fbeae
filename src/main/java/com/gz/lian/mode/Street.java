package com.gz.lian.mode;

/**
 * A street under a district, for the address wheel.
 */
public class Street {
    public String id;
    public String name;
}
