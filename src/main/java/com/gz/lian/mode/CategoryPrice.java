/*
 * Wrapper holding a single float field.
 */
package com.gz.lian.mode;

public class CategoryPrice {
	public float reference_price;//品类参考价
}
