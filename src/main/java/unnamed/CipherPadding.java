package unnamed;

/**
 * PKCS7 padding: every pad byte holds the number of pad bytes.
 */
public final class CipherPadding
{
	/**
	 * Fills the block from inOff to its end and returns the number of bytes added.
	 */
	public final int addPadding(final byte[] in, int inOff) {
		// For an 8-byte block and inOff 5 this writes three bytes of value 3; inOff equal to the
		// length adds nothing and returns 0.
		final int count = in.length - inOff;
		while (inOff < in.length) {
			in[inOff] = (byte)count;
			inOff++;
		}
		return count;
	}

	/**
	 * Returns the number of pad bytes at the end of the block.
	 */
	public final int padCount(final byte[] in) throws InvalidCipherDataException {
		final int count = in[in.length - 1] & 0xff;
		// A count of 0 or above the length is rejected before the loop indexes the block.
		if (count == 0 || count > in.length) {
			throw new InvalidCipherDataException("pad block corrupted");
		}
		for (int i = in.length - count; i < in.length; i++) {
			if (in[i] != (byte)count) {
				throw new InvalidCipherDataException("pad block corrupted");
			}
		}
		return count;
	}
}
