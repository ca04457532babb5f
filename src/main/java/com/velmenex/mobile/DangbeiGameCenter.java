/*
 * Connects the game to the Dangbei pay activity. On construction it reads the app metadata (app
 * key, order, notify and product-config URLs), loads the product list from the local XML config
 * and registers for activity results. A purchase looks up the requested identifier in the loaded
 * configs to get its pay code, price and description. It then launches the pay activity at once,
 * or, when an order URL is set, first sends the order details to that server and launches from the
 * reply. The pay activity's result comes back through onActivityResult, which reports a success or
 * failure code to the listener and then a leave event.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.velmenex.mobile.ui.ProgressHUD;
import com.velmenex.mobile.util.Base64Helper;
import com.velmenex.mobile.util.OrderInfo;
import com.velmenex.mobile.util.OrderInfoListener;
import com.velmenex.mobile.util.OrderInfoTask;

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

public class DangbeiGameCenter extends BaseGameCenter implements OrderInfoListener, ActivityResultListener {
    static final String TAG = "DangbeiGameCenter";
    private MainActivity mActivity;
    /**
     * Captured at construction; initPlatform returns at once on any other thread, so config
     * loading and listener registration only happen on the thread that built this object.
     */
    private Thread mMainThread = Thread.currentThread();
    private Listener mListener;

    private boolean mPlatformInited = false;
    private boolean mInited = false;

    private String mAppKey;
    private String mOrderURL;
    private String mNotifyURL;

    private String mCompanyName = "";
    /**
     * The same code starts the pay activity and identifies its result in onActivityResult; results
     * carrying any other code are ignored.
     */
    private int REQUEST_CODE = Quark.from(DangbeiGameCenter.class.getName());

    /**
     * onProductCfg replaces this list as a whole with the loaded config's list.
     */
    private ArrayList<ProductConfig> mProducts = new ArrayList<ProductConfig>();

    public DangbeiGameCenter(Activity activity) {
        super(activity);
        mActivity = (MainActivity) activity;
        initPlatform();
    }

    @Override
    public boolean isAvailabe() {
        return true;
    }

    @Override
    public String getName() {
        return "Dangbei";
    }

    /**
     * 获取功能支持状况
     */
    @Override
    public int getFeatures() {
        return 16;
    }

    /**
     * 重新加载产品配置信息
     */
    @Override
    public void reloadProducts() {
        // Clearing first means a failed load leaves an empty product list rather than the previous
        // entries.
        mProducts.clear();
        load("DangbeiProductCfg.xml", mActivity);
        queryProducts();
    }

    void initPlatform() {
        if (Thread.currentThread() != mMainThread || mPlatformInited) {
            return;
        }
        String configURL = mActivity.getAppMetaData("DangbeiCfgURL", "");
        // The URL is stored before reloadProducts so that the reload and its queryProducts call
        // run with it in place.
        setProductCfgURL(configURL);
        reloadProducts();

        // Each value defaults to an empty string; an empty order URL later makes purchase launch
        // the pay activity directly, with no server round trip.
        mAppKey = mActivity.getAppMetaData("DANGBEI_APPKEY", "");
        mOrderURL = mActivity.getAppMetaData("DangbeiOrderURL", "");
        mNotifyURL = mActivity.getAppMetaData("DangbeiNotifyURL", "");

        Log.i(TAG, "AppKey: " + mAppKey);
        Log.i(TAG, "NotifyURL: " + mNotifyURL);
        Log.i(TAG, "ConfigURL: " + getProductCfgURL());
        Log.v(TAG, "XXXXX: DANGBEI_APPKEY:"+mAppKey+" DangbeiOrderURL: "+mOrderURL+" DangbeiNotifyURL:"+mNotifyURL);

        mInited = true;
        // Registration lets onActivityResult receive the pay activity's outcome; onDestroy removes
        // it again.
        mActivity.addActivityResultListener(this);
        queryProducts();
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean login() {
        Log.i(TAG, "login()");
        initPlatform();
        return false;
    }

    @Override
    public boolean logout() {
        Log.i(TAG, "logout()");
        initPlatform();
        return false;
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
        return "";
    }

    @Override
    public String getAuthToken() {
        initPlatform();
        return "";
    }

    @Override
    public String getUserName() {
        initPlatform();
        return "";
    }

    @Override
    public String getUserId() {
        initPlatform();
        return "";
    }

    @Override
    public String getUserTag() {
        return "Dangbei";
    }

    @Override
    public boolean show(String what) {
        initPlatform();
        return false;
    }

    @Override
    public boolean hide(String what) {
        initPlatform();
        return false;
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public String generateOrderId() {
        // A UUID string has 36 characters with 4 dashes, so removing the dashes leaves 32 hex
        // digits, of which the first 24 are kept; the id goes to the pay activity as "extra" and
        // to the order server as order_id.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    @Override
    public boolean recharge(GameCenter.RechargeArgs args) {
        initPlatform();
        return false;
    }

    @Override
    public boolean canMakePurchase() {
        return mPlatformInited && mInited;
    }

    @Override
    public List<Product> getProducts() {
        ArrayList<Product> products = new ArrayList<>();

        // Each config becomes a new Product; amount becomes the detail string (60 gives "60"),
        // while source and features are the same for every product.
        for (ProductConfig productCfg : mProducts) {
            Product product = new Product();
            product.identifier = productCfg.id;
            product.price = productCfg.price;
            product.description = productCfg.description;
            product.detail = String.valueOf(productCfg.amount);
            product.currency = productCfg.currency;
            product.source = getName();
            product.features = getPurchaseFeatures();
            product.priority = productCfg.priority;
            product.ext1 = productCfg.ext1;
            product.ext2 = productCfg.ext2;
            products.add(product);
        }
        return products;
    }

    @Override
    public boolean purchase(Payment payment) {
        // A missing payment or identifier is refused before any initialization is attempted.
        if (payment == null ||  payment.identifier == null ) {
            return false;
        }
        initPlatform();
        if (!mInited) {
            return false;
        }

        String paycode = payment.identifier;
        String price = "0";
        String desc = "";
        //先查询包含在游戏配置中的此项商品，若有则覆盖原有信息
        for (BaseGameCenter.ProductConfig product : mProducts) {
            if (product.id.equals(payment.identifier)) {
                // An empty configured pay code falls back to the payment identifier.
                if (!product.payCode.isEmpty()) {
                    paycode = product.payCode;
                }
                price = String.valueOf(product.price);
                desc = product.description;
            }
        }
        Log.v(TAG, "XXXXX : paycode: "+paycode+", price: "+price+", desc: "+desc
                +", identifier: "+payment.identifier);
        String orderid = generateOrderId();
        String data = "";

        // id, uid, zid and an optional desc are packed as JSON and Base64-URL encoded; the result
        // is only used as the "data" parameter on the order-server path, and stays "" if building
        // the JSON throws.
        JSONObject json = new JSONObject();
        try {
            json.put("id", payment.identifier);
            json.put("uid", payment.userId);
            json.put("zid", payment.zoneId);
            if (!TextUtils.isEmpty(payment.description)) {
                json.put("desc", payment.description);
            }
            data = Base64Helper.base64URLEncode(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(mOrderURL)) {
            buy(paycode , desc , price , orderid, payment.userId);
        } else {
            order(orderid, paycode, price, desc, data, payment);
        }
        // true only means the pay activity was launched or the order request was sent; the real
        // outcome reaches the listener later through onPay.
        return true;
    }

    /**
     * This class passes 0 for success and 1 for failure.
     */
    public void onPayResult(int result) {
        Log.v(TAG, "XXXXX : enter onPayResult. result : "+result);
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

    /**
     * Only the pay code (as PID) and the order id (as extra) are put on the intent; the result
     * returns through onActivityResult under REQUEST_CODE.
     */
    private void buy(String paycode, String desc, String price, String orderid, String userId) {
        Intent intent = new Intent();
        intent.setClass(mActivity, DangBeiPayActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("PID", paycode);
        intent.putExtra("extra", orderid);
        intent.putExtras(bundle);
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public int getPurchaseFeatures() {
        return 6;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Products are queried again on every resume.
        queryProducts();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initPlatform, so no result callbacks arrive after
        // destruction.
        mActivity.removeActivityResultListener(this);
    }

    private boolean load(String fileName, Context context) {
        // A null config returns false and leaves mProducts as it was, which after reloadProducts
        // means empty.
        BaseGameCenter.ProductCfg cfg = loadProductCfg(fileName, context);
        if (cfg != null) {
            setProductCfgSource(cfg.mSource);
            onProductCfg(cfg);
            return true;
        }
        return false;
    }

    @Override
    protected void onProductCfg(BaseGameCenter.ProductCfg cfg) {
        if (cfg != null) {
            // mProducts now refers to the config's own list; the provider only replaces
            // mCompanyName when it is non-empty, so an earlier name survives an empty one.
            mProducts = cfg.mProducts;
            if (!TextUtils.isEmpty(cfg.mProvider)) {
                mCompanyName = cfg.mProvider;
            }
        }
    }

    private ProgressHUD mProgressHUD;
    private OrderInfoTask mOrderInfoTask;

    private String getIpAddress() {
        return NetworkInfoHelper.getIpAddress(mActivity);
    }

    protected void order(String orderId, String paycode, String price, String desc,
                         String extra, GameCenter.Payment data) {
        Log.v(TAG, String.format("OrderId: %s", orderId));
        mOrderInfoTask = OrderInfoTask.newInstance();

        Date date = new Date();
        // Gives a 14-digit year-to-second stamp in the device's time zone; Locale.ENGLISH keeps
        // the digits ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String time = dateFormat.format(date);

        // The app name is resolved from the application's label resource.
        String appName = mActivity.getString(mActivity.getApplicationInfo().labelRes);

        Map<String, String> params = new HashMap<String, String>();
        params.put("product_id",    data.identifier);
        params.put("order_id",      orderId);
        params.put("service_id",    paycode);
        params.put("price",         price);
        params.put("desc",          desc);
        params.put("provider",      mCompanyName);
        params.put("user_id",       data.userId);
        // Colons are stripped, so a MAC such as 00:11:22:33:44:55 is sent as 001122334455.
        params.put("macaddr", mActivity.getMacAddress().replace(":", ""));
        params.put("ipaddr", getIpAddress());
        params.put("imei", mActivity.getDeviceId_2());
        params.put("order_time",    time);
        params.put("app_name",      appName);
        params.put("app_version",   mActivity.getVersionName());
        params.put("data",          extra);

        // This object is passed as the listener, so the server's answer is delivered to
        // onGotOrderInfo.
        mOrderInfoTask.doRequest(mActivity, mOrderURL, params, data, this);

    }

    @Override
    public void onGotOrderInfo(OrderInfo orderInfo) {
        // The HUD and task references are cleared on both outcomes before the reply is examined.
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
        mProgressHUD = null;
        mOrderInfoTask = null;

        // A null reply counts as a failed order: the listener gets failure code 1 and then a leave
        // event, a toast is shown, and the pay activity is never launched.
        if (orderInfo == null) {
            if (mListener != null) {
                mListener.onPay(mActivity, this, 1);
            }
            if (mListener != null) {
                mListener.onLeave(mActivity, this);
            }
            Toast.makeText(mActivity, com.velmenex.mobile.dangbei.base.R.string.routon_order_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = orderInfo.getParams();
        // The pay activity is launched from the server's returned parameters, so the server's
        // service_id and order_id are used rather than the locally computed ones; a missing key
        // passes null.
        buy(params.get("service_id"), params.get("desc"), params.get("price"), params.get("order_id"), params.get("user_id"));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "XXXXX : requestCode : "+requestCode+" resultCode : "+resultCode+" data : "+data);
        // Any other request code, or a result that is not RESULT_OK, falls through with no
        // listener call; the method returns false in every case.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            int back = bundle.getInt("back");
            String Out_trade_no = bundle.getString("Out_trade_no");
            Log.v(TAG, "XXXXX : trade number : "+Out_trade_no);
            // back 1 maps to pay result 0; back 2 and every other value, including the 0 that
            // getInt returns for a missing key, map to 1; each case is followed by a leave event.
            if (back == 1) {
                Log.v(TAG, "XXXXX : pay success");
                onPayResult(0);
                onLeave();
            } else if (back == 2) {
                Log.v(TAG, "XXXXX : pay failed");
                onPayResult(1);
                onLeave();
            } else {
                onPayResult(1);
                onLeave();
                Log.v(TAG, "XXXXX : 订单信息获取失败（PID为空或不正确）");
            }
        }
        return false;
    }

}
