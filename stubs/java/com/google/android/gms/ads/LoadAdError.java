// Stand-in for com.google.android.gms.ads.LoadAdError of Google Mobile Ads, which no registry serves
// here.
package com.google.android.gms.ads;

/**
 * Why an ad did not load.
 */
public class LoadAdError
{
	private final String message;

	public LoadAdError(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
