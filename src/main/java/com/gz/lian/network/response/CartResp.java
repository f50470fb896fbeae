package com.gz.lian.network.response;

import com.google.gson.annotations.SerializedName;
import com.gz.lian.mode.CartItem;

import java.util.ArrayList;

/**
 * Cart contents: items still on sale and expired ones.
 */
public class CartResp {
	public ArrayList<CartItem> list;

	@SerializedName(value = "expire_list")
	public ArrayList<CartItem> expireList;

	public ArrayList<CartItem> getList() {
		return list;
	}

	public ArrayList<CartItem> getExpireList() {
		return expireList;
	}
}
