/*
 * A circle listing item that adds nothing to the shared circle fields.
 */
package com.gz.lian.mode;

public class CircleSaleItem extends BaseCircle {
}
