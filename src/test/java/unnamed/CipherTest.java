/*
 * Checks both ciphers with the keys built as shown: each sample text must encrypt to something
 * different and decrypt back, and a key one step off must decrypt to null, not to garbage. Two
 * fixed inputs must also give fixed outputs. TextCipher takes its key from a numeric id through
 * encodeId, and StringCipher from a PIN and a phone through hashKey.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * TextCipher (Blowfish CBC, Base64) and StringCipher (Blowfish ECB, hex), keyed as Keeper keys them.
 */
public class CipherTest
{
	/**
	 * The empty string is included, so even zero bytes must encrypt to a non-empty result and
	 * round-trip; the last entry spans more than two eight-byte blocks.
	 */
	private static final String[] PLAIN = { "", "1234", "checkmessages",
			"a string longer than two blocks of eight bytes" };

	private static TextCipher textCipher(final long id) {
		final TextCipher cipher = new TextCipher();
		cipher.setKey(TextCipher.encodeId(id));
		return cipher;
	}

	private static StringCipher stringCipher(final String pin) {
		final StringCipher cipher = new StringCipher();
		cipher.setKey(StringCipher.hashKey(pin, "79001234567"));
		return cipher;
	}

	@Test
	public void roundTrip() {
		final TextCipher text = textCipher(1974863025L);
		final StringCipher string = stringCipher("1234");
		for (final String plain : PLAIN) {
			final String a = text.encrypt(plain);
			final String b = string.encrypt(plain);
			assertFalse(plain.equals(a));
			assertFalse(plain.equals(b));
			assertEquals(plain, text.decrypt(a));
			assertEquals(plain, string.decrypt(b));
		}
	}

	@Test
	public void wrongKeyGivesNull() {
		final TextCipher text = textCipher(1974863025L);
		final StringCipher string = stringCipher("1234");
		for (final String plain : PLAIN) {
			assertNull(textCipher(1974863026L).decrypt(text.encrypt(plain)));
			assertNull(stringCipher("4321").decrypt(string.encrypt(plain)));
		}
	}

	@Test
	public void knownAnswers() {
		assertEquals("6d6bgxoDQx0JPcld6MgbfQ==", textCipher(1974863025L).encrypt("79001234567"));
		assertEquals("65d197e97b4b10838f6a1a19843c820c", stringCipher("1234").encrypt("checkmessages"));
	}
}
