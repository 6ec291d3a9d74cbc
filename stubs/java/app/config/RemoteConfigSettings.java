// Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings), which no registry
// serves. WpUtil builds it with no options and hands it to FirebaseRemoteConfig.x.
package app.config;

public class RemoteConfigSettings
{
	public static class Builder
	{
		public RemoteConfigSettings build()
		{
			return new RemoteConfigSettings();
		}
	}
}
