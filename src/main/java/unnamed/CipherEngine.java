package unnamed;

/**
 * The block cipher, handing each block on to its core transform (Blowfish by default).
 */
public final class CipherEngine implements Transform
{
	private final Transform core;

	/**
	 * The default core is Blowfish, so the block size is 8 bytes.
	 */
	public CipherEngine() {
		this(new CipherCore());
	}

	/**
	 * Every call below goes on to core unchanged.
	 */
	public CipherEngine(final Transform core) {
		super();
		this.core = core;
	}

	public final void init(final boolean encrypt, final Callback params) {
		this.core.init(encrypt, params);
	}

	public final int transform(final byte[] input, final int inOffset, final byte[] output, final int outOffset) {
		return this.core.transform(input, inOffset, output, outOffset);
	}

	public final int getBlockSize() {
		return this.core.getBlockSize();
	}

	public final void reset() {
		this.core.reset();
	}
}
