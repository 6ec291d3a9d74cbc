// Stand-in for com.amazon.device.ads.DTBAdResponse of Amazon Publisher Services, which no registry
// serves.
package com.amazon.device.ads;

import java.util.List;

/**
 * A winning bid: its id, its encoded bid info and price point, and the sizes it covers. Never made
 * here, since no bid is ever won.
 */
public class DTBAdResponse
{
	private final String bidId;
	final String bidInfo;
	final String pricePoint;
	private final List<DTBAdSize> ads;

	DTBAdResponse(String bidId, String bidInfo, String pricePoint, List<DTBAdSize> ads)
	{
		this.bidId = bidId;
		this.bidInfo = bidInfo;
		this.pricePoint = pricePoint;
		this.ads = ads;
	}

	public String getBidId()
	{
		return bidId;
	}

	public List<DTBAdSize> getDTBAds()
	{
		return ads;
	}
}
