/*
 * Callback that OrderInfoTask.doRequest invokes at most once per request.
 */
package com.velmenex.mobile.util;

/** Told, on the main thread, what the order server answered: null where the order failed. */
public interface OrderInfoListener {
	void onGotOrderInfo(OrderInfo orderInfo);
}
