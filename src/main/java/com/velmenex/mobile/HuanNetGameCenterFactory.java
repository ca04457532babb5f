/*
 * Supplies this payment backend: each create call builds a new HuanNetGameCenter for the given
 * activity.
 */
package com.velmenex.mobile;

import android.app.Activity;

public class HuanNetGameCenterFactory extends GameCenterFactory{
	@Override
	public GameCenter create(Activity activity){
		return new HuanNetGameCenter(activity);
	}
}
