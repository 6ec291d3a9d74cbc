/*
 * Pins down isSimilarText by example: matching ignores case, punctuation and extra spaces and
 * works in either direction. A gap in the words, a single letter or an empty text does not match.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetUtilsTest
{
	@Test
	public void similarText()
	{
		assertTrue(NetUtils.isSimilarText("Amazing Grace", "GRACE"));
		// punctuation and double spaces don't count
		assertTrue(NetUtils.isSimilarText("Holy, Holy, Holy", "holy  holy"));
		assertTrue(NetUtils.isSimilarText("It Is Well", "it is well with my soul"));
		assertFalse(NetUtils.isSimilarText("Rock of Ages", "rock ages"));
		assertFalse(NetUtils.isSimilarText("A", "a"));
		assertFalse(NetUtils.isSimilarText("Doxology", ""));
	}
}
