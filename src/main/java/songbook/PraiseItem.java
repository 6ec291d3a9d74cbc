package songbook;

import java.io.Serializable;

/**
 * One song, or one song book, as the lists and the viewer hand it on. The fields follow the
 * '~' separated song line: path~title~number~listType~category~section~extraInfo~musicFile~songId.
 */
public class PraiseItem implements Serializable
{
	public String path;
	public String title;
	public String number;
	public String listType;
	public String category;
	public String section;
	public String extraInfo;
	public String musicFile;
	/**
	 * songId is 0 when the line has no numeric id.
	 */
	public int songId;
	public String pdfFile;
	public String sheetImage;
	public String zipUrl;
	public String settingKey;
	// The remote page of a song whose path is no asset.
	public String url;
	public String activeBook;
	/**
	 * favorite, playCount and repeatCount are in no '~' line, so the favourites file doesn't keep
	 * them.
	 */
	public boolean favorite;
	public int playCount;
	public int repeatCount;

	@Override
	public String toString()
	{
		return title;
	}
}
