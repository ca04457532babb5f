/*
 * Thin wrapper that keeps the given map itself, so getParams returns that same map and later
 * changes to it show through.
 */
package com.velmenex.mobile.util;

import java.util.Map;

/** The order server's answer: the order's values by name. */
public class OrderInfo {
	private final Map<String, String> mParams;

	public OrderInfo(Map<String, String> params) {
		mParams = params;
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public String toString() {
		return String.valueOf(mParams);
	}
}
