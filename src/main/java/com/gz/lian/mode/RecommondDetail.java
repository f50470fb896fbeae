/*
 * DomainBase plus a sale_id string and a visits count.
 */
package com.gz.lian.mode;

public class RecommondDetail extends DomainBase {
    public String sale_id;
    public int visits;

}
