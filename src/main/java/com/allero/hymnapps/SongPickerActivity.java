/*
 * Android screen that lists songs and opens the chosen one in SongViewerActivity. onCreate picks
 * the list source from the launching intent: a book item, a list of '~' separated result lines, or
 * a ready "songList" extra. When none of these gives songs, configureActivityAsync loads them on a
 * worker thread (favorites, an assets folder or a server list file) and posts the adapter setup
 * back through uiHandler. The songList field is shared by the list adapter, the autocomplete box,
 * SearchTask and the music and sheet downloads. SearchTask turns matching items into '~' lines
 * that parseSongLine reads back, and pendingPurchaseAction remembers which download to start once
 * a license purchase succeeds.
 */
package com.allero.hymnapps;

import songs.FavoriteList;
import songbook.PraiseItem;
import songbook.SongSearcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdProduct;
import shared.Cipher;
import app.ads.SpecialSearch;
import app.ads.WpUtil;
import app.util.EzDownloadManager;
import app.util.NetUtils;
import app.util.StorageSpaceChecker;

import com.allero.billing.Utils.BillingHelper;
import com.allero.billing.Utils.InAppBillingActivity;
import com.allero.billing.Utils.CatalogEntry;

import it.sephiroth.android.library.tooltip.b_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import app.res.AppResources;
import ui.BackgroundImages;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;
import ui.SongListAdapter;
import ui.SortAlpha;
import ui.SortNumber;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

/**
 * Lists the songs of a song book, the favorites or a search result
 * and opens the selected song in the song viewer.
 */
public class SongPickerActivity extends AppCompatActivity
{

	/**
	 * Raw list of PraiseItem objects. Every loader replaces it as a whole, and it stays null until
	 * onCreate or a loader assigns it.
	 */
	ArrayList songList;
	/**
	 * Built over songList. The sort buttons reorder its getSongs list in place and then notify it.
	 */
	SongListAdapter songAdapter;
	private ListView songListView;
	String headerTitle;
	TextView headerText;
	ImageButton sortNumberButton;
	ImageButton sortAlphaButton;
	ImageButton backButton;
	ImageButton downloadMusicButton;
	ImageButton aboutButton;
	Toast toast;

	String favoritesFileName;
	AutoCompleteTextView searchTextView;
	/**
	 * Bound to the main looper in onCreate. Worker threads and download callbacks post their UI
	 * changes through it.
	 */
	Handler uiHandler;
	/**
	 * Shown by SearchTask.onPreExecute, then cancelled and set back to null in onSearchComplete.
	 */
	ProgressDialog progressDialog;

	/**
	 * Created by setupBilling unless WpUtil.isAmazonApp is set. It is disposed and set to null in
	 * onDestroy.
	 */
	BillingHelper billingHelper = null;
	/**
	 * Path of the opened book item, or null when the list came ready in the intent. Its value
	 * chooses the loader: "favorites" and "songs" (matched case-insensitively) have their own
	 * loaders.
	 */
	String bookName;
	/**
	 * One icon, handed to every SongListAdapter this screen builds.
	 */
	private Integer[] listItemIcons = {DrawableRes.LIST_ICON};

	final String songListFileName = "list.txt";

	/**
	 * Book item from the "praiseitem" extra. loadSongsFromServer may append "/list.txt" to its
	 * path, and the sheet download reads its zipUrl.
	 */
	PraiseItem currentItem = null;
	/**
	 * Set to this in onCreate, before anything else reads it. Anonymous listeners and worker
	 * threads use it as their Context.
	 */
	Activity activity = null;
	/**
	 * Set by search before the task starts, so onPreExecute can put the query into the progress
	 * message.
	 */
	String pendingSearchQuery = null;
	/**
	 * Taken from the "extra" intent extra. It is searched once the async load finishes, with
	 * underscores turned into spaces, and then cleared.
	 */
	String extraSearchText = null;
	/**
	 * Created on the first click of the special search button, holding the songList of that
	 * moment.
	 */
	SpecialSearch specialSearch = null;
	private b_2 tooltipStyle = b_2.h;
	/**
	 * Holds "music" or "sheets" while a purchase runs. onPurchaseSucceeded uses it to start the
	 * matching download.
	 */
	private String pendingPurchaseAction = null;
	/**
	 * Recomputed by checkMusicAvailable each time it runs. When true, the about button starts the
	 * sheet license check instead of opening AboutActivity.
	 */
	boolean hasMusicSheets = false;


	/**
	 * Opens the item without an extra. Failures are logged here, and openSongWithExtra also
	 * catches its own.
	 */
	private void openSong(PraiseItem selected)
	{
		try
		{
			openSongWithExtra(selected, null);
		}
		catch (Exception e)
		{
			Log.d("SongPickerActivity", "activateSongReader() exception during attempt to activate: " + e.toString());
		}
	}

	/**
	 * Passes the whole songList and a start index so the viewer knows the list the song sits in.
	 * Request code 0, like the other openers.
	 */
	private void openSongAtIndex(PraiseItem selected, int index)
	{
		try
		{
			Intent intent = new Intent(this, SongViewerActivity.class);
			intent.putExtra("SongBook", selected);
			intent.putExtra("activebook", bookName);
			intent.putExtra("SongList", songList);
			intent.putExtra("SongIndex", index);

			startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			Log.d("activateSongReader", "exception during attempt to activate: " + e.toString());
		}
	}

	/**
	 * Sends the item under "SongBook" and the current book name. When the music score resource
	 * reads "true", the item is flagged and its first sheet image path is derived.
	 */
	private void openSongWithExtra(PraiseItem selected, String extra)
	{
		try
		{
			Intent intent = new Intent(this, SongViewerActivity.class);
			intent.putExtra("SongBook",selected);
			intent.putExtra("activebook", bookName);

			if (extra != null)
			{
				intent.putExtra("extra", extra);
			}

			if (activity.getString(AppResources.MUSIC_SCORE_ENABLED).equalsIgnoreCase("true"))
			{
				intent.putExtra("isMusicScore", true);
				String pdf_file = selected.pdfFile;
				// the first page image of the sheet lies beside the pdf in "pdf_images"
				if (pdf_file != null && pdf_file.length() > 1)
				{
					// For example, "x/pdfs/a.pdf" becomes "x/pdf_images/a_001.jpg". Only a pdfFile
					// longer than one character is rewritten.
					selected.sheetImage = selected.pdfFile.replace("pdfs","pdf_images").replace(".pdf","_001.jpg");

				}
			}

			// onActivityResult ignores the request code; it only looks at the book name and the
			// returned action.
			startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			Log.d("activateSongReader", "exception during attempt to activate: " + e.toString());
		}
	}

