/*
 * Gives the app's drawable resource ids fixed names for other classes. Some names differ from the
 * resource's own: DOWNLOAD_ICON points to download_sheets and popup_background to popupwindow_bg.
 */
package app.res;

import app.R;

/** Resource ids of the app under the names its classes use. */
public final class DrawableRes {
	public static final int DOWNLOAD_ICON = R.drawable.download_sheets;
	public static final int LIST_ICON = R.drawable.list_icon;
	public static final int appIcon = R.drawable.app_icon;
	public static final int favoriteOff = R.drawable.favorite_off;
	public static final int favoriteOn = R.drawable.favorite_on;
	public static final int playIcon = R.drawable.play_icon;
	public static final int popup_background = R.drawable.popupwindow_bg;
	public static final int stopIcon = R.drawable.stop_icon;
}
