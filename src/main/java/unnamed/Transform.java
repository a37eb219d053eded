/*
 * Declares a resettable block transform, initialised for one direction, that maps input bytes to
 * output at given offsets.
 */
package unnamed;

public interface Transform {

	public abstract void init(boolean forEncryption,
			Callback params);
	public abstract int transform(byte[] input, int inOffset, byte[] output,
			int outOffset);
	public abstract int getBlockSize();
	public abstract void reset();
	
}
