// Stand-in for com.ironsource.mediationsdk.IronSource of the IronSource (Unity LevelPlay) mediation
// SDK, which no registry serves.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The mediation SDK. No ad is ever served: a banner load ends in a "no fill" failure, reported to
 * the banner's listener on the main thread after loadBanner has returned, and no interstitial is
 * ever loaded, so showInterstitial shows nothing.
 */
public class IronSource
{
	public enum AD_UNIT
	{
		BANNER,
		INTERSTITIAL
	}

	private static String appKey;
	private static final Map<String, JSONObject> networkData = new HashMap<String, JSONObject>();

	public static void init(Activity activity, String key, AD_UNIT... adUnits)
	{
		appKey = key;
	}

	/**
	 * Keeps data for one network (e.g. an APS bid) for the next loads.
	 */
	public static void setNetworkData(String networkKey, JSONObject data)
	{
		networkData.put(networkKey, data);
	}

	public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size)
	{
		return new IronSourceBannerLayout(activity, size);
	}

	/**
	 * A null placement means the default one.
	 */
	public static void loadBanner(final IronSourceBannerLayout banner, String placementName)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (banner.listener != null)
					banner.listener.onAdLoadFailed(new IronSourceError(606, "No fill"));
			}
		});
	}

	/**
	 * A destroyed banner reports nothing more.
	 */
	public static void destroyBanner(IronSourceBannerLayout banner)
	{
		banner.listener = null;
	}

	public static void loadInterstitial()
	{
		// No fill: nothing is loaded, and no interstitial listener is set to be told.
	}

	public static void showInterstitial(String placementName)
	{
		// No interstitial is ever loaded, so there is nothing to show.
	}

	public static void onPause(Activity activity)
	{
		// Nothing runs here that would pause.
	}

	public static void onResume(Activity activity)
	{
		// Nothing runs here that would resume.
	}
}
