// Stand-in for com.amazon.device.ads.SDKUtilities of Amazon Publisher Services, which no registry
// serves.
package com.amazon.device.ads;

/**
 * Reads what a bid carries for a mediation partner.
 */
public class SDKUtilities
{
	public static String getBidInfo(DTBAdResponse response)
	{
		return response.bidInfo;
	}

	public static String getPricePoint(DTBAdResponse response)
	{
		return response.pricePoint;
	}
}
