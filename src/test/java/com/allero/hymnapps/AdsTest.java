/*
 * Drives the ad handling of SongViewerActivity under Robolectric, reading the outcome from the
 * AdSwitchCountForViewer setting and the adViewWrapper layout. Each case opens a viewer the way
 * the song picker does and moves the main looper clock on. The cases that need a remote feature
 * swap WpUtil's static remote config.
 */
package com.allero.hymnapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import app.R;
import app.ads.WpUtil;
import settings.SettingsStore;
import songbook.PraiseItem;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	/**
	 * Read when the test instance is built, before any test replaces the static, so restore puts
	 * back the config that was there at the start.
	 */
	private final FirebaseRemoteConfig config = WpUtil.remoteConfig;
	private final SharedPreferences prefs = SettingsStore.getPreferences(RuntimeEnvironment.getApplication());

	@After
	public void restore()
	{
		WpUtil.remoteConfig = config;
	}

	/** The viewer as the picker starts it on a Contemporary Songs song. */
	static ActivityController<SongViewerActivity> viewer()
	{
		PraiseItem song = new PraiseItem();
		song.path = "songs/Amazing Grace.xml";
		song.title = "Amazing Grace";
		song.section = "Contemporary Songs";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongViewerActivity.class).putExtra("SongBook", song);
		return Robolectric.buildActivity(SongViewerActivity.class, intent).setup();
	}

	/**
	 * Ten seconds of looper time lets the banner rotation get through several networks, as the
	 * slot counts in the first test show.
	 */
	static LinearLayout openViewer()
	{
		LinearLayout ads = viewer().get().findViewById(R.id.adViewWrapper);
		idle(10);
		return ads;
	}

	static void idle(int seconds)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * A fresh config whose default for key is true, which is how these tests turn a single remote
	 * feature on.
	 */
	private void remote(String key)
	{
		WpUtil.remoteConfig = new FirebaseRemoteConfig();
		WpUtil.remoteConfig.setDefaultsAsync(Map.<String, Object>of(key, true));
	}

	private int slot()
	{
		// -1 means the viewer never stored a rotation position.
		return prefs.getInt("AdSwitchCountForViewer", -1);
	}

	@Test
	public void failingNetworksRotateToTheHouseAdWhoseTapOpensTheStore()
	{
		openViewer(); // APS+IronSource, AdMob, IronSource, APS+AdMob
		// Each opening continues from the stored position: 4 after the first viewer, 8 after the
		// second, and back to 0 once the third reaches the house ad.
		assertEquals(4, slot());
		openViewer(); // AdMob, IronSource, AdMob, APS+AdMob
		assertEquals(8, slot());
		openViewer().getChildAt(0).performClick(); // AdMob, house ad
		assertEquals(0, slot());
		String store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
		assertTrue(store.startsWith("market://details?id=com.example."));
	}

	@Test
	public void pastTenFailuresOnlyTheHouseAd()
	{
		SongViewerActivity viewer = viewer().get();
		// Eleven failures is past the limit of ten, so setAdView puts the house ad row, with its
		// titleView, straight into the wrapper and leaves the rotation position untouched.
		viewer.adFailedCount = 11;
		viewer.setAdView();
		assertNotNull(viewer.findViewById(R.id.adViewWrapper).findViewById(R.id.titleView));
		assertEquals(-1, slot());
	}

	@Test
	public void noAdsWhenLicensedSubscribedOrDisabled()
	{
		for (String key : new String[] {"islicensed", "adsSubscription", "DisableAllAds"})
		{
			// Each flag is tried alone, with the others cleared, so every one of the three must
			// block the ads by itself.
			prefs.edit().clear().putBoolean(key, true).commit();
			assertEquals(key, 0, openViewer().getChildCount());
			assertEquals(key, -1, slot());
		}
	}

	@Test
	public void adsThreadWhenEnabled() throws Exception
	{
		remote("EnableAdsThread");
		ActivityController<SongViewerActivity> controller = viewer();
		idle(2);
		assertEquals(-1, slot()); // no banner before the thread's first round
		// The field is private, so it is read through reflection; destroying the activity must end
		// the thread within two seconds.
		Field field = SongViewerActivity.class.getDeclaredField("adsThread");
		field.setAccessible(true);
		Thread thread = (Thread) field.get(controller.get());
		assertTrue(thread.isAlive());
		controller.destroy();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void interstitialAfterReturningFromAShareUnlessLicensed()
	{
		remote("showIntertitialAd");
		for (boolean licensed : new boolean[] {false, true})
		{
			prefs.edit().clear().putBoolean("islicensed", licensed).commit();
			ActivityController<SongViewerActivity> controller = viewer();
			controller.get().findViewById(R.id.shareAppButton).performClick();
			// Pausing and then resuming is the return from the share screen, and that return is
			// when the interstitial is tried.
			controller.pause().resume();
			idle(3);
			assertEquals(!licensed, prefs.getBoolean("hasShownISInterstitialAd", false));
		}

		prefs.edit().clear().commit();
		ActivityController<SongViewerActivity> controller = viewer();
		controller.get().ironSourceAds = null; // as an IronSource key of "none" leaves it
		controller.get().findViewById(R.id.shareAppButton).performClick();
		controller.pause().resume();
		idle(3);
		assertTrue("AdMob's turn next", prefs.getBoolean("hasShownISInterstitialAd", false));
	}
}
