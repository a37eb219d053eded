package unnamed;

/**
 * Thrown when decrypted data does not end in valid padding, as after decrypting with a wrong key.
 */
public final class InvalidCipherDataException extends CipherException
{
	/**
	 * A CipherException, so a catch of CipherException catches this too.
	 */
	public InvalidCipherDataException(final String message) {
		super(message);
	}
}
