// Stand-in for com.amazon.device.ads.AdError of Amazon Publisher Services, which no registry serves.
package com.amazon.device.ads;

/**
 * Why a bid request failed.
 */
public class AdError
{
	private final String message;

	public AdError(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
