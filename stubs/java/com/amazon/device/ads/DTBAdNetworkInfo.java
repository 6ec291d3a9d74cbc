// Stand-in for com.amazon.device.ads.DTBAdNetworkInfo of Amazon Publisher Services, which no
// registry serves.
package com.amazon.device.ads;

public class DTBAdNetworkInfo
{
	private final DTBAdNetwork network;

	public DTBAdNetworkInfo(DTBAdNetwork network)
	{
		this.network = network;
	}
}
