package unnamed;

/**
 * Base of the buffering block ciphers: the block transform, a one-block buffer and the direction.
 */
public abstract class BlockCipher
{
	protected Transform cipher;
	protected byte[] buf;
	protected int bufOff;
	protected boolean forEncryption;

	public int getBlockSize() {
		return this.cipher.getBlockSize();
	}

	/**
	 * Clears the buffer and resets the transform, keeping the key and direction.
	 */
	public void reset() {
		// The buffer is zeroed, so no byte of an earlier block stays in it after reset.
		for (int i = 0; i < this.buf.length; i++) {
			this.buf[i] = 0;
		}
		this.bufOff = 0;
		// With a CipherMode as transform, this also starts its chain again from the IV.
		this.cipher.reset();
	}

	public abstract int getUpdateOutputSize(int len);

	public abstract int doFinal(byte[] out, int outOff) throws CipherException;

	public abstract int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff);

	public abstract void init(boolean forEncryption, Callback params);

	public abstract int getOutputSize(int len);
}
