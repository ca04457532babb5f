/*
 * Dialog styled by mobilesdk_progress_hud whose content view is set in the constructor, so
 * setMessage works before show.
 */
package com.velmenex.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.velmenex.mobile.R;

/** A small dialog with a spinner and a message, shown while the game waits. */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context, R.style.mobilesdk_progress_hud);
		setContentView(R.layout.mobilesdk_progress_hud);
	}

	/**
	 * messageId is a string resource id, shown in the layout's TextView with id message.
	 */
	public void setMessage(int messageId) {
		((TextView) findViewById(R.id.message)).setText(messageId);
	}
}
