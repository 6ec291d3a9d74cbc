// Stand-in for com.google.android.gms.ads.AdView of Google Mobile Ads (play-services-ads), which no
// registry serves here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner view. No ad is ever served: every load ends in a "no fill" failure, reported to the
 * listener on the main thread after loadAd has returned.
 */
public class AdView extends View
{
	/**
	 * This is a plain View here, while the Google Mobile Ads AdView is a ViewGroup.
	 */
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request)
	{
		if (adSize == null || adUnitId == null)
			throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (adListener != null)
					adListener.onAdFailedToLoad(new LoadAdError("No fill."));
			}
		});
	}

	/**
	 * After destroy the view reports nothing more.
	 */
	public void destroy()
	{
		adListener = null;
	}
}
