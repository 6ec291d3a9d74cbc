/*
 * Exercises the song viewer, opened either by tapping a row in a picker from
 * SongPickerActivityTest.openBook or straight from an intent carrying a PraiseItem under SongBook.
 * start() waits until the page has arrived, either as a loaded URL or as data past its
 * "Attempting" placeholder. page() reads back what the WebView was given, decoding base64. Tests
 * cover asset, encrypted, server and missing songs, the favourite star and its file, theme
 * switching, sharing, the sheet page and its offline alert, the Bible menu, header trimming and
 * favourite matching.
 */
package com.allero.hymnapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.R;
import app.ads.WpUtil;
import app.res.IdRes;
import shared.Cipher;
import songbook.PraiseItem;

@RunWith(RobolectricTestRunner.class)
public class SongViewerActivityTest
{
	static ListView songs(SongPickerActivity picker)
	{
		return picker.findViewById(IdRes.SONG_LIST);
	}

	/** Taps the song in the picker's list and starts the viewer from the intent the tap sent. */
	static SongViewerActivity open(SongPickerActivity picker, int row)
	{
		songs(picker).performItemClick(null, row, row);
		// Only the intent of the recorded start-for-result is needed to build the viewer.
		return start(shadowOf(picker).getNextStartedActivityForResult().intent);
	}

	static SongViewerActivity start(Intent intent)
	{
		SongViewerActivity viewer = Robolectric.buildActivity(SongViewerActivity.class, intent).setup().get();
		// Server songs arrive as a loaded URL, other songs as data. The placeholder test tells
		// loaded data apart from the "Attempting" message shown first.
		await(() -> web(viewer).getLastLoadedUrl() != null || !page(viewer).startsWith("<b>Attempting"));
		return viewer;
	}