	/**
	 *
	 * Called when the Activity becomes visible.
	 *
	 */
	@Override
	public void onStart()
	{
		// Indexes the current book's title in Firebase App Indexing, or the default title resource
		// when no item or title is set.
		super.onStart();

		String indexTitle = null;
		PraiseItem item = currentItem;

		if (item != null && item.title != null)
		{
			indexTitle = item.title;
		}
		else
		{
			indexTitle = getString(AppResources.DEFAULT_TITLE);
		}
		// Any indexing failure is swallowed, so it never stops the screen from starting.
		try{
			indexSongForSearch(indexTitle);
		}catch(Exception e){

		}

	}

	/**
	 *
	 * Called when the Activity is no longer visible .
	 *
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		Log.d("debug", "onStop()");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Only the favorites list reacts to a result. A null bookName or any other book returns
		// right away.
		super.onActivityResult(requestCode, resultCode, data);

		if (bookName == null )
		{
			return;
		}

		try
		{
			if (bookName.equalsIgnoreCase("favorites") && data != null)
			{
				String action = data.getAction();
				// The viewer reports "add" or "remove" as the intent action. Either one reloads
				// the list, so the favorites shown match the stored file.
				if (action != null && (action.equalsIgnoreCase("add") || action.equalsIgnoreCase("remove")))
				{
					try
					{
						configureActivityAsync();
					}
					catch (Exception e)
					{
						Log.d("onActivityResult", e.toString());
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.d("onActivityResult", e.toString());
		}
	}

	private void openSongFromLine(String songLine)
	{
		// songLine must hold at least six '~' fields, and songList must be non-null for the loop
		// below.
		PraiseItem selected = parseSongLine(songLine);
		// A result line carries no url (nor pdf file), so a server song is opened as listed.
		for (Object listed : songList)
		{
			if (selected.path.equals(((PraiseItem) listed).path))
			{
				selected = (PraiseItem) listed;
			}
		}
		openSong(selected);
	}

	/**
	 * Builds a song item from a '~' separated line.
	 */
	private PraiseItem parseSongLine(String songLine)
	{
		PraiseItem selected = new PraiseItem();
		// For example, "p~T~12~xml~c~s" gives path "p", title "T", number "12", listType "xml",
		// category "c" and section "s". Fewer than six fields throws
		// ArrayIndexOutOfBoundsException.
		String[] info = songLine.split("~");
		selected.path = info[0];
		selected.title = info[1];
		selected.number = info[2];
		selected.listType = info[3];
		selected.category = info[4];
		selected.section = info[5];
		// The optional fields are read by position, matching the order in which SearchTask writes
		// them.
		if(info.length > 6)
			selected.extraInfo=info[6];
		if(info.length > 7)
			selected.musicFile = info[7];
		if(info.length > 8) {
			try {
				// A non-numeric ninth field is logged, and songId keeps its default value.
				selected.songId = Integer.parseInt(info[8]);
			} catch(Exception e) {
				Log.d("convertToPraiseItem",e.toString());
			}
		}
		return selected;
	}

