package core;

import app.R;

/** Resource ids of the app under the names its classes use. */
public final class MenuRes {
	/**
	 * This is the id of R.menu.song_viewer under the name the viewer uses.
	 */
	public static final int songViewerMenu = R.menu.song_viewer;
}
