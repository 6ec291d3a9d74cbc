/*
 * On the UI thread, after SongLoaderTask reads the song, marks a saved favorite and shows the read
 * HTML in the WebView, falling back to loadSongFromAssets when none was read.
 */
package com.allero.hymnapps;

import android.util.Base64;
import android.util.Log;

import app.res.DrawableRes;

import app.ads.WpUtil;

class HtmlLoadTask implements Runnable {

	final SongLoaderTask loader;
	
	HtmlLoadTask(SongLoaderTask task){
		loader = task;
	}
	
	@Override
	public void run(){
	
		// isFavorite needs favList, which SongLoaderTask built before posting this.
		if(loader.activity.isFavorite(loader.activity.songBook) || loader.activity.songBook.favorite ==true)
		{
			loader.activity.favButton.setImageResource(DrawableRes.favoriteOn);
			loader.activity.songFavorited = true;
		}

        if(loader.html == null)
        {
            loader.activity.loadSongFromAssets();
        }
		else {
            Log.d("SongViewerActivity", "loading local html to webview: ");
            // Base64 keeps the '#' in the injected CSS colors from being read as URL syntax by
            // loadData.
            if (WpUtil.isDarkTheme) {
				String html = loader.activity.applyTheme(loader.html);
				String encodedHtml = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
                loader.activity.webView.loadData(encodedHtml, "text/html; charset=UTF-8", "base64");
            } else
                loader.activity.webView.loadData(loader.html, "text/html; charset=utf-8", "utf-8");
        }
	}
}
