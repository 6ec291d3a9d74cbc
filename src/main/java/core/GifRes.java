package core;

import app.R;

/** Resource ids of the app under the names its classes use. */
public final class GifRes {
	/**
	 * Six raw resources, equalizer0 to equalizer5, under their own names.
	 */
	public static final int equalizer0 = R.raw.equalizer0;
	public static final int equalizer1 = R.raw.equalizer1;
	public static final int equalizer2 = R.raw.equalizer2;
	public static final int equalizer3 = R.raw.equalizer3;
	public static final int equalizer4 = R.raw.equalizer4;
	public static final int equalizer5 = R.raw.equalizer5;
}
