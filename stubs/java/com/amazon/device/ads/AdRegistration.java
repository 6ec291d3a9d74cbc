// Stand-in for com.amazon.device.ads.AdRegistration of Amazon Publisher Services (APS), which no
// registry serves.
package com.amazon.device.ads;

import android.content.Context;

/**
 * The APS registration of the app: one per process, made with the app id.
 */
public class AdRegistration
{
	private static AdRegistration instance;
	private static String[] mraidVersions;

	private final String appId;

	private AdRegistration(String appId)
	{
		this.appId = appId;
	}

	public static AdRegistration getInstance(String appId, Context context)
	{
		if (instance == null)
			instance = new AdRegistration(appId);
		return instance;
	}

	public static void setMRAIDSupportedVersions(String[] versions)
	{
		mraidVersions = versions;
	}
}
