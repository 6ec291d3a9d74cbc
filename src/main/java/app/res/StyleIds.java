package app.res;

import app.R;

/** Resource ids of the app under the names its classes use. */
public final class StyleIds {
	/**
	 * PopupAnimation holds the id of the PauseDialogAnimation style; only the names differ.
	 */
	public static final int PopupAnimation = R.style.PauseDialogAnimation;
}
