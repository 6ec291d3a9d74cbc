/*
 * Exercises NetUtils helpers under Robolectric: string splitting, resource lookup by name, dp
 * conversion and playCachedMedia. playCachedMedia plays a file from the cache directory and
 * downloads it there first when it is absent. The media test needs the local server on port 8765
 * and a MediaPlayer shadow that reports a 1000 ms duration.
 */
package app.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.media.MediaPlayer;

import com.allero.hymnapps.TestServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsHelpersTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * The hdpi qualifier sets a density of 1.5, which turns 3 dp into 4.5 px, the case that shows
	 * how dpToPx rounds.
	 */
	@Test
	@Config(qualifiers = "hdpi")
	public void substringsResourceIdsAndDp()
	{
		assertEquals("001.mp3", NetUtils.substringAfterLast("http://host/music/001.mp3", "/"));
		assertNull(NetUtils.substringAfterLastOrNull("001.mp3", "/"));
		assertTrue(NetUtils.getResourceId(activity, "drawable", "promo_icon1", -1) > 0);
		assertEquals(-1, NetUtils.getResourceId(activity, "drawable", "no_such_icon", -1));
		assertEquals(5, NetUtils.dpToPx(activity, 3)); // 4.5 px rounds up
	}

	@Test
	public void remoteMediaIsCachedOnceThenReused() throws Exception
	{
		TestServer.ensureRunning();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer player = new MediaPlayer();
		String missing = "http://localhost:8765/music/none.mp3";
		assertTrue(NetUtils.playCachedMedia(activity, "http://localhost:8765/music/001.mp3", player, "001.mp3"));
		assertEquals(new File("stubs/server/music/001.mp3").length(), new File(activity.getCacheDir(), "001.mp3").length());
		// The cache name decides the outcome. 001.mp3 is already cached, so the missing address is
		// never needed and the call still succeeds; none.mp3 has neither a cached file nor a
		// source that can be reached.
		assertTrue(NetUtils.playCachedMedia(activity, missing, player, "001.mp3"));
		assertFalse(NetUtils.playCachedMedia(activity, missing, player, "none.mp3"));

		// a download cut off partway leaves no file that a later call would take as cached
		try (ServerSocket server = new ServerSocket(0))
		{
			// Serves two connections, one for each call below. Each reply declares a chunk far
			// longer than the seven bytes sent, and then the socket closes, cutting the download
			// short. accept fails once the server socket closes at the end of the try block, and
			// that ends the thread.
			Thread cutOff = new Thread(() -> {
				for (int i = 0; i < 2; i++)
					try (Socket socket = server.accept())
					{
						socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\npartial".getBytes());
					}
					catch (IOException e)
					{
						return;
					}
			});
			// As a daemon, the thread cannot keep the JVM alive while it is still waiting on
			// accept.
			cutOff.setDaemon(true);
			cutOff.start();
			String url = "http://localhost:" + server.getLocalPort() + "/music/002.mp3";
			File cached = new File(activity.getCacheDir(), "002.mp3");
			assertFalse(NetUtils.playCachedMedia(activity, url, player, "002.mp3"));
			assertFalse(cached.exists());
			NetUtils.playCachedMediaQuietly(activity, url, player, "002.mp3");
			assertFalse(cached.exists());
		}
	}
}
