/*
 * Callback that pairs a byte array with another Callback.
 */
package unnamed;

public final class ByteWrapper implements Callback
{
	public byte[] bytes;
	public Callback source;
}
