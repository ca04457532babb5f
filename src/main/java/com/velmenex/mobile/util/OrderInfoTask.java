/*
 * Create a task with newInstance, call doRequest, and call doCancel if needed. A worker thread
 * runs the static request helper and posts the result through a Handler. The volatile mCancelled
 * flag is the only state that thread and the main thread share. Cancelling is checked when the
 * result is delivered, not during the network call.
 */
package com.velmenex.mobile.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.velmenex.mobile.GameCenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the order server for an order: the params go as a form-encoded HTTP POST off the main
 * thread, and the JSON answer reaches the listener on the main thread as an OrderInfo, or null
 * where the request fails or the answer can't be read. After doCancel the listener is not called.
 */
public class OrderInfoTask {
	static final String TAG = "OrderInfoTask";

	/**
	 * Never reset, so once doCancel runs, no later doRequest on this instance reports either.
	 */
	private volatile boolean mCancelled = false;

	protected OrderInfoTask() {
	}

	public static OrderInfoTask newInstance() {
		return new OrderInfoTask();
	}

	public void doRequest(Context context, final String url, final Map<String, String> params,
			GameCenter.Payment payment, final OrderInfoListener listener) {
		// Built from the context's main looper, so the listener runs on the main thread whichever
		// thread calls doRequest.
		final Handler handler = new Handler(context.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final OrderInfo info = request(url, params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked at delivery: a doCancel at any time before this runnable runs
						// suppresses the callback, though the request itself still completes.
						if (!mCancelled) {
							listener.onGotOrderInfo(info);
						}
					}
				});
			}
		}).start();
	}

	public void doCancel() {
		mCancelled = true;
	}

	/**
	 * Form example: {a="x y", b=null} gives "a=x+y&b=", in the map's iteration order; empty params
	 * send an empty body.
	 */
	private static OrderInfo request(String url, Map<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setRequestMethod("POST");
				// setDoOutput is what lets getOutputStream send the form as the request body.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.toString().getBytes("UTF-8"));
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// For a 4xx or 5xx status, getInputStream throws, and the outer catch turns that
				// into null.
				try (InputStream in = conn.getInputStream()) {
					byte[] buf = new byte[4096];
					// read returns -1 at end of stream, which ends the loop.
					for (int n; (n = in.read(buf)) > 0; ) {
						body.write(buf, 0, n);
					}
				}
				// A body that is not one JSON object, including an empty body, throws
				// JSONException and so yields null.
				JSONObject json = new JSONObject(body.toString("UTF-8"));
				Map<String, String> values = new HashMap<String, String>();
				for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
					String key = keys.next();
					// optString turns each value into text: a number 3 becomes "3", and a nested
					// object becomes its JSON text.
					values.put(key, json.optString(key));
				}
				return new OrderInfo(values);
			} finally {
				// Runs after both streams have closed, whether or not parsing succeeded.
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, "Order request to " + url + " failed", e);
			return null;
		}
	}
}
