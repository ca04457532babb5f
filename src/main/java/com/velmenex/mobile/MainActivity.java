/*
 * Activity that hosts the game; which game center runs is decided at run time from a class name.
 * setGameCenterFactoryName must run before onCreate, and getGameCenter returns null until onCreate
 * has finished. The remaining methods are device and app lookups that a game center can call, and
 * most of them fall back to a default instead of throwing.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The game's activity. onCreate makes the game center through the factory named by
 * setGameCenterFactoryName, and the lifecycle is passed on to it.
 */
public class MainActivity extends Activity {
	/**
	 * Fully qualified class name. It must be set before onCreate, since a null name makes
	 * Class.forName throw and creation fails.
	 */
	private String mGameCenterFactoryName;
	private GameCenter mGameCenter;

	public void setGameCenterFactoryName(String name) {
		mGameCenterFactoryName = name;
	}

	/** The game center, for the game to call. */
	public GameCenter getGameCenter() {
		return mGameCenter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameCenterFactory factory;
		try {
			// getDeclaredConstructor() needs a no-argument constructor. A missing class, a missing
			// or inaccessible constructor, or an abstract class all raise
			// ReflectiveOperationException, and creation ends with IllegalStateException.
			factory = (GameCenterFactory) Class.forName(mGameCenterFactoryName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create game center factory " + mGameCenterFactoryName, e);
		}
		// The factory is used once and dropped; only what it made is kept.
		mGameCenter = factory.create(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each forward comes after super, so the game center sees the activity already started,
		// paused, resumed or stopped.
		mGameCenter.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGameCenter.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGameCenter.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGameCenter.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unlike the other callbacks, the game center is told first, before the activity runs its
		// own onDestroy.
		mGameCenter.onDestroy();
		super.onDestroy();
	}

	/** A meta-data value of the application in the manifest, or defaultValue where there is none. */
	public String getAppMetaData(String key, String defaultValue) {
		try {
			// Read from PackageManager on every call with nothing cached, so a changed value shows
			// up at the next call.
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares no meta-data. Both that case and a
			// missing key give defaultValue.
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? defaultValue : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return defaultValue;
		}
	}

	public boolean isOnline() {
		// Returns false when there is no connectivity service or no active network, and true only
		// when the active network reports itself connected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The first hardware address of the device's network interfaces as "AA:BB:CC:DD:EE:FF"; zeros where none can be read. */
	public String getMacAddress() {
		try {
			// Interfaces are tried in enumeration order, and the first with a six-byte address
			// wins; those with no address or another length are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length != 6) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					// %02X prints a byte's unsigned value, so -1 gives "FF" and 10 gives "0A". The
					// colon goes before every byte but the first, which gives 17 characters.
					sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
				}
				return sb.toString();
			}
		} catch (SocketException e) {
			// No interfaces can be read: fall through.
		}
		return "00:00:00:00:00:00";
	}

	public String getDeviceId_2() {
		// The secure ANDROID_ID setting; Settings.Secure.getString gives null where it is not set.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getVersionName() {
		try {
			// Falls back to "" only when the lookup of this package fails.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
