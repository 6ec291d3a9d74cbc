/*
 * Shows a popup search box and matches the entered term against songs, then opens
 * SongPickerActivity with the matches. showSearchPopup inflates and places the popup, then
 * bindSearchViews connects the text field and buttons to performTitleSearch. The search uses
 * songList when it has been set, and otherwise every list in booksMap. searchEntireBooks is
 * toggled by the popup's switch; in the songList path it adds content matching through
 * SongSearcher with a decrypting filter. Matches go to startActivityForResult with request code
 * 2001, while no match shows a toast and an error on the status view.
 */
package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.allero.hymnapps.SongPickerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.res.AppResources;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StyleIds;
import shared.Cipher;
import songbook.PraiseItem;
import songbook.SongSearcher;
import app.util.NetUtils;

public class SpecialSearch 
{
	private Activity activity;
	private final String tag = "SpecialSearchUtil";
	/**
	 * Set only when showSearchPopup receives a non-null item. While it stays null, bindSearchViews
	 * shows the generic search prompt.
	 */
	PraiseItem currentSong = null;
	/**
	 * Raw list, cast to ArrayList<PraiseItem> during the search, so any other element type fails
	 * with ClassCastException there.
	 */
	ArrayList songList = null;
	/**
	 * Replaced on each showSearchPopup, so the close button dismisses the most recent popup.
	 */
	PopupWindow popup = null;
	TextView statusView = null;
	/**
	 * Mirrors the switch state and is read when the next search starts.
	 */
	boolean searchEntireBooks = false;
	/**
	 * Created anew on each search while searchEntireBooks is true. Content matching also needs
	 * songSearcher, which is null when the switch is off.
	 */
	Cipher cipher = null;
	ProgressDialog progressDialog = null;
	/**
	 * Used only when songList is null. Keys are book names compared with the excludedBook
	 * resource, and values are lists of PraiseItem.
	 */
	HashMap booksMap = null;
	
	public SpecialSearch(Activity activity) 
	{
		this.activity = activity;
	}
	
