/*
 * Serializable item with an id and a domain, plus a selection flag that starts false.
 */
package com.gz.lian.mode;

import java.io.Serializable;

public class CartItem implements Serializable{
    public long id;
    public String domain;
    public boolean isChecked = false;
}
