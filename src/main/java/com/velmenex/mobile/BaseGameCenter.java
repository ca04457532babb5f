/*
 * Shared base for game centers: it turns product config XML into ProductCfg objects, either from a
 * packaged asset through loadProductCfg or from a remote address through queryProducts, and
 * answers property lookups from the app's manifest meta-data through MainActivity. Both loaders
 * use the same parser, so an asset and a fetched config follow one format. queryProducts does
 * nothing until setProductCfgSource has stored an address. Its result comes back later, on the
 * main thread, through the subclass's onProductCfg.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What the game centers share: the product config (an asset, refreshed from its source) and the
 * app's meta-data as properties.
 *
 * A product config is XML: one Product element a product, with the attributes Id, PayCode,
 * Description, Price, Amount, Currency, Priority, Ext1 and Ext2, and an optional
 * &lt;Source Value="..."/&gt;, the address where a newer config is kept.
 */
public abstract class BaseGameCenter implements GameCenter {
	static final String TAG = "BaseGameCenter";

	/**
	 * Used for the meta-data lookups; the constructor casts to it, so a game center only works
	 * inside a MainActivity.
	 */
	private final MainActivity mMainActivity;
	/**
	 * Bound to the main looper whatever thread builds the object, so every onProductCfg call lands
	 * on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Starts empty, which queryProducts treats as having no source.
	 */
	private String mProductCfgSource = "";

	public static class ProductConfig {
		public String id;
		/** The id where the config gives none. */
		public String payCode;
		public String description;
		public double price;
		public int amount;
		public String currency;
		public int priority;
		public String ext1;
		public String ext2;
	}

	public static class ProductCfg {
		public ArrayList<ProductConfig> mProducts = new ArrayList<ProductConfig>();
		public String mSource = "";
	}

	public BaseGameCenter(Activity activity) {
		// Throws ClassCastException when the activity is not a MainActivity.
		mMainActivity = (MainActivity) activity;
	}

	/** The named asset's product config, or null when it is missing or can't be read. */
	protected ProductCfg loadProductCfg(String name, Context context) {
		// try-with-resources closes the asset stream whether parsing succeeds or not. Any parse or
		// number error also reaches the catch, so one bad Product attribute makes the whole config
		// null rather than partial.
		try (InputStream in = context.getAssets().open(name)) {
			return parseProductCfg(in);
		} catch (Exception e) {
			Log.e(TAG, "Cannot load product config " + name, e);
			return null;
		}
	}

	/**
	 * Every Product element anywhere in the document becomes a ProductConfig, in document order,
	 * and only the first Source element counts.
	 */
	private static ProductCfg parseProductCfg(InputStream in) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		ProductCfg cfg = new ProductCfg();
		NodeList source = doc.getElementsByTagName("Source");
		if (source.getLength() > 0) {
			cfg.mSource = ((Element) source.item(0)).getAttribute("Value");
		}
		NodeList nl = doc.getElementsByTagName("Product");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			ProductConfig p = new ProductConfig();
			p.id = e.getAttribute("Id");
			// DOM getAttribute gives "" for an absent attribute, so a missing or empty PayCode
			// falls back to the id: Id="gem_10" with no PayCode gives payCode "gem_10".
			p.payCode = e.getAttribute("PayCode").isEmpty() ? p.id : e.getAttribute("PayCode");
			p.description = e.getAttribute("Description");
			// Price and Amount are required. When absent they read as "", and parseDouble or
			// parseInt throws NumberFormatException, which fails the whole parse. Price="68.5"
			// gives 68.5 and Amount="10" gives 10.
			p.price = Double.parseDouble(e.getAttribute("Price"));
			p.amount = Integer.parseInt(e.getAttribute("Amount"));
			p.currency = e.getAttribute("Currency");
			// Only an absent Priority defaults to 0; Priority="" still throws, because
			// hasAttribute is true for it.
			p.priority = e.hasAttribute("Priority") ? Integer.parseInt(e.getAttribute("Priority")) : 0;
			// Absent Ext1 and Ext2 read as empty strings, never null.
			p.ext1 = e.getAttribute("Ext1");
			p.ext2 = e.getAttribute("Ext2");
			cfg.mProducts.add(p);
		}
		return cfg;
	}

	/** The address where the product config is kept; queryProducts fetches it from there. */
	protected void setProductCfgSource(String source) {
		mProductCfgSource = source;
	}

	/**
	 * Fetches the product config from its source off the main thread and hands it, or null where
	 * it can't be had, to onProductCfg on the main thread. With no source it does nothing.
	 */
	protected void queryProducts() {
		// Read once into a local, so a later setProductCfgSource does not change a fetch already
		// under way.
		final String source = mProductCfgSource;
		if (TextUtils.isEmpty(source)) {
			return;
		}
		// Each call starts its own thread. Two calls close together both reach onProductCfg, in
		// the order their fetches finish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ProductCfg cfg = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
					// An HTTP error status makes getInputStream throw, which ends in the catch
					// with a null config; disconnect runs either way.
					try (InputStream in = conn.getInputStream()) {
						cfg = parseProductCfg(in);
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					Log.e(TAG, "Cannot fetch product config from " + source, e);
				}
				// Copied into a final local because cfg is reassigned above, and the anonymous
				// Runnable below can only capture effectively final values.
				final ProductCfg result = cfg;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread even when the config is null, so subclasses must
						// accept null here.
						onProductCfg(result);
					}
				});
			}
		}).start();
	}

	/**
	 * Receives the fetched config, or null when the fetch failed; it is never called when no
	 * source is set.
	 */
	protected abstract void onProductCfg(ProductCfg cfg);

	public int getPurchaseFeatures() {
		return 0;
	}

	/** The app's meta-data value for key, or "" where there is none. */
	@Override
	public String getProperty(String key) {
		// A meta-data entry stored as a number comes back through toString, so 5 gives "5". An
		// empty value and a missing key both give "".
		return mMainActivity.getAppMetaData(key, "");
	}

	@Override
	public boolean hasProperty(String key) {
		// Passing null as the default separates a missing key from one whose value is empty, which
		// getProperty cannot do.
		return mMainActivity.getAppMetaData(key, null) != null;
	}
}
