// Stand-in for com.amazon.device.ads.DTBAdUtil of Amazon Publisher Services, which no registry
// serves.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil
{
	/**
	 * The extras an AdMob request carries for the APS custom event: the slot and the size asked for.
	 */
	public static Bundle createAdMobBannerRequestBundle(String slotUUID, int width, int height)
	{
		Bundle bundle = new Bundle();
		bundle.putString("slotUUID", slotUUID);
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		return bundle;
	}
}
