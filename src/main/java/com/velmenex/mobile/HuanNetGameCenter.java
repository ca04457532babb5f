/*
 * Connects the game's generic GameCenter interface to a TV pay screen. It reads the app key and
 * the order and notify URLs from manifest metadata, loads product configs from an XML file, and
 * turns a purchase into an intent for PayActivity. initPlatform must run on the constructing
 * thread and guards the rest. When an order URL is set, purchase first posts order parameters
 * through HuanNetOrderInfoTask and continues in onGotOrderInfo with the returned values. Results
 * go out through a listener and an activity held in static fields, so every instance shares them.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.velmenex.mobile.ui.ProgressHUD;
import com.velmenex.mobile.ui.ProgressUtil;
import com.velmenex.mobile.util.OrderInfo;
import com.velmenex.mobile.util.OrderInfoListener;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HuanNetGameCenter extends BaseGameCenter implements OrderInfoListener {
	static final String TAG = "HuanNetGameCenter";
	
    private HuanNetOrderInfoTask mOrderInfoTask;
    private ProgressHUD mProgressHUD;
	
	private GameCenter.Payment mPayment;
	/**
	 * Static, so setListener on any instance replaces the listener that every instance reports to.
	 */
	static public GameCenter.Listener mListener;
	
	
	public static MainActivity mActivity;
	
	/**
	 * Captured at construction; initPlatform does nothing when called from any other thread.
	 */
	private Thread mMainThread = Thread.currentThread();
	/**
	 * Per-instance flag, set before the app key check, so this instance does not retry a missing
	 * key.
	 */
	private boolean mPlatformInited = false;
	/**
	 * Static and set only once an app key is found; purchase refuses to run until it is true.
	 */
	private static boolean mInited = false;
	private String mOrderURL = "";
	private String mNotifyURL = "";
	public static String mUUID = "";
	private String mAppKey = "";
	/**
	 * Non-null means logged in; it starts as an empty string, so a new instance counts as logged
	 * in until logout sets it to null.
	 */
	private String mSpUserId = "";
	private ArrayList<ProductConfig> mProducts = new ArrayList<ProductConfig>();
	
	List<Map <String, String >> giftList = new ArrayList<Map <String, String>>();
	
	
	public HuanNetGameCenter(Activity activity ) {
		super(activity);
		mActivity = (MainActivity)activity;
		initPlatform();		
	}

	@Override
	public boolean isAvailabe() {
		return true;
	}

	@Override
	public String getName() {
		return "WsTV";
	}

	@Override
	public int getFeatures() {
		return 17;
	}

	public void reloadProducts(){
		// Clearing first means a failed load leaves an empty product list rather than stale
		// entries.
		mProducts.clear();
		load("HuanNetProductCfg.xml",mActivity);
		
		queryProducts();
	}

	/**
	 * Returns the Value attribute of the first element with the given tag, or the default when
	 * there is no such element or it lacks the attribute.
	 */
	private String getValue(Document doc, String name, String defaultValue) {
		NodeList nl = doc.getElementsByTagName(name);
		if (nl == null || nl.getLength() == 0) {
			return defaultValue;
		}

		Element e = (Element) nl.item(0);
		if (e.hasAttribute("Value")) {
			return e.getAttribute("Value");
		}
		return defaultValue;
	}
	
	
	protected void initPlatform() {
		Log.v(TAG, "initPlatform");
		if (Thread.currentThread() != mMainThread) {
			return;
		}

		if (mPlatformInited) {
			return;
		}
		
		mPlatformInited = true;
		
		mAppKey      = mActivity.getAppMetaData("HuanNetAppKey", "");
		mOrderURL    = mActivity.getAppMetaData("HuanNetOrderURL", "");
		mNotifyURL   = mActivity.getAppMetaData("HuanNetNotifyURL", "");
		
		Log.v(TAG, "XXXXX : mAppKey set = " + !TextUtils.isEmpty(mAppKey));
		
		if (TextUtils.isEmpty(mAppKey)) {
			Log.e(TAG, "The HuanNetAppKey isn't set in AndroidManifest.xml");
			return;
		}

		// Products are loaded only when an app key is present.
		reloadProducts();
		
		if (mInited) {
			return;
		}
		
		Log.v(TAG, "init start.");
		mInited = true;
	}

	public boolean isLoggedIn() {
		return mSpUserId != null;
	}
	
	@Override
	public boolean login() {
		Log.i(TAG, "login()");
		initPlatform();
		if (isLoggedIn()) {
			onLogin();
			onLeave();
			return true;		
		}
		return false;
	}
	
	@Override
	public boolean logout() {
		Log.i(TAG, "logout()");
		initPlatform();
		// Captured before clearing, so the logout event fires only when a login actually ends.
		boolean bWasLogin = isLoggedIn();
		mSpUserId = null;
		if (bWasLogin) {
			onLogout();
		}

		clearPendingPayment();

		return true;
	}
	
	@Override
	public boolean switchAccount() {
		Log.i(TAG, "switchAccount()");
		logout();
		return login();
	}
	
	@Override
	public String getSessionId() {
		initPlatform();
		if (!isLoggedIn()) {
			return "";
		}
		
		return "";
	}

	@Override
	public String getAuthToken() {
		initPlatform();
		if (!isLoggedIn()) {
			return "";
		}
		
		return "";
	}

	@Override
	public String getUserName() {
		initPlatform();
		if (!isLoggedIn()) {
			return "";
		}
		
		return "";	
	}

	@Override
	public String getUserId() {
		initPlatform();
		if (!isLoggedIn()) {
			return "";
		}

		return "";
	}

	@Override
	public String getUserTag() {
		return "WS";
	}

	@Override
	public boolean hide(String sHTML) {
		initPlatform();
		
		return false;
	}
	



	@Override
	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override 
	public String generateOrderId() {
		// Gives 32 hex characters: a random UUID without its four dashes.
		return UUID.randomUUID().toString().replace("-", "");
	}

	@Override 
	public boolean recharge(GameCenter.RechargeArgs info){
		initPlatform();
		
		return false;
	}

	@Override 
	public boolean canMakePurchase(){
		// Reflects only this instance's init attempt, so it is true even when the app key was
		// missing.
		return mPlatformInited;
	}

	@Override
	public List<Product> getProducts() {
		// Builds a fresh list on every call; detail carries the config amount as text, e.g. amount
		// 100 gives "100".
		final ArrayList<Product> products = new ArrayList<Product>();
		for (ProductConfig p : mProducts) {
			Product product = new Product();

			product.identifier = p.id;
			product.price = p.price;
			product.description = p.description;
			product.detail = String.valueOf(p.amount);
			product.currency = p.currency;

			product.source = getName();
			product.features = getPurchaseFeatures();
			product.priority = p.priority;
			product.ext1 = p.ext1;
			product.ext2 = p.ext2;

			products.add(product);
		}
		
		return products;
	}
	
	@Override 
	public boolean purchase(GameCenter.Payment payment){
		Log.v(TAG, "Purchase():payment.identifier " + (payment != null ? payment.identifier : null));
		if (payment == null || payment.identifier == null) {
			return false;
		}
		
		initPlatform();
		
		// False when no app key was ever found, since mInited is set only after that check.
		if (!mInited) {
			return false;
		}
		
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
        
		payment.orderId = generateOrderId();
		
		// Offline: report result code 1, the code used on every failed path here, and leave
		// without contacting a server.
		if (!mActivity.isOnline()) {
	        if (mProgressHUD != null) {
	            mProgressHUD.dismiss();
	        }
	        mProgressHUD = null;
	        
			onPayResult(1);
			
			onLeave();
			return false;
		}
		
		String paycode = "";
		String description = "";
		String price = "";
		for (ProductConfig p : mProducts) {
			if (!p.id.equals(payment.identifier)) {
				continue;
			}
			// A pay code equal to the product id is treated as unset. E.g. id "gold" with payCode
			// "gold" yields "", which falls back below to the identifier; payCode "P7" is used as
			// is.
			paycode = p.payCode.equals(p.id) ? "" : p.payCode;
			description = p.description;
			price = String.valueOf(p.price);
			break;
		}
		
		if (TextUtils.isEmpty(paycode)) {
			paycode = payment.identifier;
		}

		String orderid = payment.orderId;
		
		// Holds the JSON of id, uid, zid and optional desc as Base64 without line breaks; it stays
		// empty if building the JSON or encoding it as UTF-8 fails.
		String extra = "";
		JSONObject object = new JSONObject();
		try {
			object.put("id", payment.identifier);
			object.put("uid", payment.userId);
			object.put("zid", payment.zoneId);
			if (!TextUtils.isEmpty(payment.description)) {
				object.put("desc", payment.description);
			}
			
			extra = object.toString();
			try {
				extra = Base64.encodeToString(extra.getBytes("UTF-8"), Base64.NO_WRAP);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				extra = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Without an order URL the pay screen opens at once with local values; otherwise the order
		// request goes first and buy runs from onGotOrderInfo.
		if (TextUtils.isEmpty(mOrderURL)) {
			buy(paycode, description, price, orderid, payment.userId);
		}
		else {
			order(orderid, paycode, price, description, extra, payment);
		}
		
		return true;
	}
	
	protected void order(String orderId, String paycode, String price, String description, String extra, Payment data) {
		Log.v(TAG, " enter order.");
		
	    mOrderInfoTask = HuanNetOrderInfoTask.newInstance();

        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
        // Cancelling this HUD stops the running order request.
        mProgressHUD = ProgressUtil.show(mActivity, com.velmenex.mobilehuannet.base.R.string.htv_ordering, false, new DialogInterface.OnCancelListener() {
			  @Override
			  public void onCancel(DialogInterface dialog) {
			      if (mOrderInfoTask != null) {
			            mOrderInfoTask.doCancel();
			      } 
			  }
        });
		
        Date date = new Date();
        // Fourteen-digit local timestamp from year down to seconds; the English locale keeps the
        // digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String time = format.format(date);
        
        String appName = mActivity.getString(mActivity.getApplicationInfo().labelRes);
        
        
		Map <String, String> params = new HashMap <String, String>();
		params.put("product_id",   data.identifier);
		params.put("order_id",     orderId);
		params.put("service_id",   paycode);
		params.put("price",        price);
		params.put("desc",         description);
		params.put("user_id",      data.userId);
		params.put("zone_id",      data.zoneId + "");
		// MAC without colons, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
		params.put("macaddr",      mActivity.getMacAddress().replace(":", ""));
		params.put("ipaddr",       "");
		params.put("app_id",       mAppKey);
		params.put("channel_id",   mUUID);
		params.put("imei",         mActivity.getDeviceId_2());
		params.put("order_time",    time);
		params.put("app_name",     appName);
		params.put("app_version",  mActivity.getVersionName());
		params.put("data",         extra);	
    	
        // This instance is passed as the OrderInfoListener, and onGotOrderInfo is its handler for
        // the reply.
        mOrderInfoTask.doRequest(mActivity, mOrderURL, params, data, this);     
	}
	
	
	public void onGotOrderInfo(OrderInfo orderInfo) {
		Log.v(TAG, "Got order info: " + orderInfo);
		
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
        mProgressHUD = null;
        // Both are dropped first, so a later purchase starts fresh and a leftover HUD cannot
        // cancel a finished task.
        mOrderInfoTask = null;
		
		if (orderInfo == null) {
			onPayResult(1);
			onLeave();
			Toast.makeText(mActivity, com.velmenex.mobilehuannet.base.R.string.htv_order_error, Toast.LENGTH_SHORT).show();	
		}
		else {
			// The pay screen gets the returned parameters, not the local values that order sent.
			Map <String, String> map = orderInfo.getParams();
			String paycode = map.get("service_id");
			String desc = map.get("desc");
			String price = map.get("price");
			String orderid = map.get("order_id");
			String uid = map.get("user_id");
			
			buy(paycode, desc, price, orderid, uid);
		}
	}
	
	private void buy(String paycode, String desc, String price, String orderid, String uid) {
		Toast.makeText(mActivity, com.velmenex.mobilehuannet.base.R.string.htv_purchasing, Toast.LENGTH_SHORT).show();	
		
		Intent intent = new Intent(mActivity, PayActivity.class);
		Log.v(TAG, "XXXXX : deviceId = " + mActivity.getDeviceId_2());

		intent.putExtra("productName", desc); 
		intent.putExtra("productCount", "1"); 
		// Price goes over as an integer in hundredths; the cast truncates, so "6" gives 600 and
		// "1.234" gives 123.
		intent.putExtra("productPrice", String.valueOf((int)(Double.valueOf(price) * 100))); 
		intent.putExtra("appSerialNo", orderid);
		intent.putExtra("userId", uid);
		intent.putExtra("appPayKey", mAppKey);
		intent.putExtra("noticeUrl", mNotifyURL);
		
		mActivity.startActivityForResult(intent, 0);	
	}

	@Override
	public String getProperty(String key){
		return super.getProperty(key);
	}

	@Override 
	public boolean hasProperty(String key){
		return super.hasProperty(key);
	}

	@Override 
	public void onStart(){
	
	}

	@Override 
	public void onPause(){
	
	}

	@Override 
	public void onResume(){
		queryProducts();
	}

	@Override 
	public void onStop(){
	
	}
	
	@Override
	public void onDestroy(){
        // Cancels rather than dismisses, so the cancel listener set in order can stop a pending
        // order task.
        if (mProgressHUD != null) {
            mProgressHUD.cancel();
            mProgressHUD = null;
        }		
	}
	
	private boolean load(String xmlCfgName, Context context){
		boolean bRet = false;
		
        ProductCfg cfg = loadProductCfg(xmlCfgName, context);
        if (cfg != null) {
        	// Takes over the config's own list and records its source; with a null config the
        	// current list is kept.
        	mProducts = cfg.mProducts;
        	setProductCfgSource(cfg.mSource);
        	bRet = true;
        }
        
        return bRet;
	}


	@Override
	protected void onProductCfg(ProductCfg cfg) {
		if (cfg == null) {
			return;
		}
		
		mProducts = cfg.mProducts;
	}
	
	public void clearPendingPayment() {
		// A payment still pending is reported as failed with code 1 before it is forgotten.
		if (mPayment != null) {
			onPayResult(1);
		}
		mPayment = null;
	}

	/**
	 * This and each notifier below do nothing while no listener is set.
	 */
	public void onPayResult(int result) {
		if (mListener != null) {
			mListener.onPay(mActivity, this, result);
		}
	}
	
	
	private void onLeave() {
		if (mListener != null) {
			mListener.onLeave(mActivity, this);
		}
	}
	
	private void onLogin() {
		if (mListener != null) {
			mListener.onLogin(mActivity, this);
		}
	}
	
	private void onLogout() {
		if (mListener != null) {
			mListener.onLogout(mActivity, this);
		}
	}
	
	public static Listener getListener() {
    	return mListener;
    }

	static class Order {
		String orderId;
		String title;
		String description;
		String price;
		String orderInfo;
	}
}
