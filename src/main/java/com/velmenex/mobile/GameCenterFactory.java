/*
 * Subclasses need an accessible no-argument constructor, because MainActivity builds them by
 * reflection.
 */
package com.velmenex.mobile;

import android.app.Activity;

/**
 * Makes the game center that MainActivity runs. MainActivity creates the factory from its class name.
 */
public abstract class GameCenterFactory {
	public abstract GameCenter create(Activity activity);
}
