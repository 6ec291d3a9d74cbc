// Stand-in for com.amazon.device.ads.DTBAdRequest of Amazon Publisher Services, which no registry
// serves.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A bid request for the given sizes. No bid is ever made: every load ends in a "no fill"
 * failure, reported to the callback on the main thread after loadAd has returned.
 */
public class DTBAdRequest
{
	private final DTBAdNetworkInfo networkInfo;
	private DTBAdSize[] sizes;

	public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo)
	{
		this.networkInfo = networkInfo;
	}

	public void setSizes(DTBAdSize... sizes)
	{
		this.sizes = sizes;
	}

	public void loadAd(final DTBAdCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onFailure(new AdError("No fill."));
			}
		});
	}
}
