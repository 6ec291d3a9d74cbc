package ui;

import app.R;

/** Resource ids of the app under the names its classes use. */
public final class BackgroundImages {
	/**
	 * Id of an array resource, not of a single image.
	 */
	public static final int BACKGROUNDS = R.array.backgrounds;
}