	/**
	 * To download Music for given SongBook
	 *
	 */
	private void downloadMusic()
	{
		ArrayList list = null;
		// Collects each musicFile longer than one character. If none is found, a toast is shown
		// and no download starts.
		if (songList == null) return;

		list = new ArrayList(songList.size());
		Iterator it = songList.iterator();
		while (it.hasNext())
		{
			PraiseItem item = (PraiseItem)it.next();
			if (item.musicFile != null && item.musicFile.length() > 1)
			{
				list.add(item.musicFile);
			}
		}

		if (list.isEmpty())
		{
			Toast.makeText(this, getString(AppResources.NO_MUSIC_FILES), Toast.LENGTH_SHORT).show();
			return;
		}

		// Downloads go under the "music" name, which is the same folder onCreate makes sure
		// exists.
		EzDownloadManager downloader = new EzDownloadManager(this, "music", list);
		downloader.showNotification(true,activity.getString(AppResources.DOWNLOAD_TITLE));
		downloader.setListener(new EzDownloadManager.Listener() {
			@Override public void onDownloadStarted(String toUrl) {
				// Posting through uiHandler keeps the toast and the alert on the main thread,
				// whichever thread the downloader calls back on.
				uiHandler.post(new Runnable() {
					@Override public void run(){
						Toast.makeText(activity, activity.getString(AppResources.DOWNLOAD_STARTED), Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override public void onError(String fromUrl, String errorText) {
				uiHandler.post(new Runnable() {
					@Override public void run() {
						NetUtils.showAlert(activity.getString(AppResources.DOWNLOAD_ERROR)+"\n"+errorText,activity);
					}
				});
			}
		});

		downloader.start();
	}

	private void showTutorial(boolean overrideTutorial)
	{

		// Without the override, a stored true "SongPickerActivity-tutorial" setting skips the
		// tutorial. The same key is handed to WpUtil.showTipSequence.
		if (! overrideTutorial)
		{
			if (NetUtils.getBooleanSetting(activity,"SongPickerActivity-tutorial",false))
			{
				Log.d("SongPickerActivity","initiateTutorial() user completed tutorial do not show again.");
				return;
			}
		}

		// Waits about one second on its own thread, then builds and shows the tips on the main
		// thread.
		Thread tutorialThread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1001);
				} catch (InterruptedException ie) {
					Log.d("SongPickerActivity","TreadInterrupted Exception " + ie);
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {

						// Also refreshes hasMusicSheets and the button visibility, so the checks
						// below match the current list.
						boolean downloadButtonVisible = checkMusicAvailable();

						// Maps a view id to the tip text shown on that view. The special search
						// tip is always added; the about and download tips only when they apply.
						HashMap<Integer,String> map = new HashMap();

						if (hasMusicSheets) {
							map.put(IdRes.ABOUT_BUTTON, activity.getString(AppResources.TUTORIAL_ABOUT_TEXT));
						}
						if (downloadButtonVisible) {

							map.put(IdRes.DOWNLOAD_MUSIC_BUTTON, activity.getString(AppResources.TUTORIAL_DOWNLOAD_TEXT));
						}
						map.put(IdRes.SPECIAL_SEARCH_BUTTON, activity.getString(AppResources.TUTORIAL_LIST_TEXT));


						Log.d("SongPickerActivity", "Calling WpUtil.ShowTipTargetSequence(ctx,map)");

						try {
							WpUtil.showTipSequence(activity, map, "SongPickerActivity-tutorial");

						} catch (Exception e) {
							Log.d("SongPickerActivity", "WpUtil.ShowTipTargetSequence(ctx,map) failed " + e.toString());
						}
					}
				});
			}
		});
		tutorialThread.start();
	}

	private void indexSongForSearch(String title)
	{
		String type = getString(AppResources.FIREBASE_INDEX_TYPE);
		String section = getString(AppResources.FIREBASE_INDEX_TITLE);

		Log.d("SongPickerActivity", "Attempting to Firebase Index: " + title);

		// Builds an Indexable named after the title, with type and section taken from resources,
		// and hands it to the app index.
		FirebaseAppIndex.getInstance(this).update((new Indexable.Builder().setName(title)).setType(type).setSection(section).build());

	}

	void configureActivityAsync()
	{
		// Sets the header at once on the calling thread; onCreate and onActivityResult both call
		// it from the UI thread. Loading then runs on a new thread.
		if (bookName == null) return;

		headerText.setText(" "+activity.getString(AppResources.SONG_COUNT_LABEL)+" "+headerTitle);
		Runnable task =  new Runnable() {
			@Override
			public void run() {

				// Loader order: favorites, the "songs" assets folder, a folder-type item, and
				// otherwise the server list file. Each loader assigns songList.
				if (bookName.equalsIgnoreCase("favorites"))
				{
					loadFavorites();
				}
				else if (bookName.equalsIgnoreCase("songs"))
				{
					loadContemporarySongs();
				}
				else if (currentItem != null && currentItem.listType != null && currentItem.listType.equalsIgnoreCase("folder"))
				{
					Log.d("configureActivityAsync", "Here to process folder based...");
					loadSongsFromFolder(bookName, ".txt","Perfect mix","txt");
				}
				else
				{
					loadSongsFromServer();
				}

				// songList is still null here when no loader assigned it; then only a log line is
				// written.
				if (songList != null)
				{
					if (searchTextView != null)
					{
						uiHandler.post(new Runnable() {
							@Override
							public void run()
							{
								ArrayAdapter songTitleAdapter = new ArrayAdapter(SongPickerActivity.this,
										android.R.layout.simple_dropdown_item_1line, songList);
								if (!NetUtils.getBooleanSetting(activity, "disableAutoCompleSearch", false))
								{
									searchTextView.setAdapter(songTitleAdapter);
								}
							}
						});
					}

					// The launching extras are read on the worker thread, before the UI work is
					// posted.
					Bundle bun = activity.getIntent().getExtras();

					uiHandler.post(new Runnable() {
						@Override
						public void run()
						{
							// A new adapter wraps the freshly loaded list, which replaces any
							// earlier one.
							songAdapter = new SongListAdapter(activity, listItemIcons, songList);

							if (songListView == null)
							{
								songListView = findViewById(IdRes.SONG_LIST);
							}
							songListView.setAdapter(songAdapter);
							songListView.setOnItemClickListener(listItemClickListener);

							try
							{
								// The tutorial is only considered when some song has a .mid or
								// .mp3 file.
								if (checkMusicAvailable())
								{
									showTutorialIfNeeded();
								}
							} catch (Exception e) {
								Log.d("SongPickerActivity",e.toString());
							}
							// A pending extra search comes before the "song" extra. It is cleared
							// afterwards, so a later favorites reload does not repeat it. For
							// example, "amazing_grace" is searched as "amazing grace".
							if (extraSearchText != null)
							{

								try
								{
									String searchParam = extraSearchText.replaceAll("_"," ");
									Log.d("AppIndexing","Abut to call search with: "+searchParam);
									search(searchParam);
									extraSearchText = null;
								}catch (Exception e)
								{
									Log.d("SongPickerActivity","searching for Extra failed "+ e.toString());
								}
							}
							else if (bun != null && bun.containsKey("song") )
							{
								Log.d("SongPickerActivity","Activating SongViewer from existing song...");
								PraiseItem selected = (PraiseItem)bun.get("song");
								openSongAtIndex(selected,0 );
							}
						}
					});

				}

				else
				{
					Log.d("ListIsNull", "List should not be null, post a msg");
				}
			}
		};
		new Thread(task).start();

	}

	void loadContemporarySongs()
	{
		try
		{
			PraiseItem songBook = null;
			// Lists the assets folder named by bookName. An empty folder leaves songList
			// unchanged.
			String[] files = getAssets().list(bookName);
			if (files.length > 0)
			{
				String [] file_list = files;
				int songCount = 0;
				songList = new ArrayList();
				for (int i = 0, len = file_list.length; i < len; i++)
				{
					String fileName = file_list[i];
					songBook = new PraiseItem();
					songBook.path = bookName+"/"+fileName;
					// The title is the file name up to ".xml", so "Hymn.xml" gives "Hymn". The
					// number is the position in the listing, starting at "0".
					songBook.title = fileName.substring(0,fileName.indexOf(".xml"));
					songBook.section = "Contemporary Songs";
					songBook.listType = "xml";
					songBook.number = Integer.toString(songCount);
					songList.add(songBook);
					songCount++;
				}
				Log.d("SongPickerActivity", "Song count: "+ (songCount));
			}
		}catch (IOException ie)
		{
			Log.d("SongPickerActivity","initializeContemporarySongsList() Exception "+ ie.toString());
		}
	}

	void loadFavorites()
	{

		// FavoriteList reads the favorites file named by the resource and passes each stored line
		// through this codec.
		final Cipher cipher  = new Cipher("CIPHER_PASSWORD_PLACEHOLDER");
		FavoriteList favStore = null;
		Context ctx = activity;
		String fileName = ctx.getString(AppResources.FAVORITES_FILE);
		FavoriteList.LineCodec encrypter = new FavoriteList.LineCodec()
		{
			@Override
			public String decryptLine(String encodedLine)
			{
				String line = null;
				if (encodedLine != null)
				{
					Log.d("SongPickerActivity","Decrypting fav line: "+encodedLine);
					line = cipher.decrypt(encodedLine);
				}
				return line;
			}

			@Override
			public String encryptLine(String line)
			{
				String encodedLine = null;
				if (line != null)
				{
					Log.d("SongPickerActivity","Encrypting fav line: "+line);
					// The line is trimmed before encryption, so stored lines carry no surrounding
					// whitespace.
					encodedLine = cipher.encrypt(line.trim().getBytes());
				}
				return encodedLine;
			}
		};

		favStore = new FavoriteList(ctx, fileName, encrypter);
		favStore.load();
		// Replaces songList with the decoded favorites. This runs on the worker thread started by
		// configureActivityAsync.
		songList = favStore.getItems();

	}
