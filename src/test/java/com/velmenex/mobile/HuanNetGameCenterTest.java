/*
 * Robolectric tests that drive HuanNetGameCenter through MobileActivity. Each test launches the
 * activity and registers a listener that records callbacks as strings in events. It then checks
 * return values, the recorded events, toasts and the Intent sent to PayActivity. OrderServer
 * answers order and product requests on a local port, and idleUntil lets its background threads'
 * posts run on the main looper. Meta-data is changed through setMetaData before launch, and the
 * server is stopped after every test.
 */
package com.velmenex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.velmenex.mobile.stubs.OrderServer;
import com.velmenex.mobile.ui.ProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuanNetGameCenterTest {
	/**
	 * Filled on the main thread by listener and shared by every launch within one test, so tests
	 * clear it between steps.
	 */
	private final List<String> events = new ArrayList<String>();
	private OrderServer server;

	/**
	 * Records "pay <result>", "leave", "login" and "logout", so the order of callbacks can be
	 * checked with one list comparison.
	 */
	private final GameCenter.Listener listener = new GameCenter.Listener() {
		public void onPay(Activity a, GameCenter g, int result) { events.add("pay " + result); }
		public void onLeave(Activity a, GameCenter g) { events.add("leave"); }
		public void onLogin(Activity a, GameCenter g) { events.add("login"); }
		public void onLogout(Activity a, GameCenter g) { events.add("logout"); }
	};

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Sets a meta-data value of the manifest before the app starts. */
	private static void setMetaData(String key, String value) {
		Context app = RuntimeEnvironment.getApplication();
		// Edits the shadow package info's meta-data in place, which getAppMetaData reads on each
		// call; a null value removes the key.
		Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		if (value == null) {
			metaData.remove(key);
		} else {
			metaData.putString(key, value);
		}
	}

	private ActivityController<MobileActivity> controller;

	private MobileActivity launch() {
		// setup runs create, start, postCreate, resume and visible. The controller is kept for the
		// pause and resume in refreshOnResume.
		controller = Robolectric.buildActivity(MobileActivity.class).setup();
		MobileActivity activity = controller.get();
		// The listener is set after setup, so callbacks during the launch itself are not recorded.
		activity.getGameCenter().setListener(listener);
		return activity;
	}

	/** Runs the main looper until the condition holds, for work that a background thread posts. */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of a 25 ms sleep plus a main-looper idle, about 5 seconds, before the
		// assert fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static GameCenter.Payment payment(String identifier) {
		GameCenter.Payment payment = new GameCenter.Payment();
		payment.identifier = identifier;
		payment.userId = "u42";
		payment.zoneId = 3;
		return payment;
	}

	private static Intent payIntent(Activity activity) {
		// getNextStartedActivity takes the oldest started Intent off the shadow's queue, so a
		// second call sees the next one or null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void start() {
		MobileActivity activity = launch();
		GameCenter gameCenter = activity.getGameCenter();
		assertTrue(gameCenter instanceof HuanNetGameCenter);
		assertSame(activity, HuanNetGameCenter.mActivity);
		// The products load only after HuanNetAppKey was read from the manifest.
		assertEquals(3, gameCenter.getProducts().size());
	}

	@Test
	public void account() {
		GameCenter gameCenter = launch().getGameCenter();
		assertTrue(gameCenter.login());
		// A successful login is expected to report login followed by leave.
		assertEquals(List.of("login", "leave"), events);
		events.clear();
		assertTrue(gameCenter.logout());
		assertFalse(gameCenter.isLoggedIn());
		assertEquals(List.of("logout"), events);
		// After logout, a second login on the same game center is expected to fail.
		assertFalse(gameCenter.login());
		events.clear();
		// switchAccount is logout then login; nothing sets a user again after a logout.
		assertFalse(launch().getGameCenter().switchAccount());
		assertEquals(List.of("logout"), events);
	}

	@Test
	public void products() {
		List<GameCenter.Product> products = launch().getGameCenter().getProducts();
		GameCenter.Product last = products.get(2);
		assertEquals("coin_60", products.get(0).identifier);
		assertEquals("coin_680", last.identifier);
		assertEquals("WsTV", last.source);
		assertEquals("680", last.detail);
		// A delta of 0 asks for an exact match of 68.5.
		assertEquals(68.5, last.price, 0);
		assertEquals("680 coins", last.description);
	}

	@Test
	public void refreshOnResume() throws Exception {
		// The served config has no PayCode, Priority, Ext1 or Ext2, so parseProductCfg fills
		// payCode with "gem_10", priority with 0 and the ext fields with "".
		server = new OrderServer("<ProductCfg><Product Id=\"gem_10\" Description=\"10 gems\" Price=\"1\" Amount=\"10\" Currency=\"CNY\"/></ProductCfg>");
		HuanNetGameCenter gameCenter = (HuanNetGameCenter) launch().getGameCenter();
		// The source is set only after launch, and the test expects the fetch to come from the
		// pause and resume cycle below.
		gameCenter.setProductCfgSource(server.productsUrl());
		controller.pause().resume();
		// The fetch runs on its own thread and posts onProductCfg to the main looper, so the
		// looper must be idled before the new product list appears.
		idleUntil(() -> gameCenter.getProducts().size() == 1);
		assertEquals("gem_10", gameCenter.getProducts().get(0).identifier);
	}

	@Test
	public void properties() {
		GameCenter gameCenter = launch().getGameCenter();
		assertTrue(gameCenter.hasProperty("HuanNetAppKey"));
		// A manifest value is expected to read back as stored, and a missing key to give false and
		// "".
		assertEquals("example-app-key", gameCenter.getProperty("HuanNetAppKey"));
		assertFalse(gameCenter.hasProperty("NoSuchKey"));
		assertEquals("", gameCenter.getProperty("NoSuchKey"));
	}

	@Test
	public void directPurchase() {
		MobileActivity activity = launch();
		// No order server is set up here, and the pay screen is expected to open at once.
		assertTrue(activity.getGameCenter().purchase(payment("coin_60")));
		Intent intent = payIntent(activity);
		assertEquals("60 coins", intent.getStringExtra("productName"));
		assertEquals("1", intent.getStringExtra("productCount"));
		assertEquals("600", intent.getStringExtra("productPrice"));
		// Only the length of appSerialNo, 32 characters, is checked.
		assertEquals(32, intent.getStringExtra("appSerialNo").length());
		assertEquals("u42", intent.getStringExtra("userId"));
		assertEquals("example-app-key", intent.getStringExtra("appPayKey"));
		assertEquals("https://game.example.com/huannet/notify", intent.getStringExtra("noticeUrl"));
		assertEquals(activity.getString(com.velmenex.mobilehuannet.base.R.string.htv_purchasing), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void purchaseThroughOrderServer() throws Exception {
		// An empty product config, since only the /order path is used here.
		server = new OrderServer("");
		setMetaData("HuanNetOrderURL", server.orderUrl());
		MobileActivity activity = launch();
		assertTrue(activity.getGameCenter().purchase(payment("coin_60")));
		Dialog hud = ShadowDialog.getLatestDialog();
		// A ProgressHUD is expected while the order request is out, and its closing marks the
		// request as done.
		assertTrue(hud instanceof ProgressHUD && hud.isShowing());
		idleUntil(() -> !hud.isShowing());
		// lastOrder holds the form values the server received; it is volatile, so this thread sees
		// the server thread's write.
		Map<String, String> order = server.lastOrder;
		assertEquals("HN0001", order.get("service_id"));
		assertEquals("coin_60", order.get("product_id"));
		assertEquals("3", order.get("zone_id"));
		assertEquals("example-app-key", order.get("app_id"));
		assertEquals("HuanNet Game", order.get("app_name"));
		assertEquals(12, order.get("macaddr").length());
		Intent intent = payIntent(activity);
		// The server echoes the form, so the order_id in its answer is the one that was sent, and
		// it must reach the pay screen as appSerialNo.
		assertEquals(order.get("order_id"), intent.getStringExtra("appSerialNo"));
		assertEquals("600", intent.getStringExtra("productPrice"));
		assertEquals("60 coins", intent.getStringExtra("productName"));
	}

	@Test
	public void failingOrderServer() throws Exception {
		server = new OrderServer("");
		// No context matches /missing, so the JDK server answers 404, getInputStream throws and
		// the listener gets null.
		setMetaData("HuanNetOrderURL", server.orderUrl().replace("/order", "/missing"));
		MobileActivity activity = launch();
		assertTrue(activity.getGameCenter().purchase(payment("coin_60")));
		idleUntil(() -> !events.isEmpty());
		assertEquals(List.of("pay 1", "leave"), events);
		assertEquals(activity.getString(com.velmenex.mobilehuannet.base.R.string.htv_order_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cancelledOrder() throws Exception {
		server = new OrderServer("");
		setMetaData("HuanNetOrderURL", server.orderUrl());
		MobileActivity activity = launch();
		activity.getGameCenter().purchase(payment("coin_60"));
		// Cancelling the HUD is expected to cancel the order. The request still reaches the
		// server, because cancelling only stops the callback.
		ShadowDialog.getLatestDialog().cancel();
		idleUntil(() -> server.lastOrder != null);
		// The half-second sleep and idle give the server's answer time to be posted and run. The
		// empty checks below then mean the callback was suppressed, not merely late.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(events.isEmpty());
	}

	@Test
	public void mistakes() {
		MobileActivity activity = launch();
		GameCenter gameCenter = activity.getGameCenter();
		// A null payment and one with no identifier are both expected to be rejected with false.
		assertFalse(gameCenter.purchase(null));
		assertFalse(gameCenter.purchase(new GameCenter.Payment()));

		// Removing the active network makes isOnline false, and the purchase is then expected to
		// fail with pay 1 and leave.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(gameCenter.purchase(payment("coin_60")));
		assertEquals(List.of("pay 1", "leave"), events);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Without HuanNetAppKey, a new launch is expected to load no products.
		setMetaData("HuanNetAppKey", null);
		assertTrue(launch().getGameCenter().getProducts().isEmpty());
	}
}
