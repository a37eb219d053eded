/*
 * Encrypts strings to Codec-encoded text and decrypts them back with a padded block cipher, using
 * the key decoded by setKey, which must be called first. Each call re-initialises the cipher for
 * its direction, and a CipherException yields null.
 */
package unnamed;

public final class StringCipher
{
	private BlockCipher cipher;
	private byte[] inputBytes;
	private byte[] key;

	public StringCipher() {
		super();
		this.cipher = new PaddedBlockCipher(new CipherEngine(new CipherCore()));
	}

	public static String hashKey(final String pin, final String phone) {
		return new String(Codec.encode((pin + phone).getBytes()));
	}

	public final String encrypt(final String s) {
		this.inputBytes = s.getBytes();
		this.cipher.init(true, new ByteCopy(this.key));
		final byte[] out = new byte[this.cipher.getOutputSize(this.inputBytes.length)];
		final int processBytes = this.cipher.processBytes(this.inputBytes, 0, this.inputBytes.length, out, 0);
		String s2 = null;
		try {
			this.cipher.doFinal(out, processBytes);
			s2 = new String(Codec.encode(out));
		}
		catch (CipherException ex) {
		}
		return s2;
	}

	public final void setKey(final String s) {
		this.key = Codec.decode(s.getBytes());
	}

	public final String decrypt(final String s) {
		this.cipher.init(false, new ByteCopy(this.key));
		String s2 = null;
		try {
			final byte[] b = Codec.decode(s.getBytes());
			final byte[] out = new byte[this.cipher.getOutputSize(b.length)];
			this.cipher.doFinal(out, this.cipher.processBytes(b, 0, b.length, out, 0));
			// trim removes the unused zero bytes left in the buffer sized by getOutputSize, but it
			// also strips any leading or trailing whitespace from the plaintext.
			s2 = new String(out).trim();
			return s2;
		}
		catch (CipherException ex) {
			return s2;
		}
	}
}
