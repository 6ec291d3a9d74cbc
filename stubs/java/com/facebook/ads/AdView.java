// Stand-in for com.facebook.ads.AdView of Facebook Audience Network, which no registry serves.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view of one placement. FacebookBanner creates it and adds it to the layout; the viewer
 * destroys it. Nothing ever loads into it here.
 */
public class AdView extends FrameLayout
{
	public AdView(Context context, String placementId, AdSize adSize)
	{
		super(context);
	}

	public void destroy()
	{
		// No ad was loaded, so there is nothing to release.
	}
}
