// Stand-in for com.amazon.device.ads.DTBAdCallback of Amazon Publisher Services, which no registry
// serves.
package com.amazon.device.ads;

public interface DTBAdCallback
{
	void onFailure(AdError adError);

	void onSuccess(DTBAdResponse dtbAdResponse);
}
