/*
 * Random subclass whose values come from a chain of SHA-1 digests instead of Random's own
 * generator. Seeds are fed into a running digest. Each fill finalizes that digest into the seed
 * buffer and copies bytes out of it. When the buffer runs out, it hashes a counter and the buffer
 * again. At the end it feeds the counter and the buffer back in for the next call.
 */
package unnamed;

import java.util.Random;

import org.bouncycastle.crypto.digests.SHA1Digest;

public final class Sha1Random extends Random
{
    private SHA1Digest digest = new SHA1Digest();

    private byte[]  seed = new byte[digest.getDigestSize()];

    private byte[]  intBytes = new byte[4];

    private byte[]  longBytes = new byte[8];

    private long    counter = 1;

    static
    {
        // Builds and discards one instance when the class loads.
        new Sha1Random();
    }

    public Sha1Random()
    {
        // setSeed ignores zero, so passing 0L to Random adds nothing to the digest; the current
        // time is then absorbed.
        super(0L);
        setSeed(System.currentTimeMillis());
    }

    /**
     * Writes l into the shared 8-byte buffer low byte first; the same array is returned on every
     * call.
     */
    private byte[] longToBytes(long l)
    {
        for (int i = 0; i != longBytes.length; i++)
        {
            longBytes[i] = (byte)l;
            l >>>= 8;
        }

        return longBytes;
    }

    private void absorb(
            byte[]    seed)
    {
        digest.update(seed, 0, seed.length);
    }

    private void fillBytes(
            byte[]   output)
    {
        this.digest.doFinal(seed, 0);

        int    dOff, oOff;

        for (oOff = 0, dOff = 0; oOff != output.length; oOff++, dOff++)
        {
            // With a 20-byte digest, a 25-byte request takes 20 bytes from the first digest and 5
            // from a digest of the counter and the previous block.
            if (dOff == seed.length)
            {
                byte[] cB = longToBytes(counter++);

                digest.update(cB, 0, cB.length);
                digest.update(seed, 0, seed.length);

                this.digest.doFinal(seed, 0);

                dOff = 0;
            }

            output[oOff] = seed[dOff];
        }

        byte[] cB = longToBytes(counter++);

        digest.update(cB, 0, cB.length);
        digest.update(seed, 0, seed.length);
    }

    @Override
    public final int next(
            int    numBits)
    {
        int     v = 0;
        // The byte count rounds up, so 31 bits take 4 bytes, and the mask below keeps only the low
        // numBits.
        byte[]  b = new byte[(numBits + 7) / 8];

        fillBytes(b);

        for (int i = 0; i < b.length; i++)
        {
            v = (v << 8) + (b[i] & 0xff);
        }

        return v & (int)((1L << numBits) - 1);
    }

    @Override
    public final int nextInt()
    {
        int v = 0;
        fillBytes(intBytes);

        for (int i = 0; i < 4; i++)
        {
            v = (v << 8) + (intBytes[i] & 0xff);
        }

        return v;
    }

    @Override
    public final void setSeed(
            long seed)
    {
        // Zero seeds are ignored; any other seed is added to the digest state and never replaces
        // it.
        if (seed != 0)
        {
            absorb(longToBytes(seed));
        }
    }
}
