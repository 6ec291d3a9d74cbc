/*
 * Covers the song picker's bulk download of a book's music and WpUtil.checkAndDownloadSheets,
 * against the local server that setUp starts and sets as the primary base URL. Downloads run in
 * the background, so each check uses Idle.until to wait on files, sizes or messages. Confirmations
 * go through answerYes.
 */
package com.allero.hymnapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.ads.WpUtil;
import app.res.IdRes;
import settings.SettingsStore;
import songbook.PraiseItem;

/** Jobs 12 and 13: a book's music and sheets from the picker. */
@RunWith(RobolectricTestRunner.class)
public class MusicDownloadTest
{
	static final String SERVER = "http://localhost:8765/";
	SharedPreferences settings;

	@Before
	public void setUp() throws Exception
	{
		TestServer.ensureRunning();
		// Mounted external storage is the state a download needs; one test later unmounts it to
		// get the storage message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings = SettingsStore.getPreferences(RuntimeEnvironment.getApplication());
		settings.edit().putString("PrimaryBaseUrl", "http://localhost:8765").commit();
	}

	@Test
	public void downloadsTheBookMusicOnlyWithTheLicence()
	{
		SongPickerActivity picker = hymnal();
		View download = picker.findViewById(IdRes.DOWNLOAD_MUSIC_BUTTON);
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		// Saying yes to the buy prompt starts no purchase that completes within the test, so the
		// licence flag stays unset.
		assertEquals("A music licence is needed to download the music. Buy it now?", answerYes());
		assertFalse("unpaid", settings.getBoolean("validMusicLicense", false));

		settings.edit().putBoolean("validMusicLicense", true).commit();
		download.performClick();
		assertEquals("Download the music of this book?", answerYes());
		File music = new File(picker.getExternalFilesDir(null), "music");
		// Three files in the folder, with 003.mp3 at its full 4160 bytes, shows the whole book
		// arrived and not just that the download started.
		Idle.until(() -> music.list().length == 3 && new File(music, "003.mp3").length() == 4160);
		assertEquals("Download started.", ShadowToast.getTextOfLatestToast());
		assertNotNull("progress notification", picker.getSystemService(NotificationManager.class).getNotificationChannel("downloads"));
	}

	@Test
	public void aFailingAddressAndMissingStorageGiveTheirMessages()
	{
		settings.edit().putBoolean("validMusicLicense", true).commit();
		// Two songs, the first at an address the server answers with not found, so one run gives
		// both a failure and a success.
		ArrayList<PraiseItem> songs = new ArrayList<PraiseItem>();
		for (String file : new String[] { "music/404.mp3", "music/002.mp3" })
		{
			PraiseItem song = new PraiseItem();
			song.title = file;
			song.musicFile = SERVER + file;
			songs.add(song);
		}
		SongPickerActivity picker = Robolectric.buildActivity(SongPickerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SongPickerActivity.class).putExtra("songList", songs)).setup().get();
		View download = picker.findViewById(IdRes.DOWNLOAD_MUSIC_BUTTON);
		download.performClick();
		answerYes();
		File music = new File(picker.getExternalFilesDir(null), "music");
		// The download carries on past the failed file: 002.mp3 arrives in full, and the failure
		// dialog names 404.mp3 with no partial file left behind for it.
		Idle.until(() -> new File(music, "002.mp3").length() == 4160 && latestMessage().startsWith("Download failed.\n"));
		assertTrue(latestMessage().contains("404.mp3"));
		assertFalse(new File(music, "404.mp3").exists());

		// With storage unmounted, this click yields only the storage message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		download.performClick();
		assertEquals("Storage is not available.", latestMessage());
	}

	@Test
	public void sheetsFromTheAboutButtonAreRefusedAboveApi28()
	{
		SongPickerActivity picker = hymnal();
		picker.findViewById(IdRes.ABOUT_BUTTON).performClick();
		assertEquals("Music sheets cannot be downloaded on this Android version.", latestMessage());
		// No activity was started, which shows the About button was refused before its screen
		// could open.
		assertNull("no about screen", shadowOf(picker).getNextStartedActivity());
	}

	@Test
	public void checkAndDownloadSheets2FetchesTheSheetImagesWhenThereIsSpace()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<PraiseItem> items = new ArrayList<PraiseItem>();
		for (int i = 1; i <= 3; i++)
		{
			PraiseItem item = new PraiseItem();
			item.sheetImage = SERVER + "pdf_images/00" + i + "_001.jpg";
			items.add(item);
		}
		WpUtil util = new WpUtil(activity, new Handler(Looper.getMainLooper()));
		File own = new File(activity.getFilesDir(), "own");
		// A folder passed in is used as it is, here with a single sheet.
		util.checkAndDownloadSheets(own, new ArrayList<PraiseItem>(items.subList(0, 1)), true);
		Idle.until(() -> "Download completed.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("the caller's folder, no space check", 184, new File(own, "001_001.jpg").length());

		File sheets = new File(activity.getExternalFilesDir(null), "sheetFld");
		// With no folder the sheets go to sheetFld under the external files directory, and only
		// when free space allows. With no stats registered the reported free space is zero, so
		// this call fetches nothing.
		util.checkAndDownloadSheets(null, items, true);
		assertEquals("no space, nothing fetched", 0, sheets.list().length);

		// Registers 102400 blocks, all free and available, for the external files directory, which
		// is room enough for all three sheets.
		ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 102400, 102400, 102400);
		util.checkAndDownloadSheets(null, items, true);
		// Waits until a second toast has been shown before counting the files.
		Idle.until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(3, sheets.list().length);
		assertEquals(184, new File(sheets, "002_001.jpg").length());
		assertNotNull("progress notification", activity.getSystemService(NotificationManager.class).getNotificationChannel("downloads"));
	}

	static SongPickerActivity hymnal()
	{
		PraiseItem book = new PraiseItem();
		book.path = "hymnal";
		// The book's song list is loaded in the background, so the picker is returned only once
		// its list has an adapter.
		book.listType = "server";
		SongPickerActivity picker = Robolectric.buildActivity(SongPickerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SongPickerActivity.class).putExtra("praiseitem", book)).setup().get();
		ListView songs = picker.findViewById(IdRes.SONG_LIST);
		Idle.until(() -> songs.getAdapter() != null);
		return picker;
	}

	/** Answers the latest yes/no prompt with yes; gives its message. */
	static String answerYes()
	{
		// The message is taken before the click; idling afterwards runs the work the answer posts
		// to the main looper.
		String message = latestMessage();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	static String latestMessage()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
