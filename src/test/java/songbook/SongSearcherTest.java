/*
 * Tests SongSearcher against the local song server on port 8765, which each test first makes sure
 * is running. Song lists are loaded from the primary base address or, when that fails, from the
 * secondary one. Each entry gets its page, music and sheet addresses, and page text is matched
 * through a filter. Each request starts from item, which gives a PraiseItem both its relative path
 * and its full address on the server.
 */
package songbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.allero.hymnapps.TestServer;

import shared.Cipher;

@RunWith(RobolectricTestRunner.class)
public class SongSearcherTest
{
	static final String SERVER = "http://localhost:8765";
	/**
	 * JUnit makes a new instance for each test, so addresses set in one test do not carry over to
	 * the next.
	 */
	final SongSearcher searcher = new SongSearcher(RuntimeEnvironment.getApplication());

	@Before
	public void server() throws Exception
	{
		TestServer.ensureRunning();
	}

	static PraiseItem item(String path)
	{
		PraiseItem item = new PraiseItem();
		item.path = path;
		item.url = SERVER + "/" + path;
		return item;
	}

	@Test
	public void listLinesAndAddresses()
	{
		searcher.setPrimaryUrl(SERVER + "/");
		searcher.setPdfUrl(SERVER + "/sheets");
		// get(1) is the second entry of the hymnal list. Its music address is under the server
		// root, not the hymnal folder, and its sheet is under the PDF base plus "pdfs".
		PraiseItem song = (PraiseItem) searcher.loadSongList(item("hymnal/list.txt")).get(1);
		assertEquals(2, song.songId);
		assertEquals(SERVER + "/hymnal/002.html", song.url);
		assertEquals(SERVER + "/music/002.mp3", song.musicFile);
		assertEquals(SERVER + "/sheets/pdfs/002.pdf", song.pdfFile);

		song = (PraiseItem) searcher.loadSongList(item("choruses/list.txt")).get(0);
		assertEquals("Anna B. Warner, 1860", song.extraInfo);
		assertNull(song.musicFile);
		assertNull(song.pdfFile);
	}

	@Test
	public void secondaryUrlWhenThePrimaryFails()
	{
		searcher.setPrimaryUrl(SERVER + "/gone");
		searcher.setSecondaryUrl(SERVER);
		assertEquals(SERVER + "/choruses/002.html", ((PraiseItem) searcher.loadSongList(item("choruses/list.txt")).get(1)).url);
		searcher.setSecondaryUrl(SERVER + "/gone");
		// With both base addresses failing, the load gives null rather than an empty list.
		assertNull(searcher.loadSongList(item("choruses/list.txt")));
	}

	@Test
	public void pageText()
	{
		Cipher cipher = new Cipher("CIPHER_PASSWORD_PLACEHOLDER");
		SongSearcher.SearchTextFilter decrypt = data -> cipher.decryptContent(data, "utf-8");
		PraiseItem asset = item("praise/Flour and Oil.txt");
		assertTrue(searcher.matchesWithFilter(asset, "zarephath", decrypt));
		assertFalse(searcher.matchesWithFilter(asset, "Jericho", decrypt));
		assertFalse(searcher.matchesWithFilter(asset, "Zarephath", data -> data));

		// a server page is html, read from its url and not filtered
		assertTrue(searcher.matchesWithFilter(item("hymnal/001.html"), "wretch", data -> null));
	}
}
