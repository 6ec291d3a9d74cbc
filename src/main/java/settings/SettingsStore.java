package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings: the default shared preferences, which WpUtil's popups also read.
 */
public class SettingsStore
{
	public static SharedPreferences getPreferences(Context context)
	{
		// These are the default preferences, so every reader sees the same file.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
