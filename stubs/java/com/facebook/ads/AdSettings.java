// Stand-in for com.facebook.ads.AdSettings of Facebook Audience Network, which no registry serves.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug settings of the SDK, kept for the process.
 */
public class AdSettings
{
	public enum IntegrationErrorMode
	{
		INTEGRATION_ERROR_CALLBACK_MODE
	}

	private static IntegrationErrorMode integrationErrorMode;
	private static boolean sdkDebugger;
	private static final List<String> testDevices = new ArrayList<String>();

	public static void setIntegrationErrorMode(IntegrationErrorMode mode)
	{
		integrationErrorMode = mode;
	}

	public static void turnOnSDKDebugger(Context context)
	{
		sdkDebugger = true;
	}

	public static void addTestDevice(String deviceHash)
	{
		testDevices.add(deviceHash);
	}
}
