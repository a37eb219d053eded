/*
 * Callback holding its own copy of a byte array, separate from the source array.
 */
package unnamed;

public final class ByteCopy implements Callback
{
	public byte[] bytes;
	
	public ByteCopy(final byte[] a) {
		this(a, 0, a.length);
	}
	
	private ByteCopy(final byte[] b, final int n, final int length) {
		super();
		this.bytes = new byte[length];
		System.arraycopy(b, n, this.bytes, 0, length);
	}
}
