package unnamed;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Blowfish on one 8-byte block, handing on to BouncyCastle's BlowfishEngine. The key is a
 * ByteCopy of 4 to 56 bytes.
 */
public final class CipherCore implements Transform
{
	private final BlowfishEngine engine = new BlowfishEngine();

	public final void init(final boolean encrypt, final Callback params) {
		// params must be a ByteCopy; any other Callback throws ClassCastException here.
		this.engine.init(encrypt, new KeyParameter(((ByteCopy)params).bytes));
	}

	public final int transform(final byte[] input, final int inOffset, final byte[] output, final int outOffset) {
		// Returns the bytes written, the block size of 8; both arrays need 8 bytes from their
		// offsets.
		return this.engine.processBlock(input, inOffset, output, outOffset);
	}

	public final int getBlockSize() {
		return this.engine.getBlockSize();
	}

	public final void reset() {
		this.engine.reset();
	}
}
