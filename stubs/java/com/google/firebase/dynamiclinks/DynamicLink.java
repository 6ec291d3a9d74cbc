// Stand-in for Firebase Dynamic Links' DynamicLink (with its Builder and AndroidParameters), which
// no registry serves. It builds the long link locally:
// domain prefix + "/?link=" + the encoded link + "&apn=" + the package name.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class DynamicLink
{
	private final Uri uri;

	DynamicLink(Uri uri)
	{
		this.uri = uri;
	}

	public Uri getUri()
	{
		return uri;
	}

	public static class Builder
	{
		private Uri link;
		private String domainUriPrefix;
		private AndroidParameters androidParameters;

		public Builder setLink(Uri link)
		{
			this.link = link;
			return this;
		}

		public Builder setDomainUriPrefix(String domainUriPrefix)
		{
			this.domainUriPrefix = domainUriPrefix;
			return this;
		}

		public Builder setAndroidParameters(AndroidParameters androidParameters)
		{
			this.androidParameters = androidParameters;
			return this;
		}

		public DynamicLink buildDynamicLink()
		{
			return new DynamicLink(Uri.parse(domainUriPrefix + "/?link=" + Uri.encode(link.toString())
					+ "&apn=" + androidParameters.packageName));
		}
	}

	public static class AndroidParameters
	{
		private final String packageName;

		AndroidParameters(String packageName)
		{
			this.packageName = packageName;
		}

		public static class Builder
		{
			private final String packageName;

			public Builder(String packageName)
			{
				this.packageName = packageName;
			}

			public AndroidParameters build()
			{
				return new AndroidParameters(packageName);
			}
		}
	}
}
