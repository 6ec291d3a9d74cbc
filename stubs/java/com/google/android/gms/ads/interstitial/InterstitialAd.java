// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd of Google Mobile Ads, which no
// registry serves here.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * A full-screen ad. No ad is ever served: every load ends in a "no fill" failure, reported to the
 * callback on the main thread after load has returned, so no instance is ever handed out.
 */
public abstract class InterstitialAd
{
	public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onAdFailedToLoad(new LoadAdError("No fill."));
			}
		});
	}

	public abstract void show(Activity activity);
}
