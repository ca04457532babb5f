/*
 * STAND-IN for HuanNet's pay screen, a billing service that is not rebuilt here. It takes the
 * purchase's extras, answers unpaid (RESULT_CANCELED) and never pays.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.os.Bundle;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
