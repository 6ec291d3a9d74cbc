// Stand-in for com.ironsource.mediationsdk.IronSourceBannerLayout of the IronSource mediation SDK,
// which no registry serves.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

/**
 * The view a banner shows in; IronSource.createBanner makes it and reports its loads to its listener.
 */
public class IronSourceBannerLayout extends FrameLayout
{
	private final ISBannerSize size;
	LevelPlayBannerListener listener;

	IronSourceBannerLayout(Activity activity, ISBannerSize size)
	{
		super(activity);
		this.size = size;
	}

	public void setLevelPlayBannerListener(LevelPlayBannerListener listener)
	{
		this.listener = listener;
	}
}
