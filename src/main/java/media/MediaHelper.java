package media;

/**
 * Media helper of the song viewer; the viewer keeps a field of it and calls nothing on it.
 */
public class MediaHelper
{
}
