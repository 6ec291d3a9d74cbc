/*
 * Downloads run on their own thread, in list order, and results come back through a handler. Each
 * constructor fills two parallel lists, one of links and one of target files. start fixes the
 * handler and then runs download, which writes each link's stream into its file. download keeps an
 * optional progress notification up to date and posts listener events through post. Call
 * showNotification, setHandler and setListener before start, because the thread reads those fields
 * while it runs.
 */
package app.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import app.R;

/**
 * Downloads links into files on a background thread, one after the other. A failed link is
 * reported and skipped; onFinished comes once every link was tried.
 */
public class EzDownloadManager {

	/**
	 * Every method is an empty default, so a subclass overrides only the events it needs. Despite
	 * its parameter name, onFinished receives the target: the folder path for a list of links, or
	 * the file path for a single link.
	 */
	public static abstract class Listener {
		public void onDownloadStarted(String url) {
		}

		public void onFinished(String fileName) {
		}

		public void onError(String url, String message) {
		}
	}

	/**
	 * One fixed id, so each progress update replaces the same notification and the final cancel
	 * removes it.
	 */
	private static final int NOTIFICATION_ID = 4711;
	private static final String CHANNEL_ID = "downloads";

	private Activity activity;
	/**
	 * Index i of files is where link i is written, so the two lists must grow together.
	 */
	private ArrayList<String> links = new ArrayList<String>();
	private ArrayList<File> files = new ArrayList<File>();
	private String target;
	private Handler handler;
	private Listener listener;
	private boolean notify;
	private String notificationText;

	/**
	 * Each link is saved in the external files folder folderName under its last path segment.
	 */
	public EzDownloadManager(Activity activity, String folderName, ArrayList<String> links) {
		this.activity = activity;
		File folder = NetUtils.getExternalFile(activity, folderName);
		target = folder.getAbsolutePath();
		for (String link : links) {
			this.links.add(link);
			files.add(new File(folder, NetUtils.substringAfterLast(link, "/")));
		}
	}

	/**
	 * The link is saved at exactly filePath, and that path is also what onFinished reports.
	 */
	public EzDownloadManager(Activity activity, String link, String filePath) {
		this.activity = activity;
		target = filePath;
		links.add(link);
		files.add(new File(filePath));
	}

	public void showNotification(boolean show, String text) {
		notify = show;
		notificationText = text;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void start() {
		// The handler is chosen once here, so calling setHandler after start has no effect.
		// Without a handler, callbacks run on the main thread.
		final Handler callbacks = handler != null ? handler : new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				download(callbacks);
			}
		}).start();
	}

	private void download(Handler callbacks) {
		// onDownloadStarted comes only once, for the first link, not once per link. With no links
		// at all, only onFinished is posted.
		if (!links.isEmpty())
			post(callbacks, 0, links.get(0), null);

		for (int i = 0; i < links.size(); i++) {
			// The notification shows the links done before this one, e.g. for 3 links: 0 / 3, then
			// 1 / 3, then 2 / 3.
			updateNotification(i);
			String link = links.get(i);
			File file = files.get(i);
			// writing becomes true only once both streams are open. A failed connection therefore
			// leaves an earlier file at that path in place, because only a truncated output file
			// is deleted.
			boolean writing = false;
			try {
				file.getParentFile().mkdirs();
				try (InputStream is = NetUtils.openRemoteStream(link);
						FileOutputStream os = new FileOutputStream(file)) {
					writing = true;
					NetUtils.copyStream(is, os);
				}
			} catch (Exception ex) {
				Log.d("EzDownloadManager", "download failed " + link + " " + ex.toString());
				// A partial file would pass for a downloaded one later.
				if (writing)
					file.delete();
				post(callbacks, 1, link, ex.toString());
			}
		}

		if (notify)
			notificationManager().cancel(NOTIFICATION_ID);
		// onFinished is posted even when every link failed, after any onError events for the
		// failures.
		post(callbacks, 2, target, null);
	}

	/**
	 * Event 0 means started, 1 means error and 2 means finished. With no listener set, the event
	 * is dropped.
	 */
	private void post(Handler callbacks, final int event, final String what, final String message) {
		if (listener == null)
			return;
		final Listener l = listener;
		callbacks.post(new Runnable() {
			public void run() {
				if (event == 0)
					l.onDownloadStarted(what);
				else if (event == 1)
					l.onError(what, message);
				else
					l.onFinished(what);
			}
		});
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void updateNotification(int done) {
		if (!notify)
			return;
		NotificationManager manager = notificationManager();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(notificationText)
				.setContentText(done + " / " + links.size())
				.setProgress(links.size(), done, false)
				.setOngoing(true);
		// From Android O on, a notification needs a registered channel, so the channel is
		// registered before notify.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					activity.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
