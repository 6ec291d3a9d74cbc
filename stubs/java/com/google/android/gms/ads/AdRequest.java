// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads, which no registry serves
// here.
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * One ad request, with the extras meant for mediation adapters, keyed by adapter class name.
 */
public class AdRequest
{
	private final Bundle networkExtras;

	private AdRequest(Bundle networkExtras)
	{
		this.networkExtras = networkExtras;
	}

	public static class Builder
	{
		private final Bundle networkExtras = new Bundle();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras)
		{
			networkExtras.putBundle(adapterClass.getName(), extras);
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest(networkExtras);
		}
	}
}
