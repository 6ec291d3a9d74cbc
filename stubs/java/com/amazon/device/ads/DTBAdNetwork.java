// Stand-in for com.amazon.device.ads.DTBAdNetwork of Amazon Publisher Services, which no registry
// serves.
package com.amazon.device.ads;

/**
 * The mediation a bid is meant for.
 */
public enum DTBAdNetwork
{
	UNITY_LEVELPLAY
}
