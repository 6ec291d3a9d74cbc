// Stand-in for Firebase Remote Config (FirebaseRemoteConfig), which no registry serves. It fetches
// the values that the stand-in server publishes as a java.util.Properties text at the URL of the
// System property "remoteconfig.url" (default http://localhost:8765/remote-config.properties).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig
{
	private static FirebaseRemoteConfig instance;

	private FirebaseRemoteConfigSettings settings;
	private final Map<String, String> defaults = new HashMap<>();
	private volatile Properties fetched;
	private Properties active;

	public static synchronized FirebaseRemoteConfig getInstance()
	{
		if (instance == null)
			instance = new FirebaseRemoteConfig();
		return instance;
	}

	// Sets the settings.
	public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings)
	{
		this.settings = settings;
	}

	public Task<Void> setDefaultsAsync(Map<String, Object> values)
	{
		for (Map.Entry<String, Object> entry : values.entrySet())
			defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
		return Tasks.forResult(null);
	}

	// Fetches on a background thread on every call; the values are kept as "fetched" until
	// activate().
	public Task<Void> fetch(long cacheSeconds)
	{
		final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// cacheSeconds is ignored here, unlike Firebase.
				String url = System.getProperty("remoteconfig.url", "http://localhost:8765/remote-config.properties");
				try (InputStream in = new URL(url).openStream())
				{
					Properties values = new Properties();
					values.load(in);
					fetched = values;
					source.setResult(null);
				} catch (Exception ex)
				{
					source.setException(ex);
				}
			}
		}).start();
		return source.getTask();
	}

	// Activates the fetched values.
	public void activate()
	{
		if (fetched != null)
			active = fetched;
	}

	public String getString(String key)
	{
		if (active != null && active.getProperty(key) != null)
			return active.getProperty(key);
		if (defaults.containsKey(key))
			return defaults.get(key);
		return "";
	}

	public boolean getBoolean(String key)
	{
		// Only "true", in any case, counts as true here. Firebase also reads 1, t, yes, y and on
		// as true.
		return getString(key).equalsIgnoreCase("true");
	}
}
