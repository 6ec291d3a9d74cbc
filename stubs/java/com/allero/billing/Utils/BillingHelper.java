// Stand-in for com.allero.billing.Utils.BillingHelper, the maker's billing library (over Google Play
// billing), which no registry serves.
package com.allero.billing.Utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import settings.SettingsStore;

/**
 * Buys the app's products. There is no store here: nothing is owned and every purchase ends
 * unpaid, in onPurchaseFailed on the main thread after makePurchaseBySku has returned.
 */
public class BillingHelper
{
	public static final String musicSku = "music_license";
	public static final String SUBSCRIPTION_SKU = "music_subscription";
	public static final String removeAdsForeverSku = "remove_ads_forever";
	public static final String removeAdsSubscriptionSku = "remove_ads_subscription";

	/** The response code of a purchase that was not paid. */
	private static final int NOT_PAID = 1;

	public interface Listener
	{
		void onPurchaseSucceeded(CatalogEntry entry);

		void onPurchaseFailed(String message, int response);
	}

	private Activity activity;
	private Listener listener;
	private String licenseKey;
	private boolean licenseValue;

	public BillingHelper(Activity activity)
	{
		this.activity = activity;
	}

	public void initialize()
	{
		Log.d("BillingHelper", "initialize(): no store here, purchases end unpaid");
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * The setting (key → value) a paid purchase records; a null key records none.
	 */
	public void setLicenseKey(String key, boolean value)
	{
		licenseKey = key;
		licenseValue = value;
	}

	public void makePurchaseBySku(final String sku)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener != null)
					listener.onPurchaseFailed("Purchase of " + sku + " not completed: not paid", NOT_PAID);
			}
		});
	}

	public void queryPurchases()
	{
		// Nothing is owned, so there is nothing to report.
	}

	public void dispose()
	{
		listener = null;
	}

	/**
	 * For tests only: nothing in src/main or stubs calls it. Acts as the store confirming a paid
	 * purchase of sku: records the setting last given by setLicenseKey (when its key is not null) in
	 * the app's settings, then calls onPurchaseSucceeded.
	 */
	public void deliverPurchase(String sku)
	{
		if (licenseKey != null)
			SettingsStore.getPreferences(activity).edit().putBoolean(licenseKey, licenseValue).commit();
		if (listener != null)
			listener.onPurchaseSucceeded(new CatalogEntry(sku));
	}
}
