package unnamed;

/**
 * Streams bytes from input to output; transform returns an int count.
 */
public interface Transform {

	public abstract void setListener(boolean handleComplete,
			Callback completionCallback);
	public abstract int transform(byte[] input, int inOffset, byte[] output,
			int outOffset);
	public abstract int available();
	public abstract void close();
	
}
