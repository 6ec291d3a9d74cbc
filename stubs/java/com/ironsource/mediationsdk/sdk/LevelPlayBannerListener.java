// Stand-in for com.ironsource.mediationsdk.sdk.LevelPlayBannerListener of the IronSource mediation
// SDK, which no registry serves.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Events of one banner.
 */
public interface LevelPlayBannerListener
{
	void onAdLoaded(AdInfo adInfo);

	void onAdLoadFailed(IronSourceError ironSourceError);

	void onAdClicked(AdInfo adInfo);

	void onAdLeftApplication(AdInfo adInfo);

	void onAdScreenPresented(AdInfo adInfo);

	void onAdScreenDismissed(AdInfo adInfo);
}
