/*
 * Encrypts and decrypts strings with a padded block cipher keyed by a TextCodec-decoded key, and
 * carries the ciphertext as TextCodec-encoded text. setKey has to be called before either method.
 * Each call sets the cipher up again for its own direction, so encrypt and decrypt calls can
 * alternate on one instance.
 */
package unnamed;

public final class TextCipher {
    private byte[] key;
    private byte[] input;
    private BlockCipher cipher = new PaddedBlockCipher(new CipherMode(new CipherEngine()));

    /**
     * Only encodes the decimal digits of id with TextCodec; there is no encryption here.
     */
    public static String encodeId(long id) {
        String currentId = Long.toString(id);
        return new String(TextCodec.encode(currentId.getBytes()));
    }

    public final String encrypt(String message) {
        input = message.getBytes();
        cipher.init(true, new ByteCopy(key));

        // getOutputSize leaves room for the padding. processBytes writes a first part, and doFinal
        // writes the rest starting at processLen. A CipherException makes the result null.
        byte[] buffer = new byte[cipher.getOutputSize(input.length)];
        int processLen = cipher.processBytes(input, 0, input.length, buffer, 0);

        String output = null;
        try {
            cipher.doFinal(buffer, processLen);
            output = new String(TextCodec.encode(buffer));
        }
        catch (CipherException e) {
        }

        return output;
    }

    public final void setKey(String key) {
        this.key = TextCodec.decode(key.getBytes());
    }

    public final String decrypt(String message) {
        cipher.init(false, new ByteCopy(key));

        String output = null;
        try {
            byte[] input = TextCodec.decode(message.getBytes());
            byte[] buffer = new byte[cipher.getOutputSize(input.length)];
            int processLen = cipher.processBytes(input, 0, input.length, buffer, 0);
            cipher.doFinal(buffer, processLen);
            // The buffer can be longer than the plaintext; its unused zero bytes are removed by
            // trim, together with any whitespace at either end of the plaintext. A CipherException
            // makes the result null.
            output = new String(buffer).trim();
        }
        catch (CipherException e) {
        }

        return output;
    }
}
