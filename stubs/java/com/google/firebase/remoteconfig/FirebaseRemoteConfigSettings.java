// Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings), which no registry
// serves. WpUtil builds it with no options and hands it to
// FirebaseRemoteConfig.setConfigSettingsAsync.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings
{
	public static class Builder
	{
		public FirebaseRemoteConfigSettings build()
		{
			return new FirebaseRemoteConfigSettings();
		}
	}
}
