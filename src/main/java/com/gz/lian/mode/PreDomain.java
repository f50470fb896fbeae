/*
 * Serializable domain summary holding its name, category, logo and a float price.
 */
package com.gz.lian.mode;

import java.io.Serializable;

public class PreDomain implements Serializable {

    public String domain;
    public String category;
    public String logo;
    public float price;
}