/**
 * Loads the song files of an assets folder
 *
 */
void loadSongsFromFolder(String fldName, String extension, String sectionTitle, String listImgType)
{
	PraiseItem songBook = null;
	try
	{
		// Unlike loadContemporarySongs, each file is wrapped on its own. A name without the
		// extension makes substring throw, and that file is logged and skipped, so songCount only
		// counts the songs added.
		String[] files = getAssets().list(fldName);
		if (files.length > 0)
		{
			String [] file_list = files;
			int songCount = 0;
			songList = new ArrayList();
			for (int i = 0, len = file_list.length; i < len; i++)
			{
				try{
					String fileName = file_list[i];
					songBook = new PraiseItem();
					songBook.path = fldName+"/"+fileName;
					// For example, "Song.txt" with extension ".txt" gives the title "Song".
					songBook.title = fileName.substring(0,fileName.indexOf(extension));
					songBook.section = sectionTitle;
					songBook.listType = listImgType;
					songBook.number = Integer.toString(songCount);
					songList.add(songBook);
					songCount++;
				}catch (Exception ie)
				{
					Log.d("SongPickerActivity", "initializeSongFromFolder() Exception: " + ie.toString());
				}
			}
			Log.d("SongPickerActivity", "initializeSongFromFolder() Song count: "+ (songCount));
		}
	}catch (IOException ie)
	{
		Log.d("SongPickerActivity", "initializeSongFromFolder() ioexception " + ie);
	}
}

	/**
	 *
	 * Loads the song list of the current book from its list file on the server.
	 *
	 */
	void loadSongsFromServer()
	{

		// Primary and secondary URLs both use the "PrimaryBaseUrl" setting. The PDF URL setting
		// falls back to that same base URL.
		SongSearcher searcher = new SongSearcher(this);
		String baseUrl = NetUtils.getStringSetting(activity,"PrimaryBaseUrl","https://apps.songbook.example");
		searcher.setPrimaryUrl(baseUrl);
		searcher.setSecondaryUrl(baseUrl);
		searcher.setPdfUrl(NetUtils.getStringSetting(activity,"PDFBaseURL",baseUrl));
		// The suffix is appended only once, so a later reload of the same item does not double it.
		// For example, "books/abc" becomes "books/abc/list.txt". currentItem must be non-null
		// here.
		if (! currentItem.path.endsWith("/list.txt"))
		{
			currentItem.path += "/list.txt";
		}
		songList = searcher.loadSongList(currentItem);
	}

	void setLayoutVisibility(int visibilty)
	{
		// The bottom bar may be missing from the layout, so the view is null-checked first.
		View bottomLayout = findViewById(IdRes.BOTTOM_BAR);

		if (bottomLayout != null)
		{
			bottomLayout.setVisibility(visibilty);
		}
	}

	void showSearchResults(final String results[], String queryString)
	{
		// Each result is a '~' line, and the dialog shows field 1, the title. A clicked index maps
		// back to the same full line.
		int len = results.length;
		final String titleList[] = new String[len];
		for (int i = 0; i < len; i++)
		{
			String searchResult = results[i];
			String[] tokens = searchResult.split("~");
			titleList[i] = tokens[1];
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		// The title is the results label, the count, then the suffix resource.
		builder.setTitle(activity.getString(AppResources.SEARCH_RESULTS)+" "+len+" "+activity.getString(AppResources.SEARCH_RESULTS_SUFFIX));
		builder.setItems(titleList, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				openSongFromLine(results[which]);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

private void sortByAlpha()
{
	// A null list shows a toast. An empty adapter, or none at all, does nothing.
	if (songList == null)
	{
		toast = Toast.makeText(this, activity.getString(AppResources.NO_SONGS), Toast.LENGTH_LONG);
		toast.show();
		return;
	}

	if (songAdapter == null || songAdapter.getSongs().size() < 1)
	{
		return;
	}

	try
	{
		// Sorts the adapter's own list in place. listItemClickListener reads positions from that
		// adapter, so clicks follow the sorted order.
		Collections.sort(songAdapter.getSongs(), new SortAlpha());
		songAdapter.notifyDataSetChanged();
	}
	catch(Exception e)
	{
		Log.d("processSortByAlpha", "Error is sorting", e);
	}
}

	/**
	 * Sort song by number
	 */

private void sortByNumber()
{

	// Same guards as sortByAlpha, but the list is ordered with SortNumber.
	if (songList == null)
	{
		toast = Toast.makeText(this, activity.getString(AppResources.NO_SONGS), Toast.LENGTH_LONG);
		toast.show();
		return;
	}

	if (songAdapter == null || songAdapter.getSongs().size() < 1)
	{
		return;
	}

	try
	{
		Collections.sort(songAdapter.getSongs(), new SortNumber());
		songAdapter.notifyDataSetChanged();
	}
	catch(Exception e)
	{
		Log.d("processSortByNum", "Error is sorting", e);
	}
}

	/**
	 * Searches the song list for some terms
	 */
	private void search(String terms)
	{
		// The query is stored first, because execute runs onPreExecute on this thread before
		// returning, and onPreExecute reads it.
		pendingSearchQuery = terms;
		new SearchTask().execute(terms);
	}

	/**
	 * Sets a random background image from the background array
	 *
	 */
	private void setRandomBackground()
	{
		try
		{
			LinearLayout	mainLayout  = findViewById(IdRes.BACKGROUND_LAYOUT);
			if (mainLayout != null)
			{
				String logMsg = null;
				Resources res = getResources();
				// Picks one entry of the background typed array uniformly. With five images, the
				// index is 0 to 4.
				TypedArray imgs = res.obtainTypedArray(BackgroundImages.BACKGROUNDS);
				int length = imgs.length();
				logMsg = "setSpecialBackground() number of BG image found in array: " + length;
				Log.d("SongPickerActivity",logMsg);
				Random r = new Random();
				// nextInt throws on an empty array. The catch below logs it and leaves the
				// background unchanged.
				int randomIndex = r.nextInt(length);
				logMsg = "setSpecialBackground() Random index: " + randomIndex;
				Log.d("SongPickerActivity",logMsg);
				if (randomIndex < length)
				{
					 mainLayout.setBackgroundResource(imgs.getResourceId(randomIndex, 0));
				}
			}
		}
		catch (Exception e)
		{
			Log.d("SongPickerActivity", "setSpecialBackground() failed "+ e.toString());
		}

	}
	private void setupBilling()
	{
		Log.d("SongPickerActivity", "setupInAppBilling() for music license.");
		// Reuses an existing helper, then attaches the listener and initializes it.
		if (billingHelper == null)
		{
			billingHelper = new BillingHelper(this);
		}

		billingHelper.setListener(new BillingHelper.Listener() {
			@Override
			public void onPurchaseSucceeded(CatalogEntry result) {
				if (result != null ) {
					// The music SKU or the subscription SKU sets WpUtil.musicLicensed. It starts
					// the music download only if "music" was pending, and clears it first.
					if (result.sku == BillingHelper.musicSku
							|| result.sku == BillingHelper.SUBSCRIPTION_SKU) {
						WpUtil.musicLicensed = true;
						Log.d("SongPickerActivity", "purchaseSucceeded Music License will be enabled: " + result.sku);
						if (pendingPurchaseAction != null && pendingPurchaseAction.equalsIgnoreCase("music")) {
							pendingPurchaseAction = null;
							downloadMusic();
						}
					} else if (result.sku.equalsIgnoreCase(activity.getString(AppResources.SHEET_SKU))) {
						if (pendingPurchaseAction != null && pendingPurchaseAction.equalsIgnoreCase("sheets")) {
							downloadMusicSheets();
							pendingPurchaseAction = null;
						}
					}
				}
			}

			@Override
			public void onPurchaseFailed(String sku, int errorCode) {

			}
		});
		billingHelper.initialize();
	}

	private void purchaseMusicLicense()
	{
		// Only acts when WpUtil.isAmazonApp is set. It launches InAppBillingActivity, which is
		// told to store "validMusicLicense" as true; checkMusicLicense reads that setting.
		if (WpUtil.isAmazonApp)
		{
			AdProduct product =  new AdProduct(getString(AppResources.MUSIC_CATALOG_NAME), AppResources.MUSIC_SKU_ID, AdProduct.AdProductType.MANAGED);
			Intent msgIntent = new Intent(activity, InAppBillingActivity.class);
			msgIntent.putExtra("Catalog", product);
			msgIntent.putExtra("settingKey","validMusicLicense");
			msgIntent.putExtra("settingValue", true);
			startActivity(msgIntent);

		}
	}

	private void purchaseSheetLicense(String sheetSku)
	{
		// Marks "sheets" as pending before the purchase starts, so onPurchaseSucceeded can start
		// the download.
		pendingPurchaseAction = "sheets";
		WpUtil.initiateGenericFeaturePurchase(this, sheetSku, billingHelper);
	}

	private boolean checkMusicAvailable()
	{
		boolean foundMusic = false;
		// Reset first, so it ends false whenever the button or the list is missing or the list is
		// empty.
		hasMusicSheets = false;
		if (downloadMusicButton != null && songList != null && !songList.isEmpty())
		{

			Iterator it = songList.iterator();
			while (it.hasNext())
			{
				PraiseItem item = (PraiseItem)it.next();

				if (item.musicFile != null)
				{
					// The music extension check ignores case. The sheet check below is
					// case-sensitive and accepts a pdfFile ending in ".pdf" or "jpg".
					if (item.musicFile.toLowerCase().endsWith(".mid") || item.musicFile.toLowerCase().endsWith(".mp3"))
					{
						foundMusic = true;
						break;
					}
				}
			}

			it = songList.iterator();
			while (it.hasNext())
			{
				PraiseItem item = (PraiseItem)it.next();

				if (item.pdfFile != null &&
						(item.pdfFile.endsWith(".pdf") || item.pdfFile.endsWith("jpg")))
				{
					hasMusicSheets = true;
					break;
				}
			}
		}

		// Returns true only when the download button exists and some song has a .mid or .mp3 file.
		// It also shows or hides that button.
		if (downloadMusicButton != null)
		{
			if (! foundMusic)
			{
				downloadMusicButton.setVisibility(View.GONE);
			}
			else
			{
				downloadMusicButton.setVisibility(View.VISIBLE);
			}

			// When sheets exist, the about button gets the download icon and is hidden.
			if (hasMusicSheets)
			{
				aboutButton.setImageResource(DrawableRes.DOWNLOAD_ICON);
				Log.d("SongPickerActivity", "Hiding button that was set to download MusicSheets");
				aboutButton.setVisibility(View.GONE);
			}

			return foundMusic;
		}
		else
		{
			return false;
		}

	}

	private void checkMusicLicense()
	{
		// A license is needed when the resource reads "true" and neither the "validMusicLicense"
		// nor the "MusicSubscription" setting is true. Answering yes marks "music" as pending
		// before the purchase starts.
		if (getString(AppResources.MUSIC_LICENSE_REQUIRED).equalsIgnoreCase("true") &&
				!NetUtils.getBooleanSetting(this,"validMusicLicense", false) &&
				!NetUtils.getBooleanSetting(this,"MusicSubscription",false))
		{
			DialogInterface.OnClickListener buyListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					pendingPurchaseAction = "music";
					if (WpUtil.isAmazonApp)
					{
						purchaseMusicLicense();
					}
					else
					{
						WpUtil.initiateMusicLicensePurchase(activity, BillingHelper.musicSku,billingHelper);
					}
				}
			};

			NetUtils.showYesNoAlert(getString(AppResources.MUSIC_LICENSE_MESSAGE), this, buyListener);
		}
		else
		{
			// With a license, the download is offered only when external storage is writable;
			// otherwise an alert explains it is unavailable.
			if (NetUtils.isExternalStorageWritable(activity))
			{
				NetUtils.showYesNoAlert(activity.getString(AppResources.DOWNLOAD_MUSIC_PROMPT), activity, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Log.d("SongPickerActivity", "YES Selected to download Music");
						downloadMusic();
					}
				});

			}
			else {
				NetUtils.showAlert(activity.getString(AppResources.STORAGE_UNAVAILABLE),activity);
			}
		}
	}

	private void checkSheetLicense()
	{
		Log.d("SongPickerActivity","checkForSheetLicense() ");

		final String sku = activity.getString(AppResources.SHEET_SKU);
		// A sheet SKU resource of "none" turns off the sheet feature without any prompt.
		if (sku.equalsIgnoreCase("none"))
		{
			Log.d("SongPickerActivity","Music Sheet SKU is NONE, so NO Prompt");
			return;
		}

		// Devices with an API level above P get an unsupported alert and go no further.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
		{
			NetUtils.showAlert(activity.getString(AppResources.SHEETS_UNSUPPORTED),activity);
			return;
		}

		// The license flag key is the SKU plus "-license", so SKU "abc" reads the setting
		// "abc-license".
		if (NetUtils.getBooleanSetting(activity, sku+"-license",false))
		{
			Log.d("SongPickerActivity", "checkForSheetLicense() sheetlicense is found, initialing sheet download");
			downloadMusicSheets();
		}
		else
		{
			Log.d("SongPickerActivity", "checkForSheetLicense() sheetlicense is NOT found.");
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					purchaseSheetLicense(sku);

				}
			};

			NetUtils.showYesNoAlert(getString(AppResources.SHEET_LICENSE_PROMPT), this, listener);
		}

	}

	private void downloadMusicSheets()
	{
		final File sheetFolder;
		final WpUtil util = new WpUtil(activity,uiHandler);
		boolean storageAvailable = false;
		final StorageSpaceChecker spaceChecker = new StorageSpaceChecker(activity, uiHandler);

		if (NetUtils.isExternalStorageWritable(activity))
		{
			// Uses the external "sheetFld" folder when external storage is writable, and otherwise
			// a private app folder. Each requires 400 MiB (419,430,400 bytes) free.
			sheetFolder = NetUtils.getExternalFile(activity,"sheetFld");
			storageAvailable = spaceChecker.hasSpaceExternal(400*1024*1024);
		}
		else
		{
			sheetFolder = activity.getDir("sheetFld", Context.MODE_PRIVATE);
			storageAvailable = spaceChecker.hasSpaceInternal(400*1024*1024);
		}

		Log.d("SongPickerActivity", "Creating folder: " + sheetFolder);
		// The folder is created before the space check, so it exists even when the download is
		// refused.
		sheetFolder.mkdir();

		if (!storageAvailable)
		{
			Log.d("SongPickerActivity",
					"checkAndDownloadSheets() Your device does Not have enough space for download existing");

			NetUtils.showAlert(activity.getString(AppResources.NOT_ENOUGH_SPACE),activity);

			return;
		}

		// The "###" in the prompt is replaced by the same 400 MB figure used in the space check.
		NetUtils.showYesNoAlert(activity.getString(AppResources.SHEET_DOWNLOAD_PROMPT).replace("###", String.valueOf(400)), activity, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Log.d("SongPickerActivity", "Yes to download Music Sheets selected");
				ArrayList list = new ArrayList();
				String zipUrl = currentItem.zipUrl;
				// A book item with a zipUrl longer than two characters is queued as a whole.
				// Otherwise each song whose sheetImage ends in .jpg or .png is queued.
				if (zipUrl != null && zipUrl.length() > 2)
				{
					list.add(currentItem);
				}
				else
				{
					Log.d("SongPickerActivity", "zipUrl is null, so let check each PraiseItem for jpg or png list size: " + songList.size());
					Iterator iter = songList.iterator();
					PraiseItem item = null;

					while (iter.hasNext())
					{
						item = (PraiseItem)iter.next();
						if (item.sheetImage != null && (item.sheetImage.endsWith(".jpg") || item.sheetImage.endsWith(".png")))
						{
							list.add(item);
						}
					}

				}
				Log.d("SongPickerActivity", "Calling checkAndDownloadSheets() with " + list.size() + " items");

				util.checkAndDownloadSheets(sheetFolder,list,true);

			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle bun)
	{
		super.onRestoreInstanceState(bun);
	}
	/**
	 * Called when the activity is first created.
	 * Sets up the song list, the search box and the buttons.
	 * @param savedInstanceState
	 *
	 */
	  @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		  super.onCreate(savedInstanceState);
		  setContentView(LayoutIds.SONG_PICKER);
		  // Created before any worker thread starts, because they all post through it.
		  uiHandler = new Handler(Looper.getMainLooper());
		  activity = this;

		  try {
			  WpUtil.adjustTopMargin(findViewById(IdRes.MAIN_LAYOUT), 50, this);
			  WpUtil.adjustBottomMargin(findViewById(IdRes.MAIN_LAYOUT), 42, this);
		  } catch (Exception e)
		  {
			  Log.d("SongPickerActivity","Error changing Layout margin "+ e.toString());
		  }

		  try {

			  // Only non-Amazon builds set up BillingHelper; the Amazon path buys through
			  // InAppBillingActivity.
			  if(WpUtil.isAmazonApp)
			  {

			  }else{				  setupBilling();
			  }

		  }catch (Exception e)
		  {
			  Log.d("SongPickerActivity","Error setupInAppBilling() "+ e.toString());
		  }

		  Intent intent = getIntent();

		  // Sources are checked in order: "praiseitem", then "SearchResult", then "songList". The
		  // "extra" search text is read in every case.
		  PraiseItem openThis = (PraiseItem) intent.getSerializableExtra("praiseitem");
		  if (intent.hasExtra("extra")) {
			  this.extraSearchText = intent.getStringExtra("extra");
			  Log.d("SongPickerActivity","Got Extra: "+extraSearchText);
		  }
		  if (openThis != null) {
			  currentItem = openThis;
			  // The item path becomes bookName, which later chooses the loader in
			  // configureActivityAsync.
			  bookName = openThis.path;
			  headerTitle = openThis.title;
		  } else if (intent.hasExtra("SearchResult")) {
			  ArrayList resultList = intent.getStringArrayListExtra("SearchResult");
			  if (resultList != null) {
				  headerTitle = activity.getText(AppResources.SEARCH_RESULTS) + " " + resultList.size()+" "+ activity.getText(AppResources.SONGS_SUFFIX);
				  try {
					  songList = new ArrayList();
					  // Each result line is parsed with parseSongLine. A malformed line stops the
					  // loop, and the items parsed before it stay in the list.
					  for (Iterator iterator = resultList.iterator(); iterator.hasNext(); ) {
						  String songLine = (String) iterator.next();
						  songList.add(parseSongLine(songLine));
					  }
				  Log.d("onCreate-SongPicker", "list has now: " + songList.size());
				  } catch (Exception e) {
					  Log.d("SongPicker-OnCreate", "populating search result in list: " + e.toString());
				  }
			  }
		  } else {
			  Bundle bun = intent.getExtras();

			  if (bun != null && bun.containsKey("songList")) {
				  songList = (ArrayList) bun.get("songList");
				  headerTitle = activity.getText(AppResources.SEARCH_RESULTS) + " " + songList.size()+" " + activity.getText(AppResources.SONGS_SUFFIX);
			  }
		  }

		  favoritesFileName = getResources().getString(AppResources.FAVORITES_FILE);
		  searchTextView = this.findViewById(IdRes.SEARCH_TEXT);
		  searchTextView.setOnItemClickListener(songClickListener);
		  ImageView btnSearch = this.findViewById(IdRes.SEARCH_BUTTON);
		  btnSearch.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  try {
					  String searchTerm = searchTextView.getText().toString();
					  // Needs more than two characters, so "ab" only shows a toast and "abc" is
					  // searched.
					  if (searchTerm.length() > 2) {
						  search(searchTerm);
					  } else {
						  Toast.makeText(activity, activity.getString(AppResources.SEARCH_TOO_SHORT), Toast.LENGTH_SHORT).show();
					  }
				  } catch (Exception e) {
					  Log.d("search excetion", "Exception: " + e.toString());
				  }
			  }
		  });

		  setLayoutVisibility(View.GONE);

		  // headerText must be found before configureActivityAsync, which sets its text at once.
		  headerText = findViewById(IdRes.HEADER_TEXT);

		  // Binds the buttons before the list is set up. The posted work calls
		  // checkMusicAvailable, which only acts when downloadMusicButton is set.
		  bindButtons();

		  try {
			  // A list supplied in the intent is shown straight away on the UI thread. Otherwise
			  // loading goes to configureActivityAsync.
			  if (songList != null && songList.size() > 0) {
				  headerText.setText(activity.getText(AppResources.SONG_COUNT_LABEL) + " " + headerTitle);
				  songAdapter = new SongListAdapter(this, listItemIcons, songList);

				  if (songListView == null) {
					  songListView = findViewById(IdRes.SONG_LIST);
				  }
				  songListView.setAdapter(songAdapter);
				  songListView.setOnItemClickListener(listItemClickListener);

				  if (!NetUtils.getBooleanSetting(activity, "disableAutoCompleSearch", false)) {
					  ArrayAdapter songTitleAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, songList);
					  searchTextView.setAdapter(songTitleAdapter);
				  }
			  } else {
				  configureActivityAsync();
			  }
		  } catch (Exception e) {
			  Log.d("SongPickerActivity", "Error when calling configureActivityAsync: " + e.toString());
		  }
		  final SongPickerActivity main = this;
		  try {
			  Log.d("SongPickerActivity", "Checking if External Storage available");

			  // Makes sure the "music" folder exists off the main thread, when external storage is
			  // writable.
			  Thread musicFolderThread = new Thread(new Runnable() {
				  public void run() {

					  if (NetUtils.isExternalStorageWritable(main)) {
						  NetUtils.ensureDirectory(main, "music");
						  Log.d("SongPickerActivity", "External Storage is available and writeable and folder created.");
					  } else {
						  Log.d("SongPickerActivity", "External Storage is not available or is Read-Only");
					  }
				  }
			  });
			  musicFolderThread.start();
		  } catch (Exception e) {
			  Log.d("SongPickerActivity", "Calling musicFolderThread " + e.toString());
		  }

		  if (songList != null) {
			  // A list of exactly one song opens it straight away. On first creation, a list of
			  // fewer than eight songs gets a random background when the resource enables it.
			  if (songList.size() == 1) {
				  openSong((PraiseItem) songList.get(0));
			  } else if (songList.size() < 8 && savedInstanceState == null && getString(AppResources.RANDOM_BACKGROUND_ENABLED).equalsIgnoreCase("true")) {
				  Log.d("onCreate", "savedInstanceState is null,setting new background");
				  setRandomBackground();
			  }
		  }
	  }

	 void bindButtons()
	 {
		 sortNumberButton = findViewById(IdRes.SORT_NUMBER_BUTTON);
		 sortAlphaButton= findViewById(IdRes.SORT_ALPHA_BUTTON);
		 sortAlphaButton.setOnClickListener(buttonClickListener);
		 sortNumberButton.setOnClickListener(buttonClickListener);
		 backButton = findViewById(IdRes.BACK_BUTTON);
		 backButton.setOnClickListener(buttonClickListener);
		 aboutButton = findViewById(IdRes.ABOUT_BUTTON);
		 aboutButton.setOnClickListener(buttonClickListener);
		 // The download button may be missing from the layout, so it is the only button that is
		 // null-checked.
		 downloadMusicButton = findViewById(IdRes.DOWNLOAD_MUSIC_BUTTON);
		 if (downloadMusicButton != null)
		 {
			 downloadMusicButton.setOnClickListener(buttonClickListener);
		}

		 // the special search button opens the special search tool-tip
		 ImageButton specialSearchButton = findViewById(IdRes.SPECIAL_SEARCH_BUTTON);
		 specialSearchButton.setOnClickListener(buttonClickListener);
		 ImageButton clearButton = findViewById(IdRes.CLEAR_BUTTON);
		 clearButton.setOnClickListener(buttonClickListener);
	 }
	 
	 /**
	  * Click Listener for the buttons
	  */
	 View.OnClickListener buttonClickListener = new View.OnClickListener()
	    {			
			@Override
			public void onClick(View v)
			{

				// One listener serves every button and picks the action from the clicked view's
				// id.
				int id = v.getId();
				if (id == IdRes.SORT_ALPHA_BUTTON)
				{
					sortByAlpha();
				}
				else if (id == IdRes.SORT_NUMBER_BUTTON)
				{
					sortByNumber();
				}
				else if (id == IdRes.BACK_BUTTON)
				{
					onBackPressed();
				}
				else if (id == IdRes.NO_ACTION_BUTTON)
				{

				}
				else if (id == IdRes.DOWNLOAD_MUSIC_BUTTON)
				{
					try {
						Log.d("SongPickerActivity","imgButExit clicked, calling CheckForLicenseToDownload()");
						checkMusicLicense();
					}catch (Exception e)
					{
						Log.d("SongPickerActivity",e.toString());
					}

				}
				else if (id == IdRes.ABOUT_BUTTON){
					try {
						Log.d("SongPickerActivity","imageButAbout is clicked...");

						Intent showContent;
						// While the list has music sheets, the about button starts the sheet
						// license check instead of opening AboutActivity.
						if (hasMusicSheets)
						{
							checkSheetLicense();
						}
						else
						{
							showContent = new Intent(SongPickerActivity.this, AboutActivity.class);
							SongPickerActivity.this.startActivity(showContent);
						}

					}catch (Exception e)
					{
						Log.d("SongPickerActivity", "Exception calling checkForSheetLicense() "+ e.toString());
					}
				}
				else if (id == IdRes.SPECIAL_SEARCH_BUTTON)
				{

					// Created only once, so it keeps the songList of the first click even after a
					// reload.
					if (specialSearch == null)
					{
						specialSearch = new SpecialSearch(activity);
						specialSearch.setSongList(songList);
					}

					View targetView = null;
					// No anchor view is given; the popup is placed with the two fixed points.
					specialSearch.showSearchPopup(targetView, currentItem,new Point(50,80),new Point(330,350));

				}
				else if (id == IdRes.CLEAR_BUTTON)
				{
					// This local lookup hides the searchTextView field, but it finds the same view
					// id.
					TextView searchTextView = SongPickerActivity.this.findViewById(IdRes.SEARCH_TEXT);
					if (searchTextView != null)
					{
						searchTextView.setText("");
					}
				}
			}
		};

     private AdapterView.OnItemClickListener songClickListener = new AdapterView.OnItemClickListener()
     {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id)
		{
			Log.d("onItemClick"," parent: "+parent.toString()+ " position: "+position);
			try
			{
				// The autocomplete adapter is built over songList, so each suggestion is a
				// PraiseItem.
				PraiseItem pItem = (PraiseItem)parent.getItemAtPosition(position);
				Log.d("onItemClick","Item: "+pItem.title);
				openSong(pItem);
			}catch (Exception e)
			{
				Log.d("SongPickerActivity",e.toString());
			}
			
		}
     };
   
   private void showTutorialIfNeeded()
   {
	   // Both tutorial and tooltip flags must be on before the tutorial is considered.
	   if (WpUtil.tutorialsEnabled && WpUtil.tooltipsEnabled)
	   {
		   showTutorial(false);
	   }
   }
   @Override
   protected void onPause()
   {
	   super.onPause();
   }

   @Override
   protected void onDestroy(){
	   super.onDestroy();

	   try {
	   	// The helper is disposed and the reference dropped, so nothing uses it after the screen is
	   	// gone.
	   	if (billingHelper != null ) {
				billingHelper.dispose();
				billingHelper = null;
			}
	   } catch(Exception ie) {
		   Log.d("SongPickerActivity", "onDestroy " + ie.toString());
	   }
   }
   @Override
	  protected void onResume()
	  {
		  super.onResume();
		  Log.d("SongPicker" ," on resume...");
		  try
		  {
				 Log.d("SongPicker", "Checking for external storage availability.");
					 // Shows the download button when storage is writable and the list is
					 // non-empty, and hides it when storage is not writable.
					 if (NetUtils.isExternalStorageWritable(this))
					 {
						 Log.d("SongPicker", "External Storage is available...");
						 if (downloadMusicButton != null)
						 {
							 if (songList != null && songList.size() > 0)
							 {
								 downloadMusicButton.setVisibility(View.VISIBLE);
							 }
						 }
					 } else{
						 downloadMusicButton.setVisibility(View.GONE);
						 Log.d("SongPicker", "External Storage is NOT available");
					 }
		  }catch(Exception e)
		  {
			  Log.d("SongPicker", e.toString());
		  }

	  }

	@Override
	   protected void onRestart()
	   {   super.onRestart();
	   	  Log.d("SongPicker", "on restart");

	   }

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(final AdapterView<?> parent, View view, final int position, long id)
		{
			// Reads from the list view's current adapter, so after a sort the position maps to the
			// sorted order.
			PraiseItem selected = (PraiseItem) songListView.getAdapter().getItem(position);
			openSong(selected);
		}
	};

	/**
	 * onPreExecute shows the progress dialog on the UI thread. doInBackground matches songs, and
	 * onPostExecute hands the lines to onSearchComplete.
	 */
	private class SearchTask extends AsyncTask<String, Void, ArrayList>
	{

		// Called before derived thread is started
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(
					activity,
					activity.getString(AppResources.SEARCHING_TITLE),
					activity.getString(AppResources.SEARCHING_MESSAGE)+(pendingSearchQuery != null ? " "+pendingSearchQuery : activity.getString(AppResources.SEARCHING_ALL)));
		}

		@Override
		protected ArrayList doInBackground(String... params)
		{
			// Returning null here leads to the same not-found alert as a search with no matches.
			if (songList == null || songList.isEmpty()) return null;

			String terms = params[0];
			// The terms are normalized: trim, remove line breaks, and collapse runs of whitespace.
			// For example, "  amazing\n  grace " becomes "amazing grace".
			terms = terms.trim().replaceAll("\\n", "").replaceAll("\\r", "").replaceAll("\\s{2,}", " ");
			Log.d("SongPickerActivity", "doInBackground searching: "+params);
			ArrayList list = new ArrayList();
			Iterator it = songList.iterator();
			while (it.hasNext())
			{
				PraiseItem item = (PraiseItem)it.next();
				String line = item.toString();
				// Each item is matched through its toString text, using NetUtils.isSimilarText.
				if (NetUtils.isSimilarText(line,terms))
				{
					// Rebuilds the same '~' field order that parseSongLine reads (path, title,
					// number, listType, category, section, then optional extraInfo, musicFile,
					// songId), so a result line can be turned back into an item. Optional fields
					// are positional: when extraInfo is null but musicFile is set, slot 6 is left
					// empty so that the music file stays in slot 7.
					line = item.path+"~"+item.title+"~"+item.number+"~"+item.listType+"~"+item.category+"~"+item.section;
					if (item.extraInfo != null || item.musicFile != null)
					{
						line += "~"+(item.extraInfo != null ? item.extraInfo : "");
					}

					if (item.musicFile != null)
					{
						line += "~"+item.musicFile;
					}
					// songId is appended only when it is positive.
					if (item.songId > 0)
					{
						line += "~"+item.songId;
					}
					list.add(line);

				}
			}

			// An empty result becomes null, so onSearchComplete shows the not-found alert.
			if (list.isEmpty())
			{
				list = null;
			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList result)
		{
			onSearchComplete(result);
		}

		protected void onSearchComplete(final ArrayList result)
		{
			// The dialog is dismissed and the query cleared before the result is handled.
			if (progressDialog != null)
			{
				progressDialog.cancel();
				progressDialog = null;
			}
			pendingSearchQuery = null;

			if (result == null)
			{
				NetUtils.showAlertWithTitle(activity.getString(AppResources.SEARCH_ERROR_OK), activity.getString(AppResources.SEARCH_ERROR_TITLE),activity );
			}
			else if (result.size() > 1)
			{
				String[] temp = new String[result.size()];
				result.toArray(temp);
				showSearchResults(temp, pendingSearchQuery);
			}
			else
			{


				openSongFromLine((String) result.get(0));

			}

		}
	}

}
