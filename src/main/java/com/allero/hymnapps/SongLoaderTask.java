/*
 * On a worker thread, loads favorites and the song HTML, then posts HtmlLoadTask to the UI thread
 * after 75 ms.
 */
package com.allero.hymnapps;

class SongLoaderTask implements Runnable {
	final SongViewerActivity activity;
	String html ;

	SongLoaderTask(SongViewerActivity activity){
		this.activity = activity;
		html = null;
	}

	@Override
	public void run() {


		activity.initFavList();

		html = activity.loadSongPage();
		activity.uiHandler.postDelayed(new HtmlLoadTask(this), 75);
	}
}
