/*
 * Tests the viewer's music end to end under Robolectric: the cache and the external music folder,
 * streaming, resuming a saved position, repeat markers, free plays, the licence prompt and the
 * interstitial count. setUp gives every MediaPlayer a 1000 ms duration, so moving the main looper
 * 1100 ms on plays a song to its end.
 */
package com.allero.hymnapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.res.IdRes;
import settings.SettingsStore;
import songbook.PraiseItem;

/** Job 10: the viewer's music. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest
{
	static final String SONG = "http://localhost:8765/music/001.mp3";
	SharedPreferences settings;

	@Before
	public void setUp() throws Exception
	{
		TestServer.ensureRunning();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		settings = SettingsStore.getPreferences(RuntimeEnvironment.getApplication());
		// no picker tips: posted a second late, their animation would move the clock on into the next test and end its song
		settings.edit().putString("PrimaryBaseUrl", "http://localhost:8765").putBoolean("SongPickerActivity-tutorial", true).commit();
	}

	@Test
	public void playsASongOfTheBookAndCountsAFreePlay()
	{
		SongPickerActivity picker = MusicDownloadTest.hymnal();
		ListView songs = picker.findViewById(IdRes.SONG_LIST);
		// Clicks the hymnal's first song; the viewer is then built from the intent the picker
		// started.
		songs.performItemClick(null, 0, 0);
		SongViewerActivity viewer = Robolectric.buildActivity(SongViewerActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();

		play(viewer);
		assertTrue("fetched into the cache", new File(viewer.getCacheDir(), "001.mp3").exists());
		// The equalizer gif shows while a song plays and is hidden again once the song ends.
		assertEquals(View.VISIBLE, viewer.equalizerGif.getVisibility());
		NotificationManager manager = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
		// The playback notification's content intent goes to the launcher activity, which must
		// pass the same song straight on to the viewer.
		Intent reopen = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		WorshipandPraisesActivity launcher = Robolectric.buildActivity(WorshipandPraisesActivity.class, reopen).setup().get();
		Intent again = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SongViewerActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("Amazing Grace", ((PraiseItem) again.getSerializableExtra("SongBook")).title);

		playToTheEnd();
		assertEquals(View.GONE, viewer.equalizerGif.getVisibility());
		// One song played to its end leaves 94 free plays.
		assertEquals(94, settings.getInt("freeMusicCount", 0));
	}

	@Test
	public void playsFromTheMusicFolderFirstAndStreamsWhatCannotBeFetched() throws Exception
	{
		File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "music");
		folder.mkdirs();
		// An empty file is enough: a file found in the music folder is played as it is, so nothing
		// is fetched into the cache.
		new File(folder, "001.mp3").createNewFile();
		SongViewerActivity viewer = viewer(SONG);
		play(viewer);
		assertFalse(new File(viewer.getCacheDir(), "001.mp3").exists());

		String missing = "http://localhost:8765/music/404.mp3";
		viewer = viewer(missing);
		play(viewer);
		// 404.mp3 cannot be fetched, so the player is given the remote address itself as its data
		// source.
		assertEquals(DataSource.toDataSource(missing), shadowOf(viewer.mediaPlayer).getDataSource());
	}

	@Test
	public void stopSavesThePositionAndPlayResumesIt()
	{
		SongViewerActivity viewer = viewer(SONG);
		play(viewer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The play button also stops playback. The position is saved in the background under
		// "Song" plus the address, so the test waits until it appears.
		viewer.playButton.performClick();
		Idle.until(() -> settings.getInt("Song" + SONG, 0) > 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, viewer.equalizerGif.getVisibility());
		int saved = settings.getInt("Song" + SONG, 0);
		play(viewer);
		assertTrue(viewer.mediaPlayer.getCurrentPosition() >= saved);

		// once the song has ended, play starts it again from the beginning
		playToTheEnd();
		play(viewer);
		assertTrue(viewer.mediaPlayer.getCurrentPosition() < saved);
	}

	@Test
	public void repeatMarkerPlaysNTimesAndUsesOneFreePlay()
	{
		SongPickerActivity choruses = SongPickerActivityTest.openBook(4);
		SongPickerActivityTest.songs(choruses).performItemClick(null, 1, 1); // Doxology, its music marked ~@repeat=2
		SongViewerActivity viewer = Robolectric.buildActivity(SongViewerActivity.class, shadowOf(choruses).getNextStartedActivity()).setup().get();
		// The musicFile holds the address without its repeat marker.
		assertEquals("http://localhost:8765/music/002.mp3", viewer.songBook.musicFile);
		play(viewer);
		playToTheEnd();
		// After the first end the song starts over by itself; after the second end, the repeat
		// count of 2 is used up.
		Idle.until(() -> viewer.mediaPlayer.isPlaying());
		playToTheEnd();
		assertFalse(viewer.mediaPlayer.isPlaying());
		// Two rounds of one song still use a single free play, leaving the same 94 as one play.
		assertEquals(94, settings.getInt("freeMusicCount", 0));

		PraiseItem bad = viewer(SONG + "~@repeat=x").songBook;
		assertEquals(SONG, bad.musicFile);
		// A marker that does not parse is still removed from the address, and the repeat count
		// stays at 0.
		assertEquals(0, bad.repeatCount);
	}

	@Test
	public void withoutFreePlaysTheLicenceDialogShowsAndBuyingAnswersUnpaid()
	{
		// With no free plays left, play asks to buy, showing the stored price string as it is.
		settings.edit().putInt("freeMusicCount", 0).putString("music_license", "$2.49").commit();
		SongViewerActivity viewer = viewer(SONG);
		viewer.playButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Buy the music licence for $2.49?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.getBoolean("validMusicLicense", false));
		assertNull(viewer.mediaPlayer);

		settings.edit().putBoolean("validMusicLicense", true).commit();
		play(viewer);
		playToTheEnd();
		// A licensed play leaves the free play count at 0 instead of drawing on it.
		assertEquals(0, settings.getInt("freeMusicCount", -1));
	}

	@Test
	public void everyEighthPlayTriesAnInterstitial()
	{
		// The count goes from 6 to 7 on the first play; the next play would make 8, so it resets
		// the count to 0 and tries an interstitial.
		settings.edit().putInt("InterstitialShowCount", 6).commit();
		SongViewerActivity viewer = viewer(SONG);
		play(viewer);
		assertEquals(7, settings.getInt("InterstitialShowCount", 0));
		playToTheEnd();
		viewer.ironSourceAds = null; // as an IronSource key of "none" leaves it
		play(viewer);
		assertEquals(0, settings.getInt("InterstitialShowCount", -1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue("tried, next time the other network", settings.getBoolean("hasShownISInterstitialAd", false));
	}

	/** The viewer opened as the picker opens it. */
	static SongViewerActivity viewer(String musicFile)
	{
		// Built like the picker's song intent, with activebook naming the hymnal; musicFile may
		// carry a ~@repeat= marker.
		PraiseItem song = new PraiseItem();
		song.title = "Song";
		song.path = "hymnal/001.html";
		song.url = "http://localhost:8765/hymnal/001.html";
		song.musicFile = musicFile;
		return Robolectric.buildActivity(SongViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), SongViewerActivity.class)
				.putExtra("SongBook", song).putExtra("activebook", "hymnal")).setup().get();
	}

	static void play(SongViewerActivity viewer)
	{
		// Waits until the viewer has created its player and the player reports playing, since the
		// setup happens after background work.
		viewer.playButton.performClick();
		Idle.until(() -> viewer.mediaPlayer != null && viewer.mediaPlayer.isPlaying());
	}

	static void playToTheEnd()
	{
		// 1100 ms is 100 ms past the 1000 ms duration that setUp gives every song.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}
}
