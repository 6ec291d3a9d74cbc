package songbook;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.util.NetUtils;

/**
 * Loads a server book's song list and searches the text of song pages.
 */
public class SongSearcher
{
	public interface SearchTextFilter
	{
		String filter(String data);
	}

	private final Context context;
	private String primaryUrl;
	private String secondaryUrl;
	private String pdfUrl;

	public SongSearcher(Context context)
	{
		this.context = context;
	}

	public void setPrimaryUrl(String url)
	{
		primaryUrl = url;
	}

	public void setSecondaryUrl(String url)
	{
		secondaryUrl = url;
	}

	public void setPdfUrl(String url)
	{
		pdfUrl = url;
	}

	/**
	 * Reads <primary>/<book.path>, or <secondary>/<book.path> when that fails: one song a line,
	 * path~title~number~listType~category~section~extraInfo~musicFile~songId~pdfFile, empty fields
	 * null. Gives null when both fail.
	 */
	public ArrayList loadSongList(PraiseItem book)
	{
		// The secondary is tried only when the primary fails. A readable but empty list is kept as
		// it is.
		ArrayList list = loadSongList(book, primaryUrl);
		if (list == null)
		{
			list = loadSongList(book, secondaryUrl);
		}
		return list;
	}

	private ArrayList loadSongList(PraiseItem book, String baseUrl)
	{
		try
		{
			String text = readText(NetUtils.openRemoteStream(join(baseUrl, book.path)));
			ArrayList list = new ArrayList();
			// Blank lines are skipped. Trimming also removes spaces before the first field and
			// after the last one.
			for (String line : text.split("\n"))
			{
				if (line.trim().length() > 0)
				{
					list.add(parseSongLine(line.trim(), baseUrl));
				}
			}
			Log.d("SongSearcher", "loadSongList() " + list.size() + " songs from " + baseUrl);
			return list;
		}
		catch (Exception e)
		{
			Log.d("SongSearcher", "loadSongList() failed from " + baseUrl + ": " + e.toString());
			return null;
		}
	}

	private PraiseItem parseSongLine(String line, String baseUrl)
	{
		PraiseItem item = parseLine(line.split("~", -1));
		// Music files always join to the primary base, even for a list read from the secondary.
		// Page urls join to the base the list came from.
		item.musicFile = join(primaryUrl, item.musicFile);
		item.pdfFile = join(pdfUrl, item.pdfFile);
		// isAsset opens the asset, so each song line costs one asset lookup.
		if (item.path != null && !isAsset(item.path))
		{
			item.url = join(baseUrl, item.path);
		}
		return item;
	}

	/**
	 * The fields of a song line in the picker's '~' order, as they stand (empty ones null):
	 * path~title~number~listType~category~section~extraInfo~musicFile[~@repeat=N]~songId~pdfFile.
	 */
	public static PraiseItem parseLine(String[] f)
	{
		PraiseItem item = new PraiseItem();
		item.path = field(f, 0);
		item.title = field(f, 1);
		item.number = field(f, 2);
		item.listType = field(f, 3);
		item.category = field(f, 4);
		item.section = field(f, 5);
		item.extraInfo = field(f, 6);
		item.musicFile = field(f, 7);
		// For example, "a.htm~T~1~~~~~m.mp3~@repeat=2~17~p.pdf" gives musicFile "m.mp3~@repeat=2",
		// songId 17 and pdfFile "p.pdf". Without the marker, the id is at index 8.
		int i = 8;
		if (i < f.length && f[i].startsWith("@repeat"))
		{
			// a "~@repeat=N" marker stays on the music file, where the viewer reads it
			item.musicFile += "~" + f[i++];
		}
		try
		{
			// field gives null for a missing id, and parseInt(null) also throws
			// NumberFormatException, so both cases leave 0.
			item.songId = Integer.parseInt(field(f, i));
		}
		catch (NumberFormatException e)
		{
			// no song id: stays 0
		}
		item.pdfFile = field(f, i + 1);
		return item;
	}

	/**
	 * Reads the song's page (the asset at its path, else its url); text that doesn't start with
	 * "<" goes through the filter first. Matches loosely, as NetUtils.isSimilarText does.
	 */
	public boolean matchesWithFilter(PraiseItem item, String term, SearchTextFilter filter)
	{
		try
		{
			// A null path makes isAsset false, so the url is opened.
			InputStream in = isAsset(item.path) ? context.getAssets().open(item.path) : NetUtils.openRemoteStream(item.url);
			String text = readText(in).trim();
			// HTML is matched as it is. A null from the filter counts as no match.
			if (!text.startsWith("<"))
			{
				text = filter.filter(text);
			}
			return text != null && NetUtils.isSimilarText(text, term);
		}
		catch (Exception e)
		{
			Log.d("SongSearcher", "matchesWithFilter() failed for " + item.title + ": " + e.toString());
			return false;
		}
	}

	private boolean isAsset(String path)
	{
		try
		{
			// Any failure to open, including a missing file or a null path, counts as not an
			// asset.
			context.getAssets().open(path).close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	// base + "/" + file for a relative file; an absolute (or null) file, or no base, stays as it is.
	private static String join(String base, String file)
	{
		if (file == null || base == null || file.contains("://"))
		{
			return file;
		}
		if (base.endsWith("/"))
		{
			base = base.substring(0, base.length() - 1);
		}
		return base + "/" + (file.startsWith("/") ? file.substring(1) : file);
	}

	private static String field(String[] f, int i)
	{
		return i < f.length && f[i].length() > 0 ? f[i] : null;
	}

	private static String readText(InputStream in) throws IOException
	{
		// Every line gets a '\n' after it, the last one included, whatever the source's line
		// endings were.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null)
		{
			text.append(line).append("\n");
		}
		reader.close();
		return text.toString();
	}
}
