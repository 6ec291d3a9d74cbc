package app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.StatFs;

import java.io.File;

/**
 * Compares the free bytes of the app's external or internal files folder with a need.
 */
public class StorageSpaceChecker {

	private Activity activity;

	/**
	 * The handler is the caller's UI handler; the checks answer directly and post nothing.
	 */
	public StorageSpaceChecker(Activity activity, Handler handler) {
		this.activity = activity;
	}

	public boolean hasSpaceExternal(long bytes) {
		return hasSpace(activity.getExternalFilesDir(null), bytes);
	}

	public boolean hasSpaceInternal(long bytes) {
		return hasSpace(activity.getFilesDir(), bytes);
	}

	private boolean hasSpace(File dir, long bytes) {
		// getExternalFilesDir gives null when external storage isn't available, and that counts as
		// not enough space.
		if (dir == null)
			return false;
		// Counts only the bytes available to the app; blocks reserved for the system are left out.
		return new StatFs(dir.getPath()).getAvailableBytes() >= bytes;
	}
}
