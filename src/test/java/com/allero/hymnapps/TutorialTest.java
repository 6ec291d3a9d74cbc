/*
 * Checks the TapTargetView tip sequences on the picker and viewer screens. tip() finds the newest
 * tip attached to the window's decor view. listener() reaches the library's private listener by
 * reflection, and tapAll() clicks through tips until none remains, counting them. A finished
 * sequence saves an "<Activity>-tutorial" flag, after which the picker shows no tips again. A
 * cancelled sequence saves nothing.
 */
package com.allero.hymnapps;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.R;
import settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest
{
	/**
	 * Read through SettingsStore, the same store the activities write their tutorial flags to.
	 */
	private final SharedPreferences prefs = SettingsStore.getPreferences(RuntimeEnvironment.getApplication());

	private static TapTargetView tip(Activity activity)
	{
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Scanning from the last child finds the most recently added tip first.
		for (int i = decor.getChildCount() - 1; i >= 0; i--)
			if (decor.getChildAt(i) instanceof TapTargetView)
				return (TapTargetView) decor.getChildAt(i);
		return null;
	}

	private static TapTargetView.Listener listener(TapTargetView tip) throws Exception
	{
		// Calling the stored listener directly stands in for tapping or cancelling the target.
		Field field = TapTargetView.class.getDeclaredField("listener");
		field.setAccessible(true);
		return (TapTargetView.Listener) field.get(tip);
	}

	/** Taps each tip of the sequence in turn; gives their number. */
	private static int tapAll(Activity activity) throws Exception
	{
		Idle.until(() -> tip(activity) != null);
		int tips = 0;
		// After each tap, AdsTest.idle(2) gives the next tip time to attach before the loop looks
		// again. The count rises once per tap.
		for (TapTargetView tip; (tip = tip(activity)) != null; AdsTest.idle(2), tips++)
			listener(tip).onTargetClick(tip);
		return tips;
	}

	@Test
	public void pickerTipsShowOnceAndAreRememberedWhenFinished() throws Exception
	{
		TestServer.ensureRunning();
		// Points both base URLs at the local server before the hymnal picker opens.
		prefs.edit().putString("PrimaryBaseUrl", "http://localhost:8765").putString("PDFBaseURL", "http://localhost:8765").commit();
		assertEquals(3, tapAll(MusicDownloadTest.hymnal())); // search, music download, sheets download
		assertTrue(prefs.getBoolean("SongPickerActivity-tutorial", false));

		SongPickerActivity again = MusicDownloadTest.hymnal();
		// Waits 1.3 s of real time and then idles, so a null tip means none was shown, not merely
		// none yet.
		Thread.sleep(1300);
		AdsTest.idle(1);
		assertNull(tip(again));
	}

	@Test
	public void viewerTutorialMenuShowsItsTipsAndOnlyAFinishedSequenceIsSaved() throws Exception
	{
		SongViewerActivity viewer = AdsTest.viewer().get();
		Shadows.shadowOf(viewer).clickMenuItem(R.id.menuTutorial);
		Idle.until(() -> tip(viewer) != null);
		// Cancelling the first tip ends the sequence, and no flag is written.
		listener(tip(viewer)).onTargetCancel(tip(viewer));
		AdsTest.idle(2);
		assertNull(tip(viewer));
		assertFalse(prefs.contains("SongViewerActivity-tutorial"));

		Shadows.shadowOf(viewer).clickMenuItem(R.id.menuTutorial);
		assertEquals(4, tapAll(viewer)); // remove ads, Bible, favourite, share
		assertTrue(prefs.getBoolean("SongViewerActivity-tutorial", false));
	}
}
