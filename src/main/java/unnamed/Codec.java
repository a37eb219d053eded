package unnamed;

import org.bouncycastle.util.encoders.Hex;

/**
 * Hex encode and decode for server request data; hands on to BouncyCastle's Hex.
 */
public final class Codec extends Hex
{
}
