/*
 * Round-trips a password with an accented character through the prefixed crypt form. It also
 * checks that plain text is not taken as crypted, that an empty payload decrypts to empty, and
 * that bad input is refused.
 */
package com.ixvodex.util.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.util.CException;

import org.junit.Test;

public class CCryptonTest {

	@Test
	public void cryptsAndDecryptsBack() throws Exception {
		String wCrypted = CCrypton.X3CryptPrefixedString("mot de passe é");
		assertTrue(CCrypton.isCryptedPrefixedString(wCrypted));
		assertFalse(CCrypton.isCryptedPrefixedString("mot de passe é"));
		assertEquals("mot de passe é", CCrypton.X3DecryptPrefixedString(wCrypted));
		// A bare CRYPT: prefix with nothing after it decrypts to an empty string.
		assertEquals("", CCrypton.X3DecryptPrefixedString("CRYPT:"));
	}

	@Test(expected = CException.class)
	public void refusesWhatCryptNeverGives() throws Exception {
		// Decrypting this input must throw CException rather than return a value.
		CCrypton.X3Decrypt("3G");
	}
}
