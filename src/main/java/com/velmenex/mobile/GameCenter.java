/*
 * Contract between game code and one platform's account and billing service. The game registers a
 * Listener, reads Products and fills a Payment for purchase. Outcomes such as pay results come
 * back through the listener. BaseGameCenter implements the property methods, and MainActivity
 * drives the lifecycle methods.
 */
package com.velmenex.mobile;

import android.app.Activity;

import java.util.List;

/**
 * What a game calls on its platform's game center: account, products, payment and properties.
 * MainActivity passes its lifecycle on through onStart to onDestroy.
 */
public interface GameCenter {

	/** What the game buys: a product identifier and the game's own order data. */
	class Payment {
		/**
		 * In the tests, identifier names a product from getProducts, such as coin_60, while userId
		 * and zoneId are carried into the order and the pay screen.
		 */
		public String identifier;
		public String orderId;
		public String userId;
		public int zoneId;
		public String description;
	}

	class RechargeArgs {
	}

	/** One product that the game center offers. */
	class Product {
		public String identifier;
		public double price;
		public String description;
		public String detail;
		public String currency;
		public String source;
		public int features;
		public int priority;
		public String ext1;
		public String ext2;
	}

	/** The game's callbacks. A pay result of 0 is success, 1 failure. */
	interface Listener {
		void onPay(Activity activity, GameCenter gameCenter, int result);

		void onLeave(Activity activity, GameCenter gameCenter);

		void onLogin(Activity activity, GameCenter gameCenter);

		void onLogout(Activity activity, GameCenter gameCenter);
	}

	boolean isAvailabe();

	String getName();

	int getFeatures();

	void reloadProducts();

	boolean isLoggedIn();

	boolean login();

	boolean logout();

	boolean switchAccount();

	String getSessionId();

	String getAuthToken();

	String getUserName();

	String getUserId();

	String getUserTag();

	boolean hide(String what);

	void setListener(Listener listener);

	String generateOrderId();

	boolean recharge(RechargeArgs args);

	boolean canMakePurchase();

	List<Product> getProducts();

	boolean purchase(Payment payment);

	String getProperty(String key);

	boolean hasProperty(String key);

	/**
	 * MainActivity calls these after its own super call, except onDestroy, which it calls before.
	 */
	void onStart();

	void onPause();

	void onResume();

	void onStop();

	void onDestroy();
}
