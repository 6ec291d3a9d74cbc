// Stand-in for com.facebook.ads.AudienceNetworkAds of Facebook Audience Network, which no registry
// serves.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds
{
	private static boolean initialized;

	public static void initialize(Context context)
	{
		initialized = true;
	}
}
