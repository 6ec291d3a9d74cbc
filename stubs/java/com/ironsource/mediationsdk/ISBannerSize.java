// Stand-in for com.ironsource.mediationsdk.ISBannerSize of the IronSource mediation SDK, which no
// registry serves.
package com.ironsource.mediationsdk;

/**
 * Banner sizes: BANNER is 320x50 dp.
 */
public enum ISBannerSize
{
	/**
	 * This is an enum here, but a class with constant fields in the IronSource SDK.
	 */
	BANNER
}