	/** Like Idle.until, letting delayed posts (the page hand-over) run too. */
	static void await(BooleanSupplier condition)
	{
		// Each poll advances the main looper by 100 ms of fake time, so posts delayed by up to
		// that much run between checks.
		Idle.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	static ShadowWebView web(SongViewerActivity viewer)
	{
		return shadowOf((WebView) viewer.findViewById(IdRes.songWebView));
	}

	/** The page last handed to the WebView as data, decoded when it came as base64. */
	static String page(SongViewerActivity viewer)
	{
		ShadowWebView.LoadData data = web(viewer).getLastLoadData();
		// Base64 data is decoded with the platform default charset. Data in any other encoding is
		// returned as it was given.
		return "base64".equals(data.encoding) ? new String(Base64.decode(data.data, Base64.DEFAULT)) : data.data;
	}

	/**
	 * Builds a bare PraiseItem with only the three fields the favourite checks below compare.
	 */
	static PraiseItem item(String path, String title, String section)
	{
		PraiseItem p = new PraiseItem();
		p.path = path;
		p.title = title;
		p.section = section;
		return p;
	}

	static void click(SongViewerActivity viewer, int id)
	{
		viewer.findViewById(id).performClick();
		// Idling the main looper lets the work the click posted to the main thread finish before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// JOBS 6
	@Test
	public void readsAssetEncryptedServerAndMissingSongs() throws Exception
	{
		// Row 1 of book 2 is a song whose text contains Zarephath. It arrives as page data, not as
		// a URL.
		SongViewerActivity viewer = open(SongPickerActivityTest.openBook(2), 1);
		assertEquals("Perfect mix - Flour and Oil", ((TextView) viewer.findViewById(IdRes.songTitle)).getText().toString());
		assertTrue(page(viewer).contains("Zarephath"));

		// This class has no @Before, so tests that need the server start it themselves.
		TestServer.ensureRunning();
		viewer = open(SongPickerActivityTest.openBook(3), 0);
		assertEquals("Server Hymnal - Amazing Grace", ((TextView) viewer.findViewById(IdRes.songTitle)).getText().toString());
		// A server song is loaded by URL rather than as data.
		assertEquals("http://localhost:8765/hymnal/001.html", web(viewer).getLastLoadedUrl());

		PraiseItem lost = item("hymnal/404.html", "Lost Chord", "Server Hymnal");
		// With a url the server does not serve, the viewer shows a could-not-load page naming the
		// title.
		lost.url = "http://localhost:8765/hymnal/404.html";
		// Started straight from an intent, with no picker involved.
		viewer = start(new Intent().putExtra("SongBook", lost).putExtra("activebook", "hymnal"));
		assertTrue(page(viewer).contains("The song Lost Chord could not be loaded"));
	}

	// JOBS 7
	@Test
	public void starAddsAndRemovesTheFavouriteListedInTheFavouritesBook() throws Exception
	{
		SongViewerActivity viewer = open(SongPickerActivityTest.openBook(2), 1);
		click(viewer, IdRes.favoriteButton);
		// getCreatedFromResId shows which drawable the star now displays.
		assertEquals(R.drawable.favorite_on, shadowOf(((ImageButton) viewer.findViewById(IdRes.favoriteButton)).getDrawable()).getCreatedFromResId());
		assertEquals(viewer.getString(R.string.favoriteAdded), ShadowToast.getTextOfLatestToast());
		// Favourites are kept in a private app file, one entry per line; only the first line is
		// read here.
		BufferedReader file = new BufferedReader(new InputStreamReader(viewer.openFileInput(viewer.getString(R.string.favoritesFile))));
		String line = file.readLine();
		file.close();
		// The stored line must not show the title in clear. Decrypted with the same password, it
		// must begin with path~title~.
		assertFalse(line.contains("Flour"));
		assertTrue(new Cipher("CIPHER_PASSWORD_PLACEHOLDER").decrypt(line).startsWith("praise/Flour and Oil.txt~Flour and Oil~"));

		// Position 0 is the favourites book, now listing the one saved song.
		SongPickerActivity favourites = SongPickerActivityTest.openBook(0);
		assertEquals(1, songs(favourites).getAdapter().getCount());
		viewer = open(favourites, 0);
		assertTrue(page(viewer).contains("Zarephath"));
		ImageButton star = viewer.findViewById(IdRes.favoriteButton);
		assertEquals(R.drawable.favorite_on, shadowOf(star.getDrawable()).getCreatedFromResId());
		click(viewer, IdRes.favoriteButton);
		assertEquals(R.drawable.favorite_off, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals(viewer.getString(R.string.favoriteRemoved), ShadowToast.getTextOfLatestToast());

		click(viewer, IdRes.backButton);
		// The picker's and the viewer's controllers are separate, so the viewer's result is handed
		// to the picker by hand. Its result handling then reloads the favourites until the list is
		// empty.
		shadowOf(favourites).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		Idle.until(() -> songs(favourites).getAdapter().getCount() == 0);
	}

	// JOBS 8
	@Test
	public void themeButtonsRerenderThePageAndKeepTheChoice()
	{
		SongViewerActivity viewer = open(SongPickerActivityTest.openBook(2), 0);
		// Dark theme re-renders the page with the black background rule and saves IsDarkTheme.
		click(viewer, IdRes.fabDarkTheme);
		await(() -> page(viewer).contains("background-color: #000000"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(viewer).getBoolean("IsDarkTheme", false));

		// A fresh viewer reads IsDarkTheme back, so its page is dark from the start.
		SongViewerActivity again = open(SongPickerActivityTest.openBook(2), 0);
		assertTrue(page(again).contains("background-color: #000000"));
		click(again, IdRes.fabLightTheme);
		// Waits until the page has been re-rendered light and still holds the song text.
		await(() -> !page(again).contains("#000000") && page(again).contains("Blessed assurance"));
		// The default here is true, so false proves the light choice was written.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(viewer).getBoolean("IsDarkTheme", true));
	}

	// JOBS 9
	@Test
	public void sharesThePageAndTheApp()
	{
		SongViewerActivity viewer = open(SongPickerActivityTest.openBook(2), 0);
		click(viewer, IdRes.shareButton);
		// Shares go through a chooser, and the actual send intent sits in the chooser's
		// EXTRA_INTENT.
		Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/html", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("Blessed assurance, Jesus is mine!"));

		// The app share is plain text carrying the store link and the current song's title.
		click(viewer, IdRes.shareAppButton);
		send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.allero.hymnapps"));
		assertTrue(text, text.contains("Title: Blessed Assurance"));
	}

	// JOBS 11
	@Test
	public void pdfButtonOpensTheSheetPageOrOfflineAnAlert() throws Exception
	{
		TestServer.ensureRunning();
		SongViewerActivity viewer = open(SongPickerActivityTest.openBook(3), 0);
		click(viewer, IdRes.pdfButton);
		// The sheet page is another viewer, started for a result. Its page is an image from
		// pdf_images on the server.
		SongViewerActivity sheet = start(shadowOf(viewer).getNextStartedActivityForResult().intent);
		assertTrue(page(sheet).contains("<img src=\"http://localhost:8765/pdf_images/001_001.jpg\""));

		// Clears earlier starts so that the offline click's outcome is seen on its own.
		shadowOf(viewer).clearNextStartedActivities();
		// A null active network counts as offline. The sheet is then not started and the
		// no-internet alert appears.
		shadowOf((ConnectivityManager) viewer.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(viewer, IdRes.pdfButton);
		assertNull(shadowOf(viewer).getNextStartedActivityForResult());
		assertEquals(viewer.getString(R.string.noInternetMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	// JOBS 17
	@Test
	public void bibleMenuPromptsToInstallOrOpensTheBibleApp()
	{
		SongViewerActivity viewer = open(SongPickerActivityTest.openBook(2), 0);
		shadowOf(viewer).clickMenuItem(IdRes.menuBible);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(viewer.getString(R.string.bibleDialogTitle), shadowOf(prompt).getTitle());
		// Without the Bible app installed, the menu shows a prompt whose positive button opens the
		// market page.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.allero.myholybible", shadowOf(viewer).getNextStartedActivity().getDataString());

		ComponentName bible = new ComponentName("com.allero.myholybible", "com.allero.myholybible.Main");
		// Registering the activity with a MAIN/LAUNCHER filter makes the package manager report
		// the Bible app as installed and launchable.
		shadowOf(viewer.getPackageManager()).addActivityIfNotPresent(bible);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(viewer.getPackageManager()).addIntentFilterForActivity(bible, launcher);
		Idle.until(() -> { // the Bible menu's books load in the background
			shadowOf(viewer).clickMenuItem(IdRes.menuBible);
			// Compares by identity: any dialog other than the old prompt means the book chooser
			// has opened.
			return ShadowAlertDialog.getLatestAlertDialog() != prompt;
		});
		// Row 1 of the chooser is Psalms, passed to the Bible activity as the book extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent opened = shadowOf(viewer).getNextStartedActivity();
		assertEquals(bible, opened.getComponent());
		assertEquals("Psalms", opened.getStringExtra("book"));
	}

	@Test
	public void darkThemeRewritesThePage()
	{
		// Built without setup, since applyTheme needs only the instance and the WpUtil static
		// flags.
		SongViewerActivity viewer = Robolectric.buildActivity(SongViewerActivity.class).get();
		String rule = "h1{color: #ffffff; background-color: #000000;}, td {";
		String styled = "<html><head><style>body, td { margin: 0; }</style></head><body>x</body></html>";
		WpUtil.themeEnabled = true;
		WpUtil.isDarkTheme = false;
		// With the theme enabled but light, the HTML comes back unchanged.
		assertEquals(styled, viewer.applyTheme(styled));
		WpUtil.isDarkTheme = true;
		// The dark rule replaces the first "td {" and itself ends in ", td {". So "body, td {
		// margin" becomes "body, h1{...}, td { margin" and the selector list carries on.
		assertEquals(styled.replace("td {", rule), viewer.applyTheme(styled));
		// Without a td rule, a style block is added into the head. HTML and HEAD are matched
		// regardless of case, and the head tag comes out lowercase.
		assertTrue(viewer.applyTheme("<HTML><HEAD></HEAD><body>x</body></HTML>").startsWith("<HTML><head> <style> body, " + rule));
		// A div fragment is wrapped in a full document whose style adds Tahoma 14pt to the dark
		// rule.
		assertEquals("<html><head> <style> body, " + rule + " font-family: Tahoma; font-size: 14pt; } </style> </head><body><div>x</div></body></html>",
				viewer.applyTheme("<div>x</div>"));
		// A p fragment stays as it is while a div fragment is wrapped, so wrapping depends on the
		// content and not only on a missing html tag.
		assertEquals("<p>x</p>", viewer.applyTheme("<p>x</p>"));
		WpUtil.themeEnabled = false;
		// With themeEnabled false, isDarkTheme is ignored.
		assertEquals(styled, viewer.applyTheme(styled));
		// Resets the static flag so later tests in the same JVM start light.
		WpUtil.isDarkTheme = false;
	}

	@Test
	public void mustParseContentTrimsTheHeaderOfFragmentsOnly() throws Exception
	{
		SongViewerActivity viewer = start(new Intent().putExtra("SongBook", item("songs/Amazing Grace.xml", "Amazing Grace", "Contemporary Songs")));
		// This .xml song is shown as a fragment, centred and with its header cut.
		assertTrue(page(viewer).startsWith("<div align=\"center\"><p>Amazing grace!"));
		// trimSongHeader is private, so it is reached by reflection.
		Method trim = SongViewerActivity.class.getDeclaredMethod("trimSongHeader", String.class);
		trim.setAccessible(true);
		// "<h2>T</h2><p>x</p>" loses its h2, and the rest is wrapped in a centred div followed by
		// <br/>. A full html document, or a fragment with no h2, comes back unchanged.
		assertEquals("<div align=\"center\"><p>x</p></div><br/>", trim.invoke(viewer, "<h2>T</h2><p>x</p>"));
		assertEquals("<html><body><h2>T</h2>x</body></html>", trim.invoke(viewer, "<html><body><h2>T</h2>x</body></html>"));
		assertEquals("<p>x</p>", trim.invoke(viewer, "<p>x</p>"));
	}

	@Test
	public void aFavouriteMatchesBySectionTitleAndPath()
	{
		String path = "praise/Blessed Assurance.txt", title = "Blessed Assurance", book = "Perfect mix";
		SongViewerActivity viewer = start(new Intent().putExtra("SongBook", item(path, title, book)));
		viewer.favList.add(item(path, title, book));
		viewer.favList.add(item(path, title, book));
		viewer.initFavList(); // read back from the file
		// Two identical adds read back through initFavList yield one item, so duplicates are not
		// kept.
		assertEquals(1, viewer.favList.getItems().size());
		assertTrue(viewer.isFavorite(item(path, title, book)));
		// A match needs section, title and path: the same title in another book or at another path
		// is not a favourite.
		assertFalse(viewer.isFavorite(item(path, title, "Other")));
		assertFalse(viewer.isFavorite(item("songs/Blessed Assurance.xml", title, book)));
		// Removing a separately built but equal item works, so removal compares these fields, not
		// identity.
		viewer.favList.remove(item(path, title, book));
		viewer.initFavList();
		assertFalse(viewer.isFavorite(item(path, title, book)));
	}
}
