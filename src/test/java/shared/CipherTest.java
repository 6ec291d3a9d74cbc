/*
 * Round-trips text through Cipher. Text encrypted with one password decrypts only with that
 * password, and decryptContent also accepts the sealed text with a newline inside it. decrypt
 * returns null for a wrong password or for input that is not a sealed text, rather than throwing.
 */
package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherTest
{
	@Test
	public void encryptedTextComesBackOnlyWithTheSamePassword()
	{
		// Holds a tilde and a non-ASCII letter, so UTF-8 bytes and the "~" separator must both
		// survive the round trip.
		String text = "<p>at Zarephath a widow's table ~ é</p>";
		String sealed = new Cipher("one").encrypt(text.getBytes(StandardCharsets.UTF_8));
		assertEquals(text, new Cipher("one").decrypt(sealed));
		// A newline inserted after 20 characters must not stop decryptContent from recovering the
		// text.
		assertEquals(text, new Cipher("one").decryptContent(sealed.substring(0, 20) + "\n" + sealed.substring(20), "utf-8"));
		assertNull(new Cipher("two").decrypt(sealed));
		assertNull(new Cipher("one").decrypt("not cipher text!"));
		assertNull(new Cipher("one").decrypt("c2hvcnQ="));
	}
}
