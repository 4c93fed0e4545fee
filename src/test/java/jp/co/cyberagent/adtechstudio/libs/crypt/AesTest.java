/*
 * Checks that Aes round trips text through Base64, non-ASCII characters included, and what it
 * returns for a wrong key or empty input.
 */
package jp.co.cyberagent.adtechstudio.libs.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesTest {
	private static final String KEY = "0123456789abcdef";
	private static final String SALT = "fedcba9876543210";

	@Test
	public void encryptsAndDecryptsBack() {
		String crypt = Aes.encryptBase64("dspuid=ユーザー1", KEY, SALT);
		assertNotEquals("dspuid=ユーザー1", crypt);
		assertEquals("dspuid=ユーザー1", Aes.decryptBase64(crypt, KEY, SALT));
		// Decrypting with a key that differs only in its last character gives null; encrypting an
		// empty string also gives null.
		assertNull(Aes.decrypt(Aes.encrypt("x", KEY, SALT), "0123456789abcdeX", SALT));
		assertNull(Aes.encrypt("", KEY, SALT));
	}
}
