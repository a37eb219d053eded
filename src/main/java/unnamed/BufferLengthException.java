package unnamed;

/**
 * Thrown when an output buffer is too short or a final block to decrypt is incomplete.
 */
public final class BufferLengthException extends RuntimeException
{
	/**
	 * Unchecked, so callers need not declare it, unlike CipherException.
	 */
	public BufferLengthException(final String message) {
		super(message);
	}
}
