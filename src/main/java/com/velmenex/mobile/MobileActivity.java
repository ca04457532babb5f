/*
 * Launcher activity that selects HuanNetGameCenterFactory by class name before the base onCreate
 * runs, so the choice is already set when it starts.
 */
package com.velmenex.mobile;

import android.os.Bundle;

public class MobileActivity extends MainActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
        setGameCenterFactoryName(HuanNetGameCenterFactory.class.getName());
        super.onCreate(savedInstanceState);
	}
	
}
