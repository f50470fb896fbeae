/*
 * Adds sale fields to DomainBase; saleTime starts at 1 and both prices are strings.
 */
package com.gz.lian.mode;

public class OnSaleDomain extends DomainBase {

    public int saleTime = 1;
    public String price;
    public String priceRange;

}
