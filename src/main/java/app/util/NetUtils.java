/*
 * Collects static helpers shared by the app's screens: connectivity, installed-app and screen-size
 * checks, media playback from cache or local files, HTTP streaming, alert dialogs and store links.
 * Preferences are read and written through the SharedPreferences that SettingsStore returns, with
 * one overload taking an Activity and one taking a Context. Playback downloads a missing file into
 * the cache dir with copyStream and openRemoteStream before handing its file descriptor to the
 * caller's MediaPlayer. The one shared state is the static wake lock, which acquireWakeLock sets
 * and releaseWakeLock clears, so the two calls are meant to be paired.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import app.res.AppResources;
import settings.SettingsStore;

public abstract class NetUtils {

	/**
	 * Holds the lock from the latest acquireWakeLock call until releaseWakeLock releases it and
	 * sets the field back to null.
	 */
	static PowerManager.WakeLock wakeLock; 
	
	public static boolean isExternalStorageWritable(Context ctx) {
		// Writable means the state is exactly MEDIA_MOUNTED; MEDIA_MOUNTED_READ_ONLY and every
		// unmounted state give false.
		String externalStorageState = Environment.getExternalStorageState();

		boolean isMounted = Environment.MEDIA_MOUNTED.equals(externalStorageState);
		boolean isReadOnly =  Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState);

		return isMounted && !isReadOnly;
	}

	public static boolean isLargeScreen(Context ctx) {
		// Masking screenLayout leaves only the size bits, and the size constants rise from small
		// to xlarge, so the >= test is also true on xlarge screens.
		int screenSize = ctx.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isOnline(Context ctx) {
		// Any exception, such as a missing network-state permission, is logged and reported as
		// offline, the same as having no active network.
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				return true;
			}
		} catch (Exception ex) {
			Log.d("isOnline", "Exception: "+ex.toString());
		}
		return false;
	}

	public static boolean isAppInstalled(Context context, String uri) {
		PackageManager pm = context.getPackageManager();
		boolean appInstalled = false;
		// The parameter is used as a package name, and a package without a launcher activity gets
		// a null intent here, so it counts as not installed.
		Intent intent = pm.getLaunchIntentForPackage(uri);
		if (intent == null) {
			return false;
		}

		List<ResolveInfo> list = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			appInstalled = true;
		} 

		return appInstalled;
	}	
	
	/**
	 * Plays a file from the app cache, downloading it from urlRef first if it is absent, and
	 * returns false if either the download or the player setup fails.
	 */
	public static boolean playCachedMedia(Context context,String urlRef,
			MediaPlayer mediaPlayer,
			String cachedShortFileName) {

		Log.d("playMediaFromCache()", "cachedShortFileName: " + cachedShortFileName);

		try {
			File cacheDir = context.getCacheDir();

			File cachedFile = new File(cacheDir, cachedShortFileName);

			if (! cachedFile.exists()) {
				Log.d("playMediaFromCache", "Cached file Not found... download necessary...");

				try (InputStream is = openRemoteStream(urlRef);
						FileOutputStream outStream = new FileOutputStream(cachedFile)) {
					NetUtils.copyStream(is, outStream);
					outStream.flush();
				} catch (IOException ex) {
					// A broken download leaves no partial file for later calls to reuse.
					cachedFile.delete();
					// The rethrown exception reaches the outer catch, which logs it and returns
					// false.
					throw ex;
				}
			} else {
				Log.d("NetUtils", "Cached file found... no download necessary...");
			}

			// The stream stays open only until the player has taken its descriptor and started
			// preparing.
			FileInputStream fis = new FileInputStream(cachedFile);

			boolean isReady = false;
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.prepareAsync();
				// True means preparation has been started, not finished, because prepareAsync
				// returns at once; playback can begin only once the player reports it is prepared.
				isReady = true;
			} catch (Exception ex) {
				Log.d("NetUtils", "isPlayedMediaFromCache() failed "+ex.toString());
				isReady = false;
			}
			
			fis.close();
			
			return isReady;
		} catch (IOException ex) {
			Log.d("NetUtils", "isPlayedMediaFromCache() failed with url " + urlRef
					+ "\n" + ex.toString());
			return false;
		}

	}
	
	/**
	 * Loose match: equal, prefix or contained, otherwise compared again with punctuation stripped.
	 */
	static public boolean isSimilarText(String a, String b) {
		// normalize both strings
		a = a.toLowerCase(Locale.getDefault());
		// Both inputs are lowercased with the default locale before comparison, so a null argument
		// throws here.
		b = b.toLowerCase(Locale.getDefault());
		
		// A of fewer than two characters or an empty b is rejected before any match is tried.
		if (a.length() < 2
				|| b.isEmpty())
			return false;
		
		if (a.equalsIgnoreCase(b)) {
			return true;
		} else

		if (a.startsWith(b)) {
			return true;
		} else
			
		if (a.contains(b) ) {
			return true;
		} 
		
		// Example: a "Hello, world!" and b "hello world" fail all three direct tests, but with the
		// comma and "!" removed both become "hello world" and the call returns true.
		return isSimilarTextNormalized(a, b);
	}	
	
	/**
	 * Removes commas, hyphens, semicolons, exclamation marks and apostrophes from both strings,
	 * then also accepts b containing a, which isSimilarText's direct tests do not.
	 */
	static public boolean isSimilarTextNormalized(String a, String b) {
		// normalize both strings
		a = a.toLowerCase(Locale.getDefault());
		b = b.toLowerCase(Locale.getDefault());
		
		a = a.replaceAll(",", "");
		b = b.replaceAll(",", "");
		
		a = a.replaceAll("-", "");
		b = b.replaceAll("-", "");
		
		a = a.replaceAll(";", "");
		b = b.replaceAll(";", "");
		
		a = a.replaceAll("!", "");
		b = b.replaceAll("!", "");
		
		a = a.replaceAll("'", "");
		b = b.replaceAll("'", "");
		
		// Runs of two or more whitespace characters shrink to one space, so "a  b" and "a b"
		// compare equal.
		a = a.replaceAll("\\s{2,}", " "); // replace double and tripple spaces into one space
		b = b.replaceAll("\\s{2,}", " "); // replace double and tripple spaces into one space
		
		
		// The length rules here are the reverse of isSimilarText's: a need only be non-empty while
		// b must have at least two characters.
		if (a.isEmpty() || b.length() < 2)
			return false;
		
		if (a.equalsIgnoreCase(b)) 
			return true;
		
		if (a.startsWith(b)) 
			return true;
		
		if (a.contains(b))
			return true;
		
		if (b.contains(a))
			return true;
		
		return false;
	}	
	
	public static boolean isXLargeScreen(Context activity) {
		// Only the xlarge size passes, since it is the highest of the masked size values.
		return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	public static void openInAmazonAppStore(Context context, String appPackageName) {

		// A failure to parse the link or to start the activity is only logged, so the caller sees
		// no error.
		try {
			Uri uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
					+ appPackageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setData(uri);
			context.startActivity(intent);
		} catch (Exception ex) {
			Log.d("NetUtils", "Link to Amazon App Store failed " + ex.toString());
		}
	}
	public static void openUrl(String url, Activity activity) {
		Uri uri = Uri.parse(url);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
		browserIntent.setData(uri);
		// Unlike the store helpers, nothing is caught here, so an ActivityNotFoundException from a
		// device with no handler for the URI reaches the caller.
		activity.startActivity(browserIntent);
	}
	
	/**
	 * Same cache-then-play flow as playCachedMedia, but returns nothing; download and player
	 * errors are only logged or printed.
	 */
	public static void playCachedMediaQuietly(Context context,String urlRef,
			MediaPlayer mediaPlayer,
			String cachedShortFileName) {
		
		Log.d("playMediaFromCache", "cachedShortFileName: "+cachedShortFileName);
		
		try {
			Log.d("playMediaFromCache", "cachedShortFileName: "+cachedShortFileName);
			File cacheDir = context.getCacheDir();

			File cachedFile = new File(cacheDir, cachedShortFileName);
			
			if (! cachedFile.exists()) {
				Log.d("playMediaFromCache", "Cached file Not found... download necessary...");

				try (InputStream is = openRemoteStream(urlRef);
						FileOutputStream outStream = new FileOutputStream(cachedFile)) {
					NetUtils.copyStream(is, outStream);
					outStream.flush();
				} catch (IOException ex) {
					// A broken download leaves no partial file for later calls to reuse.
					cachedFile.delete();
					throw ex;
				}
			} else {
				Log.d("playMediaFromCache", "Cached file found... no download necessary...");
			} 

			FileInputStream fis = new FileInputStream(cachedFile);

			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.prepareAsync();
			} catch (Exception ex) {
				Log.d("reset media", ex.toString());
			}

			fis.close();


		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Looks first in the app's external files folder, then in the same-named folder under internal
	 * files, and returns false when neither holds the file.
	 */
	public static boolean playMediaFromExternalFile(Context context,
			String urlRef,
			MediaPlayer mediaPlayer, String folderName,
			String cachedShortFileName) throws IOException {

		
		Log.d("playMediaFromExternalFile(....)", "cachedShortFileName: "+cachedShortFileName);
			File file = new File(getExternalFile(context, folderName), cachedShortFileName);

			if (! file.exists()) {
				Log.d("NetUtils", "playMediaFromExternalFile() external file does not exist, trying internal ");
				// If the internal folder is missing, file keeps the external path that already
				// failed, so the next check returns false.
				File dir = new File(context.getFilesDir(), folderName);
				if (dir.exists())
					file = new File(dir, cachedShortFileName);
				if (! file.exists()) 
					return false;
			} else {
				Log.d("playMediaFromExternalFile", "Cached file found... no download necessary...");
			}

			// Unlike the cache helpers, an IOException while opening the file is thrown to the
			// caller instead of turned into false.
			FileInputStream fis = new FileInputStream(file);

			boolean isReady;
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.prepareAsync();
				isReady = true;
			} catch (Exception ex) {
				Log.d("reset media", ex.toString());
				isReady = false;
			}

			fis.close();
			return isReady;
	}
	
	

	public static void acquireWakeLock(Context context) {
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// The dim-screen lock keeps the screen on, dimmed, while it is held.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ToPreventScreenSleep");
		wakeLock.acquire();
	}

	public static void releaseWakeLock () {
		// Clearing the field after release makes a repeated call do nothing.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	public static void removeSetting(Activity activity, String key) {
		if (key == null)
			return;
		
		try {
			SharedPreferences preferences = SettingsStore.getPreferences(activity);

			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(key);
			// apply writes in the background and gives no result, unlike the save helpers, which
			// use commit and return its success.
			editor.apply();
		} catch (Exception ex) {
			Log.d("NetUtils", "removeSettings for key: "+key+" failed " + ex.toString());
		}
		
	}

	public static boolean saveIntSetting(Activity activity, String key, int value) {
		boolean isSaveSuccessful = false;
		try {
			SharedPreferences preferences = SettingsStore.getPreferences(activity);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, value);
			// commit writes synchronously, so the returned flag reports whether the value reached
			// storage; any exception, including a null Activity, gives false.
			isSaveSuccessful = editor.commit();
			
		} catch (Exception ex) {
			Log.d("NetUtils", "saveSettings with key failed " + ex.toString());
			return false;
		}

		return isSaveSuccessful;
	}

	
	public static boolean saveLongSetting(Activity activity, String key, long value) {
		boolean isSaveSuccessful = false;
		try {
			SharedPreferences preferences = SettingsStore.getPreferences(activity);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(key, value);
			isSaveSuccessful = editor.commit();
			
		} catch (Exception ex) {
			Log.d("NetUtils", "saveSettings with key failed " + ex.toString());
			return false;
		}

		return isSaveSuccessful;
	}
	
	public static boolean saveStringSetting(Activity activity, String key, String value) {
		boolean isSaveSuccessful = false;
		try {
			SharedPreferences preferences = SettingsStore.getPreferences(activity);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			isSaveSuccessful = editor.commit();
		} catch (Exception ex) {
			Log.d("NetUtils", "saveSettings with key failed " + ex.toString());
			return false;
		}

		return isSaveSuccessful;
	}

	public static boolean saveBooleanSetting(Activity activity, String key, boolean value) {
		boolean isSaveSuccessful = false;
		try {
			SharedPreferences preferences = SettingsStore.getPreferences(activity);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			isSaveSuccessful = editor.commit();
		} catch (Exception ex) {
			Log.d("NetUtils", "saveSettings with key failed " + ex.toString());
			return false;
		}

		return isSaveSuccessful;
	}

	/**
	 * The Context overloads behave the same as the Activity ones and share the preferences that
	 * SettingsStore returns.
	 */
	public static boolean saveIntSetting(Context context, String key, int value) {
		boolean isSaveSuccessful = false;
		try {
			SharedPreferences preferences = SettingsStore.getPreferences(context);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, value);
			isSaveSuccessful = editor.commit();
		} catch (Exception ex) {
			Log.d("NetUtils", "saveSettings with key failed " + ex.toString());
			return false;
		}

		return isSaveSuccessful;
	}

	public static boolean saveStringSetting(Context context, String key, String value) {
		boolean isSaveSuccessful = false;
		try {
			SharedPreferences preferences = SettingsStore.getPreferences(context);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			isSaveSuccessful = editor.commit();
		} catch (Exception ex) {
			Log.d("NetUtils", "saveSettings with key failed " + ex.toString());
			return false;
		}

		return isSaveSuccessful;
	}

	public static boolean saveBooleanSetting(Context context, String key, boolean value) {
		boolean isSaveSuccessful = false;
		try {
			SharedPreferences preferences = SettingsStore.getPreferences(context);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			isSaveSuccessful = editor.commit();
		} catch (Exception ex) {
			Log.d("NetUtils", "saveSettings with key failed " + ex.toString());
			return false;
		}

		return isSaveSuccessful;
	}

	
	public static void openMarketSearch(Context context, String token) {
		// The token is appended to the query without encoding, and a missing store app makes
		// startActivity throw to the caller.
		Uri uri = Uri.parse("market://search?q="+token);
		Log.d("AppsFrom", "market search link: "+uri.toString());
		Intent searchIntent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(searchIntent);
	}	
	
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		// Copies in 2048-byte chunks until read returns -1 at end of stream; neither stream is
		// closed here, so the caller owns both.
		byte[] buffer = new byte[2048];
		int readCount = is.read(buffer);

		while (readCount > 0) {
			os.write(buffer, 0, readCount);
			readCount = is.read(buffer);
		}

	}
	
	public static void openInMarket(Activity activity, String appPackageName) {

		// A missing store app or a bad package name is only logged.
		try {
			Uri uri = Uri.parse("market://details?id="+appPackageName);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(marketIntent);
		} catch (Exception ex) {
			Log.d("NetUtils", "Link to Market failed "+ex.toString());
		}        
	}
	
	public static void showAlert(String aMsg, Activity activity) {
		// A null listener leaves the OK button to just dismiss the dialog.
		showAlertWithListener(aMsg, activity, null);
	}
	
	public static void showAlertWithListener(String aMsg, Activity activity, OnClickListener listener) {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		builder1.setMessage(aMsg);
		builder1.setNeutralButton(
				"OK",
				listener);

		Log.d("alert: " + activity.getTitle(), "Showing alert dialog: " + aMsg);
		AlertDialog alertInApp = builder1.create();
		alertInApp.show();
	}	
	
	public static void showTwoButtonAlert(String aMsg, String title, String aBtnOk, String aBtnNo, Activity activity, 
			final OnClickListener okListener, final OnClickListener cancelListener) {
		
		// Title and both button labels come from the caller; each listener may be null, and a tap
		// then only dismisses the dialog.
		AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		builder1.setTitle(title);
		builder1.setMessage(aMsg);
		builder1.setPositiveButton(
				aBtnOk,
				okListener);

		builder1.setNegativeButton(
				aBtnNo,
				cancelListener);

		Log.d("alert: " + activity.getTitle(), "Showing alert dialog: " + aMsg);
		AlertDialog alertInApp = builder1.create();
		alertInApp.show();
	}
	
	public static void showAlertWithTitle(String aMsg, String title, Activity activity) {
		showAlertWithTitleAndListener(aMsg, title, activity, null);
	}	
	
	public static void showAlertWithTitleAndListener(String aMsg, String title, Activity activity, OnClickListener listener) {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		builder1.setMessage(aMsg);
		builder1.setTitle(title);
		builder1.setNeutralButton(
				"OK",
				listener);

		Log.d("alert: " + activity.getTitle(), "Showing alert dialog: " + aMsg);
		AlertDialog alertInApp = builder1.create();
		alertInApp.show();
	}	
	
	public static void showYesNoAlert(String aMsg, Activity activity, OnClickListener callback) {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		builder1.setMessage(aMsg);
		// Labels come from the app's yes and no strings; only yes runs the callback, while no just
		// dismisses.
		builder1.setPositiveButton(activity.getString(AppResources.yes),
				callback);

		builder1.setNegativeButton(activity.getString(AppResources.no),
				null);

		Log.d("alert: " + activity.getTitle(), "Showing alert dialog: " + aMsg);
		AlertDialog alertInApp = builder1.create();
		alertInApp.show();

	}	
	
	public static boolean ensureDirectory(Context context, String directoryName) {
		// Returns true only when the folder was created by this call; an existing folder, or a
		// failed mkdirs, gives false.
		File directory = getExternalFile(context, directoryName);
		if (! directory.exists()) {
			return directory.mkdirs();
		}
		else
			return false;
	}
	
	public static InputStream openRemoteStream(String urlRef) 
			throws IOException {

		// 10000 ms is used as both the connect and the read timeout.
		return openHttpStream(urlRef, 10000);
	}	
	
	public static File getExternalFile(Context context, String directoryName) {
		// Passing null to getExternalFilesDir gives the root of the app's own external files area,
		// so directoryName is resolved under it.
		return new File(context.getExternalFilesDir(null), directoryName);
	}	
	
	public static InputStream openHttpStream(String urlRef, int timeout) 
			throws IOException {

		// A malformed URL throws here, and a connection or read that exceeds the timeout throws an
		// IOException.
		URL url = new URL(urlRef);

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		connection.setReadTimeout(timeout);
		connection.setConnectTimeout(timeout);
		connection.setRequestMethod("GET");
		connection.setDoInput(true);

		connection.connect();

		// HttpURLConnection throws an IOException here for error statuses such as 404, so callers
		// only get a stream for a successful response.
		return connection.getInputStream();
	}

	public static int dpToPx(Activity activity, int dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px rather than 4.
		return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5);
	}

	public static InputStream openRemoteStreamDirect(String urlRef) 
			throws IOException {

		// Same as openRemoteStream, with its 10-second timeout.
		return openRemoteStream(urlRef);
	}
	
	public static int getResourceId(Context context, String type, String resourceName, int defaultValue) {
		try {
			int rId;

			// getIdentifier returns 0 when no resource of that type and name exists, which the > 0
			// check turns into defaultValue.
			rId = context.getResources().getIdentifier(resourceName, type, 
					context.getPackageName());

			if ( rId > 0) 
				return rId;
		} catch (Exception ex) {
			Log.d("NetUtils", "getResourceIdByName failed "+ex.toString());
		}

		return defaultValue;

	}
	
	/**
	 * The getters return defaultValue both when the key is absent and when reading fails.
	 */
	public static int getIntSetting(Activity activity, String key, 
			int defaultValue) {
		try {
			SharedPreferences preferences = SettingsStore.getPreferences(activity);
			return preferences.getInt(key, defaultValue);
		} catch (Exception ex) {
			Log.d("NetUtils", "getSettings Failed "+ex.toString());
		}

		return defaultValue;
	}	
	
	public static int getIntSetting(Context context, String key, int defaultValue) {
		try {
			SharedPreferences preferences = SettingsStore.getPreferences(context);
			return preferences.getInt(key, defaultValue);
		} catch (Exception ex) {
			Log.d("NetUtils", "getSettings Failed "+ex.toString());
		}

		return defaultValue;
	}	
	
	
	public static String getStringSetting(Activity activity, String key, 
			String defaultValue) {
		try {
			SharedPreferences preferences = 
					SettingsStore.getPreferences(activity);
			return preferences.getString(key, defaultValue);
		} catch (Exception ex) {
			Log.d("NetUtils", "getSettings Exception: "+ex.toString());
		}

		return defaultValue;
	}	
	
	public static String getStringSetting(Context context, 
			String key, String defaultValue) {
		try {
			SharedPreferences preferences = 
					SettingsStore.getPreferences(context);
			return preferences.getString(key, defaultValue);
		} catch (Exception ex) {
			Log.d("NetUtils", "getSettings Failed "+ex.toString());
		}

		return defaultValue;
	}	
	
	public static boolean getBooleanSetting(Activity activity, String key, 
			boolean defaultValue) 
	{
		try {
			SharedPreferences preferences = SettingsStore.getPreferences(activity);
			return preferences.getBoolean(key, defaultValue);
		} catch (Exception ex) {
			Log.d("NetUtils", "failed getSettings() key: "+key+"\n"+ex.toString());
		}

		return defaultValue;
	}	
	
	public static boolean getBooleanSetting(Context context, String key, 
			boolean defaultValue) {
		try {
			SharedPreferences preferences = SettingsStore.getPreferences(context);
			return preferences.getBoolean(key, defaultValue);
		} catch (Exception ex) {
			// This overload alone returns the default without logging the failure.
			return defaultValue;
		}

	}	

	public static int getVersionCode(Context context) {
	    int versionCode = 0;
		try {
			// Returns 0 when the package lookup fails.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
	    return versionCode;
	}
	
	public static int getVersionCode(Activity activity) {
		return getVersionCode((Context) activity);
	}	
	
	public static String substringAfterLast(String src, String token) {
		// Without the token src is returned unchanged; with one, the result starts one character
		// after where the last match begins, so "a/b/c" with "/" gives "c".
		String result = src;
		int lastIndex = src.lastIndexOf(token);
		if (lastIndex > -1 ) {
			result = src.substring(lastIndex+1);
		}
		
		return result;
	}	
	
	public static String substringAfterLastOrNull(String src, String token) {
		// Same slicing as substringAfterLast, but a missing token gives null rather than src.
		String result = null;
		int lastIndex = src.lastIndexOf(token);
		if (lastIndex > -1 ) {
			result = src.substring(lastIndex+1);
		}
		
		return result;
	}
}