	/**
	 * Wires the Enter key, the IME search action and the search button to performTitleSearch.
	 * statusView is assigned here, after the popup has been shown.
	 */
	private void bindSearchViews(View popupView) 
	{
		Button searchButton = popupView.findViewById(IdRes.searchButton);
		Button closeButton = popupView.findViewById(IdRes.closeButton);
		EditText searchText = popupView.findViewById(IdRes.searchEditText);
		TextView searchPromptView = popupView.findViewById(IdRes.searchLabel);
		statusView = popupView.findViewById(IdRes.searchStatus);
		
		// With a current song, the prompt text from the layout is left unchanged.
		if (currentSong == null) {
			if (searchPromptView != null) {
				searchPromptView.setText(activity.getText(AppResources.searchPromptText));
			}
		}
		
		final Editable searchTextValue = searchText.getText();
		
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// Fires on the IME search action or a hardware Enter key-down. The event can be
				// null for IME actions, hence the null check. Returning true consumes the action.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { 
					Editable temp = searchText.getText();
					if (temp != null) {
						String term = temp.toString();
						if (!term.isEmpty()) {
							try {
								// The button stays disabled during the search and is re-enabled in
								// finally even when performTitleSearch throws; the exception is
								// only logged.
								searchButton.setEnabled(false);
								performTitleSearch (term);
							} catch (Exception e) {
								Log.d(tag, "performTitleSearch(...) failed " + e.toString());
							} finally {
								searchButton.setEnabled(true);
							}
						} else {
							statusView.setText(activity.getString(AppResources.noSearchTermText));
						}
					} else {
						statusView.setText(activity.getString(AppResources.noSearchTermText));
					}

					return true;
				} else {
					return false;
				}
			}
		});
		
		searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down triggers a search, so the matching key-up is not consumed and
				// cannot start a second search.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{	
					if (searchText != null) {
						// Reads the Editable captured when the views were bound, not a fresh
						// getText() result.
						Editable temp = searchTextValue;
						if (temp != null) {
							String term = temp.toString();
							if (!term.isEmpty()) {
								try {
									searchButton.setEnabled(false);
									performTitleSearch (term);
								} catch (Exception e) {
									Log.d(tag, "performTitleSearch(...) failed " + e.toString());
								} finally {
									searchButton.setEnabled(true);
								}
							} else {
								statusView.setText(activity.getString(AppResources.noSearchTermText));
							}
						} else {
							statusView.setText(activity.getString(AppResources.noSearchTermText));
						}
					}
					return true;
				}
				return false;
			}
		});
		
		// Both buttons may be absent from the inflated layout, so each listener is set only when
		// its view exists.
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popup != null) {
						popup.dismiss();
					}
				}
			});
		}
		
		if (searchButton != null) {
			searchButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					Editable temp = searchText.getText();
					if (temp != null) {
						String term = temp.toString();
						if (!term.isEmpty()) {
							performTitleSearch (term);
						} else {
							statusView.setText(activity.getString(AppResources.noSearchTermText));
						}
					} else {
						statusView.setText(activity.getString(AppResources.noSearchTermText));
					}
				}
			});
		}
		
	}

	private void performTitleSearch(String term) 
    {
    	Log.d(tag, "performTitleSearch Term: " + term);
    	// Clears any earlier status text and resets the typeface before the new search.
    	if (statusView != null) {
    		statusView.setTypeface(Typeface.DEFAULT);
    		statusView.setText("");
    	}
		
		// Example: "  Amazing\r\n  Grace " trims to "Amazing\r\n  Grace", loses CR and LF to
		// become "Amazing  Grace", then collapses to "Amazing Grace". "Amazing\nGrace" becomes
		// "AmazingGrace", since line breaks are removed, not replaced by a space.
		String searchTerm = term.trim().replaceAll("\\n", "").replaceAll("\\r", "").replaceAll("\\s{2,}", " ");
		
    	boolean result = false;
    	Log.d(tag, "searchEntire: " + searchEntireBooks);
    	SongSearcher songSearcher = null;
    	SongSearcher.SearchTextFilter searchFilter = null;
    	// Global search builds a searcher whose filter decrypts song content as UTF-8 before it is
    	// matched.
    	if (searchEntireBooks) {			
    		// Global Search is on
    		songSearcher = new SongSearcher(this.activity);
    		cipher = new Cipher("CIPHER_PASSWORD_PLACEHOLDER");
    		searchFilter = new SongSearcher.SearchTextFilter() {
    			@Override
    			public String filter(String data) {
    				return cipher.decryptContent(data, "utf-8");
    			}
    		};    		
    	}
    	
    	ArrayList<PraiseItem> arrSongList = new ArrayList<PraiseItem>();
    	if (songList != null) {
    		Log.d(tag, "songList is found so scrolling through list.");
    		// Each item is first compared by its toString text. Content matching runs only when
    		// that fails and global search is on, so an item is added at most once.
    		for (PraiseItem item : (ArrayList<PraiseItem>) songList) {
    			result = NetUtils.isSimilarText(item.toString(), searchTerm);
    			if (result) {
    				arrSongList.add(item);
    			} else {
    				if (songSearcher != null && cipher != null) {
    					result = songSearcher.matchesWithFilter(item, searchTerm, searchFilter); 
    					if (result) {
							arrSongList.add(item);
    					}
    				}
    			}
    		}
    	}
    	else {
    		Log.d(tag, "songList is null so Let's try books map");
    		// With no songList and an empty or null booksMap, the method returns with the status
    		// cleared and no feedback shown.
    		if (this.booksMap == null || this.booksMap.size() <= 0) {
    			Log.d(tag, "Global search but allBooksMap is null - should not happen");
    			return;
    		} else {
    			Iterator<String> iter = booksMap.keySet().iterator();
    			while (iter.hasNext()) {
    				String key = iter.next();
					// The excluded book is skipped, ignoring case. This path compares titles only
					// and never uses the content filter, even with global search on.
					if (!key.equalsIgnoreCase(activity.getString(AppResources.excludedBook)))
					{
						ArrayList<PraiseItem> list = (ArrayList<PraiseItem>)booksMap.get(key);
						for (PraiseItem item : list) {
							result = NetUtils.isSimilarText(item.toString(), searchTerm);
							if (result) {
								arrSongList.add(item);
							}
						}
					}
    			}
    		}
    	}
    	
    	// The matches go as a serializable extra under "songList". Request code 2001 identifies
    	// this result when the picker returns.
    	if (arrSongList.size() > 0) {
			// call the song picker activity
			Intent intent = new Intent (activity, SongPickerActivity.class);
			intent.putExtra("songList", arrSongList);
			activity.startActivityForResult(intent, 2001);
    	} else {
        	// No-match feedback appears only once statusView has been bound by bindSearchViews.
        	if (statusView != null) {
        		Toast.makeText(activity, activity.getText(AppResources.noResultsText), Toast.LENGTH_SHORT).show();
        		statusView.setError(activity.getText(AppResources.noResultsText));
        	}
    	}	
	}

    /**
     * Passing null makes later searches fall back to booksMap.
     */
    public void setSongList(ArrayList songList)
    {
    	this.songList = songList;
    	if (songList != null) {
    		Log.d(tag, "Song List size to search: " + this.songList.size());
    	}
    }

    /**
     * A null item keeps the previous currentSong. Position and size are given in dp and converted
     * to pixels before the popup is shown.
     */
    public void showSearchPopup(View anchorView, final PraiseItem item, 
		Point popupOffset, Point popupSize)
    {
    	if (item != null) {
			currentSong = item;
    	}

    	LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(LayoutIds.search_popup, null, false);
    	
		final SwitchCompat searchSwitch = popupView.findViewById(IdRes.searchSwitch);
		if (searchSwitch != null) {
			searchSwitch.setTextOff(activity.getString(AppResources.searchOffText));
			searchSwitch.setTextOn(activity.getString(AppResources.searchOnText));
	    	Log.d(tag, "Got search Switch... and set text.");
	    	searchSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switch text follows the checked state, and searchEntireBooks takes the new
					// value for the next search.
					if (searchSwitch.isChecked()) {
						searchSwitch.setText(AppResources.searchOnText);
					} else {
						searchSwitch.setText(AppResources.searchOffText);
					}
					searchEntireBooks = searchSwitch.isChecked();
				}
			});
		} else {
			Log.d(tag, "Did not get Switch view.");
		}
		// With an anchor, the popup's y is placed just below it (anchor top plus its height).
		// Without one, it uses popupOffset, or 20 by 75 dp when popupOffset is null.
		int[] location = new int[2];
    	if (anchorView != null) {
			anchorView.getLocationOnScreen(location);
	    	Log.d(tag, "Got from view X: " + location[0]);
	    	Log.d(tag, "Got from view Y: " + location[1]);
    	} else {
    		int anchorX = 20;
    		int anchorY = 75;
    		if (popupOffset != null) {
    			anchorX = popupOffset.x;
    			anchorY = popupOffset.y;
    		}
    		// x = 20dp and y = 75dp
    		location[0] = NetUtils.dpToPx(activity, anchorX);
    		location[1] = NetUtils.dpToPx(activity, anchorY);
        	Log.d(tag, "X: " + location[0]);
        	Log.d(tag, "Y: " + location[1]);
    	}
		
		// Default size is 330 wide by 260 high in dp, overridden as a whole by popupSize.
		int popupHeight = 260;
		int popupWidth = 330;
		if (popupSize != null) {
			popupWidth = popupSize.x;
			popupHeight = popupSize.y;
		}
		// convert dp to px
		popupWidth = NetUtils.dpToPx(activity, popupWidth);
		popupHeight = NetUtils.dpToPx(activity, popupHeight);
		
		// Focusable so the text field can take keyboard input. The background drawable together
		// with outside-touchable lets a touch outside the popup dismiss it.
		popup = new PopupWindow(popupView, popupWidth, popupHeight, true);  
		popup.setFocusable(true);  
		popup.setOutsideTouchable(true);  
		popup.setBackgroundDrawable(activity.getResources().getDrawable(DrawableRes.popup_background));
		popup.setAnimationStyle(StyleIds.PopupAnimation);

		if (anchorView != null) {
			popup.showAtLocation(popupView, Gravity.TOP, location[0], location[1] + anchorView.getHeight());
		} else {
			popup.showAtLocation(popupView, Gravity.TOP, location[0], location[1]);
		}

		// Views are bound on each call because each call inflates a new popup view, so listeners
		// and statusView always refer to the popup now showing.
		bindSearchViews(popupView);
    }

}
