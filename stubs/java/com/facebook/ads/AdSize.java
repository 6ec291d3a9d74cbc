// Stand-in for com.facebook.ads.AdSize of Facebook Audience Network, which no registry serves.
package com.facebook.ads;

/**
 * Banner heights (50 and 90 dp); the width follows the container.
 */
public enum AdSize
{
	/**
	 * This is an enum here, but a class with constant fields in Audience Network.
	 */
	BANNER_HEIGHT_50,
	BANNER_HEIGHT_90
}
