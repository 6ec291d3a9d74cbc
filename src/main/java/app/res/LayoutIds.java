package app.res;

import app.R;

/** Resource ids of the app under the names its classes use. */
public final class LayoutIds {
	/**
	 * Each constant holds its layout's id under the name the classes use.
	 */
	public static final int SONG_PICKER = R.layout.song_picker;
	public static final int promoItem = R.layout.promo_item;
	public static final int search_popup = R.layout.search_popup;
	public static final int songViewer = R.layout.song_viewer;
}
