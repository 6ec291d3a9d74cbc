/*
 * Drives the song picker through Robolectric. The helpers start the launcher, tap a book and wait
 * until the picker's song list has an adapter. Then they read back the header and titles, or the
 * song intent that a tap sends. Tests cover listing each book, the search box with its
 * autocomplete, the short-term toast, the failure dialog, single-match and multi-match searches,
 * sorting a handed-on result list, the special search popup and app indexing.
 * SongViewerActivityTest reuses the static helpers, for example openBook.
 */
package com.allero.hymnapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.R;
import app.res.IdRes;
import com.google.firebase.appindexing.FirebaseAppIndex;
import songbook.PraiseItem;

@RunWith(RobolectricTestRunner.class)
public class SongPickerActivityTest
{
	/**
	 * Runs before every test so that server books and searches can reach localhost:8765.
	 * TestServer starts the server only if this JVM has not started it yet.
	 */
	@Before
	public void server() throws Exception
	{
		TestServer.ensureRunning();
	}

	// The launcher starts (for a server book, its config fetch stores the server's URL), a book is tapped.
	static SongPickerActivity openBook(int position)
	{
		// setup() drives the activity through create, start and resume, so the launcher's book
		// list exists and its background config fetch has begun by the next line.
		WorshipandPraisesActivity main = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup().get();
		// Positions above 2 wait until PrimaryBaseUrl holds the local server's address before
		// tapping. Positions 0 to 2 are tapped at once.
		if (position > 2)
			Idle.until(() -> "http://localhost:8765".equals(PreferenceManager.getDefaultSharedPreferences(main).getString("PrimaryBaseUrl", null)));
		((ListView) main.findViewById(R.id.bookList)).performItemClick(null, position, position);
		// getNextStartedActivity takes the intent the tap sent off the queue, so a later call sees
		// only newer starts.
		return picker(shadowOf(main).getNextStartedActivity());
	}

	static SongPickerActivity picker(Intent intent)
	{
		// Fails at once if the tap opened some screen other than the picker.
		assertEquals(SongPickerActivity.class.getName(), intent.getComponent().getClassName());
		SongPickerActivity picker = Robolectric.buildActivity(SongPickerActivity.class, intent).setup().get();
		// Polls until the song list has an adapter. Without this wait, shown() could read an empty
		// list while the book is still loading.
		Idle.until(() -> songs(picker).getAdapter() != null);
		return picker;
	}

	// A result list as the special search hands it on.
	static SongPickerActivity resultList(String... numberAndTitle)
	{
		ArrayList<PraiseItem> list = new ArrayList<>();
		// Arguments come in pairs, number then title. For example, ("2", "Doxology") gives one
		// item numbered 2 with the path songs/Doxology. An odd count reads past the end at i + 1.
		for (int i = 0; i < numberAndTitle.length; i += 2)
		{
			PraiseItem song = new PraiseItem();
			song.number = numberAndTitle[i];
			// The assignment inside the concatenation sets the title first, so the path always
			// mirrors it.
			song.path = "songs/" + (song.title = numberAndTitle[i + 1]);
			list.add(song);
		}
		// Unlike picker(), no adapter wait follows. The tests read this activity straight after
		// setup.
		return Robolectric.buildActivity(SongPickerActivity.class, new Intent().putExtra("songList", list)).setup().get();
	}

	static ListView songs(SongPickerActivity picker)
	{
		return picker.findViewById(IdRes.SONG_LIST);
	}

	// the header, then the titles
	static List<String> shown(SongPickerActivity picker)
	{
		// The header text is trimmed, then each adapter item's toString is added. Expected lists
		// therefore read as ["Book: X", title, title, ...].
		List<String> shown = new ArrayList<>(List.of(((TextView) picker.findViewById(IdRes.HEADER_TEXT)).getText().toString().trim()));
		for (int i = 0; i < songs(picker).getCount(); i++)
			shown.add(songs(picker).getAdapter().getItem(i).toString());
		return shown;
	}

	static PraiseItem opened(SongPickerActivity picker)
	{
		// The intent must target SongViewerActivity and carry the chosen song under the SongBook
		// extra.
		Intent intent = shadowOf(picker).getNextStartedActivity();
		assertEquals(SongViewerActivity.class.getName(), intent.getComponent().getClassName());
		return (PraiseItem) intent.getSerializableExtra("SongBook");
	}

	static void search(SongPickerActivity picker, String term)
	{
		((TextView) picker.findViewById(IdRes.SEARCH_TEXT)).setText(term);
		// Setting the text starts nothing by itself; the search runs on the button click.
		picker.findViewById(IdRes.SEARCH_BUTTON).performClick();
	}

	@Test
	public void booksListTheirSongs()
	{
		// Position 3 needs the server wait in openBook, positions 1 and 2 do not. For position 2
		// only the count of 4 songs is checked.
		assertEquals(List.of("Book: Server Hymnal", "Amazing Grace", "Holy, Holy, Holy", "Rock of Ages"), shown(openBook(3)));
		assertEquals(List.of("Book: Contemporary Songs", "Amazing Grace", "Be Thou My Vision", "Holy Holy Holy"), shown(openBook(1)));
		assertEquals(4, songs(openBook(2)).getCount());
	}

