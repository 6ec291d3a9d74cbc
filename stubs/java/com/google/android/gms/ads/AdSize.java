// Stand-in for com.google.android.gms.ads.AdSize of Google Mobile Ads, which no registry serves here.
package com.google.android.gms.ads;

/**
 * Banner sizes: BANNER is 320x50 dp, FULL_BANNER 468x60 dp, LEADERBOARD 728x90 dp.
 */
public enum AdSize
{
	/**
	 * This is an enum here, but a class with constant fields in Google Mobile Ads.
	 */
	BANNER,
	FULL_BANNER,
	LEADERBOARD
}
