/*
 * Records a device name together with a time value.
 */
package com.gz.lian.mode;

public class Device {
    public long time;
    public String device;
}