	@Test
	public void searchBox()
	{
		SongPickerActivity picker = openBook(3);
		AutoCompleteTextView box = picker.findViewById(IdRes.SEARCH_TEXT);
		box.setText("Roc");
		// The autocomplete filters asynchronously. Waiting until "Roc" has exactly one suggestion
		// means showDropDown shows a filled popup.
		Idle.until(() -> box.getAdapter().getCount() == 1);
		box.showDropDown();
		// The latest ListPopupWindow Robolectric records is the autocomplete dropdown. Clicking
		// its row 0 must open that song.
		ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		assertEquals("Rock of Ages", opened(picker).title);

		search(picker, "ro");
		// A two-letter term is refused with a toast.
		assertEquals("Type at least 3 letters.", ShadowToast.getTextOfLatestToast());

		search(picker, "Zion");
		// The expected result is the Search error dialog. The check polls because the search
		// finishes in the background, so it checks the message and not just any dialog.
		Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "The search failed. Please try again.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("Search error", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		// one match: the song opens, its page from the server
		search(picker, "rock");
		// peek leaves the intent queued so that getNextStartedActivity on the next line can take
		// it.
		Idle.until(() -> shadowOf(picker).peekNextStartedActivity() != null);
		WebView page = Robolectric.buildActivity(SongViewerActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get().findViewById(IdRes.songWebView);
		Idle.until(() -> {
			// Each poll advances the main looper by 100 ms, so delayed posts run before the
			// WebView's URL is checked again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return "http://localhost:8765/hymnal/003.html".equals(shadowOf(page).getLastLoadedUrl());
		});

		// Two matches are expected here, offered as a list dialog. Clicking row 1 opens Rock of
		// Ages.
		search(picker, "Rock of Ages, Holy, Holy, Holy");
		Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Rock of Ages", opened(picker).title);
	}

	@Test
	public void resultListsAndSorting()
	{
		// A single result opens the viewer right after setup, with no tap needed.
		assertEquals("Doxology", opened(resultList("2", "Doxology")).title);

		// The numbers mix values, 10 and 9, with the non-number x.
		SongPickerActivity picker = resultList("10", "alpha", "x", "Beta", "9", "gamma");
		// A result list still gets a background drawable on its layout.
		assertNotNull(picker.findViewById(IdRes.BACKGROUND_LAYOUT).getBackground());
		picker.findViewById(IdRes.SORT_NUMBER_BUTTON).performClick();
		// Number sort puts 9 before 10, so numbers compare as values: as text, 10 would come
		// first. The non-numeric x goes last.
		assertEquals(List.of("Book: Found 3 songs", "gamma", "alpha", "Beta"), shown(picker));
		picker.findViewById(IdRes.SORT_ALPHA_BUTTON).performClick();
		// Title sort ignores case, giving alpha, Beta, gamma. Plain code-point order would put
		// Beta first.
		assertEquals(List.of("Book: Found 3 songs", "alpha", "Beta", "gamma"), shown(picker));
	}

	@Test
	public void specialSearchPopup()
	{
		SongPickerActivity picker = openBook(2);
		picker.findViewById(IdRes.SPECIAL_SEARCH_BUTTON).performClick();
		// The special search runs in a PopupWindow. Its views are looked up inside its content
		// view, not in the activity.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TextView term = popup.findViewById(IdRes.searchEditText);
		TextView status = popup.findViewById(IdRes.searchStatus);
		View search = popup.findViewById(IdRes.searchButton);
		search.performClick();
		// An empty term only sets the status text and shows no toast.
		assertEquals("Type a word to search.", status.getText().toString());
		assertEquals(0, ShadowToast.shownToastCount());

		term.setText("an");
		search.performClick();
		// Results open a new picker. picker() builds it from the next started intent and waits for
		// its list.
		assertEquals(List.of("Book: Found 2 songs", "Blessed Assurance", "Flour and Oil"), shown(picker(shadowOf(picker).getNextStartedActivity())));

		term.setText("Zarephath");
		search.performClick();
		assertEquals("No songs found.", ShadowToast.getTextOfLatestToast());
		// No matches is reported twice: as a toast and as the error on the status view.
		assertEquals("No songs found.", status.getError().toString());

		// switched on, the search reads the song pages too (this one encrypted)
		popup.findViewById(IdRes.searchSwitch).performClick();
		// With the switch on, the same Zarephath term that found nothing now finds one song.
		search.performClick();
		assertEquals(List.of("Book: Found 1 songs", "Flour and Oil"), shown(picker(shadowOf(picker).getNextStartedActivity())));
	}

	@Test
	public void aboutButtonOpensAboutAndBothActivitiesIndexTheirTitles()
	{
		SongPickerActivity picker = openBook(2);
		// getIndexed keeps everything indexed so far, and its last entry is the newest.
		var indexed = FirebaseAppIndex.getInstance(picker).getIndexed();
		assertEquals("Praise Songs", indexed.get(indexed.size() - 1).getName());

		picker.findViewById(IdRes.ABOUT_BUTTON).performClick();
		Intent about = shadowOf(picker).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		TextView version = Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(R.id.aboutVersion);
		assertEquals("Version 1.0 (1)", version.getText().toString());

		// Tapping row 0 and setting up the viewer makes the viewer index that song's title. It
		// becomes the newest entry.
		songs(picker).performItemClick(null, 0, 0);
		Robolectric.buildActivity(SongViewerActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
		assertEquals("Blessed Assurance", indexed.get(indexed.size() - 1).getName());
	}
}
