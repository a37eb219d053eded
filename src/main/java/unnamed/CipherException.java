package unnamed;

/**
 * Checked failure of a cipher operation.
 */
public class CipherException extends Exception
{
	/**
	 * Checked, so every caller of doFinal must catch or declare it.
	 */
	public CipherException(final String message) {
		super(message);
	}
}
