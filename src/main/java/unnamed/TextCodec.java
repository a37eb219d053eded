package unnamed;

import org.bouncycastle.util.encoders.Base64;

/**
 * Base64 encode and decode for settings and keys; hands on to BouncyCastle's Base64.
 */
public final class TextCodec extends Base64
{
}
