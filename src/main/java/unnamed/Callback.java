package unnamed;

/**
 * Marker for the parameters handed to a cipher: a key, an IV with its key, or a holder.
 */
public interface Callback
{
}
