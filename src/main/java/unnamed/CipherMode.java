package unnamed;

/**
 * CBC chaining over the block transform it is given. The IV comes from a ByteWrapper, whose
 * source goes on to the transform; any other params get an all-zero IV.
 */
public final class CipherMode implements Transform
{
	private final Transform cipher;
	private final byte[] iv;
	// The previous ciphertext block, which the next block is chained with.
	private final byte[] chain;
	// Keeps the incoming ciphertext while decrypting, as input and output may be the same array.
	private final byte[] next;
	private boolean encrypting;

	public CipherMode(final Transform cipher) {
		super();
		this.cipher = cipher;
		final int size = cipher.getBlockSize();
		this.iv = new byte[size];
		this.chain = new byte[size];
		this.next = new byte[size];
	}

	public final void init(final boolean encrypt, Callback params) {
		this.encrypting = encrypt;
		if (params instanceof ByteWrapper) {
			final ByteWrapper wrapper = (ByteWrapper)params;
			// The IV takes the first block-size bytes of the wrapper; a shorter array throws
			// IndexOutOfBoundsException.
			System.arraycopy(wrapper.bytes, 0, this.iv, 0, this.iv.length);
			// The wrapped params, not the wrapper, go on to the block transform.
			params = wrapper.source;
		} else {
			for (int i = 0; i < this.iv.length; i++) {
				this.iv[i] = 0;
			}
		}
		this.cipher.init(encrypt, params);
		// reset copies the new IV into chain, so init must come before any transform.
		reset();
	}

	public final int transform(final byte[] input, final int inOffset, final byte[] output, final int outOffset) {
		final int size = this.chain.length;
		if (this.encrypting) {
			for (int i = 0; i < size; i++) {
				// The plaintext is XORed into the previous ciphertext in place, so chain becomes
				// the cipher's input.
				this.chain[i] ^= input[inOffset + i];
			}
			final int length = this.cipher.transform(this.chain, 0, output, outOffset);
			// The ciphertext just written becomes the chain for the next block.
			System.arraycopy(output, outOffset, this.chain, 0, size);
			return length;
		}
		System.arraycopy(input, inOffset, this.next, 0, size);
		final int length = this.cipher.transform(input, inOffset, output, outOffset);
		for (int i = 0; i < size; i++) {
			// XOR with the previous ciphertext turns the block's output into plaintext.
			output[outOffset + i] ^= this.chain[i];
		}
		System.arraycopy(this.next, 0, this.chain, 0, size);
		return length;
	}

	public final int getBlockSize() {
		return this.cipher.getBlockSize();
	}

	/**
	 * Starts the chain again from the IV.
	 */
	public final void reset() {
		System.arraycopy(this.iv, 0, this.chain, 0, this.chain.length);
		this.cipher.reset();
	}
}
