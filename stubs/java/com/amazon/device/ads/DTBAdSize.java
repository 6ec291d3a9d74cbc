// Stand-in for com.amazon.device.ads.DTBAdSize of Amazon Publisher Services, which no registry
// serves.
package com.amazon.device.ads;

/**
 * A banner size in dp with the APS slot it is asked for.
 */
public class DTBAdSize
{
	private final int width;
	private final int height;
	private final String slotUUID;

	public DTBAdSize(int width, int height, String slotUUID)
	{
		this.width = width;
		this.height = height;
		this.slotUUID = slotUUID;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
