/*
 * Describes a gift prize by sample image, name, type and description.
 */
package com.gz.lian.mode;

public class GiftPrize {
    public String sample;
    public String name;
    public String type;
    public String desc;
}
