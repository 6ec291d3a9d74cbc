// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads, which no registry serves
// here.
package com.google.android.gms.ads;

/**
 * Banner events; each is optional to override.
 */
public abstract class AdListener
{
	public void onAdFailedToLoad(LoadAdError error)
	{
	}

	public void onAdClosed()
	{
	}

	public void onAdImpression()
	{
	}

	public void onAdLoaded()
	{
	}
}
