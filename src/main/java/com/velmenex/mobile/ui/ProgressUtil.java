/*
 * One-call helper that builds, configures and shows a ProgressHUD; the caller keeps the returned
 * dialog to dismiss or cancel it later.
 */
package com.velmenex.mobile.ui;

import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {

	/** Shows a ProgressHUD with the message and returns it. */
	public static ProgressHUD show(Context context, int messageId, boolean cancelable,
			DialogInterface.OnCancelListener onCancelListener) {
		ProgressHUD hud = new ProgressHUD(context);
		hud.setMessage(messageId);
		hud.setCancelable(cancelable);
		hud.setOnCancelListener(onCancelListener);
		hud.show();
		return hud;
	}
}
