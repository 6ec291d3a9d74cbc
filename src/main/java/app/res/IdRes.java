/*
 * Gives the app's view id resources fixed names for other classes. The upper-case constants often
 * rename their id, while each camel-case constant carries its resource's own name. So pairs that
 * sound alike can point to different views.
 */
package app.res;

import app.R;

/** Resource ids of the app under the names its classes use. */
public final class IdRes {
	public static final int ABOUT_BUTTON = R.id.aboutButton;
	/**
	 * BACK_BUTTON is the picker's back button, pickerBackButton, and a different id from
	 * backButton below.
	 */
	public static final int BACK_BUTTON = R.id.pickerBackButton;
	public static final int BACKGROUND_LAYOUT = R.id.pickerBackground;
	public static final int BOTTOM_BAR = R.id.bottomBar;
	public static final int CLEAR_BUTTON = R.id.clearButton;
	public static final int DOWNLOAD_MUSIC_BUTTON = R.id.downloadMusicButton;
	public static final int HEADER_TEXT = R.id.pickerHeader;
	public static final int MAIN_LAYOUT = R.id.pickerMain;
	public static final int NO_ACTION_BUTTON = R.id.noActionButton;
	/**
	 * SEARCH_BUTTON and SEARCH_TEXT point to the picker's pickerSearchButton and pickerSearchText,
	 * not to searchButton or searchEditText.
	 */
	public static final int SEARCH_BUTTON = R.id.pickerSearchButton;
	public static final int SEARCH_TEXT = R.id.pickerSearchText;
	public static final int SONG_LIST = R.id.songList;
	public static final int SORT_ALPHA_BUTTON = R.id.sortAlphaButton;
	public static final int SORT_NUMBER_BUTTON = R.id.sortNumberButton;
	public static final int SPECIAL_SEARCH_BUTTON = R.id.specialSearchButton;
	/**
	 * From here on each constant has the same name as its R.id field, so a renamed view id needs
	 * the constant renamed with it.
	 */
	public static final int adViewWrapper = R.id.adViewWrapper;
	public static final int backButton = R.id.backButton;
	public static final int bibleButton = R.id.bibleButton;
	public static final int closeButton = R.id.closeButton;
	public static final int equalizerWrapper = R.id.equalizerWrapper;
	public static final int fabDarkTheme = R.id.fabDarkTheme;
	public static final int fabLightTheme = R.id.fabLightTheme;
	public static final int fabMenu = R.id.fabMenu;
	public static final int favoriteButton = R.id.favoriteButton;
	public static final int iconView = R.id.iconView;
	public static final int menuBible = R.id.menuBible;
	public static final int menuTutorial = R.id.menuTutorial;
	public static final int messageView = R.id.messageView;
	public static final int pdfButton = R.id.pdfButton;
	public static final int playButton = R.id.playButton;
	public static final int removeAdsImage = R.id.removeAdsImage;
	public static final int searchButton = R.id.searchButton;
	public static final int searchEditText = R.id.searchEditText;
	public static final int searchLabel = R.id.searchLabel;
	public static final int searchStatus = R.id.searchStatus;
	public static final int searchSwitch = R.id.searchSwitch;
	public static final int shareAppButton = R.id.shareAppButton;
	public static final int shareButton = R.id.shareButton;
	public static final int songTitle = R.id.songTitle;
	public static final int songWebView = R.id.songWebView;
	public static final int titleView = R.id.titleView;
	public static final int topWrapper = R.id.topWrapper;
}
