package shared;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the favourites lines and the encrypted song pages: AES/CBC/PKCS5Padding with the
 * SHA-256 of the password as key; the text is Base64 of a random 16-byte IV followed by the
 * cipher text, on one line.
 */
public class Cipher
{
	private final SecretKeySpec key;

	public Cipher(String password)
	{
		try
		{
			// SHA-256 gives 32 bytes, so the key is AES-256 whatever the password's length.
			key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), "AES");
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(byte[] data)
	{
		try
		{
			byte[] iv = new byte[16];
			// A new IV is drawn each call, so the same line encrypts to different text each time.
			// Compare decrypted text, never cipher text.
			new SecureRandom().nextBytes(iv);
			javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(javax.crypto.Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] encrypted = aes.doFinal(data);
			byte[] all = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
			// The basic encoder adds no line breaks. For example, 20 data bytes pad to 32; with
			// the 16 IV bytes that is 48 bytes, or 64 Base64 characters.
			return Base64.getEncoder().encodeToString(all);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String text)
	{
		return decryptContent(text, "UTF-8");
	}

	/**
	 * Gives null when the text is no cipher text of this password. Line breaks in the Base64
	 * text are ignored.
	 */
	public String decryptContent(String text, String charset)
	{
		try
		{
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
			byte[] all = Base64.getMimeDecoder().decode(text);
			javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Input shorter than 16 bytes fails here and ends in the catch, giving null.
			aes.init(javax.crypto.Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
			return new String(aes.doFinal(all, 16, all.length - 16), charset);
		}
		catch (Exception e)
		{
			Log.d("Cipher", "decrypt failed " + e.toString());
			return null;
		}
	}
}
