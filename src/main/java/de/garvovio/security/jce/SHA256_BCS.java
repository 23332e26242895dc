package de.garvovio.security.jce;

import org.bouncycastle.crypto.digests.SHA256Digest;

import java.security.MessageDigest;
import java.security.MessageDigestSpi;

/**
 * SHA-256 digest that ignores all line feed (10), carriage return (13) and
 * end-of-file (26) bytes of the input data.
 */
public class SHA256_BCS extends MessageDigestSpi {

    /**
     * Single digest state per instance; concurrent use of one instance would mix inputs.
     */
    private SHA256Digest md = new SHA256Digest();

    public SHA256_BCS() {
        super();
    }

    /*
     * Completes the hash computation by performing final operations such as padding.
     * Computes the final hash and returns the final value as a byte[] of 32 bytes.
     * Once engineDigest has been called, the engine is reset.
     * Returns: the array of bytes for the resulting hash value.
     */
    protected byte[] engineDigest() {
        byte[] toReturn = new byte[32];
        // doFinal writes the 32-byte SHA-256 value and resets md, so the next update starts a
        // fresh hash.
        md.doFinal(toReturn, 0);
        return toReturn;
    }

    /*
     * Resets the digest for further use.
     */
    protected void engineReset() {
        md.reset();
    }

    /*
     * Updates the digest using the specified byte.
     * Params: input - the byte to use for the update.
     */
    protected void engineUpdate(byte input) {
        // Same filter as the array update, so feeding bytes one at a time yields the same hash as
        // feeding the whole array.
        if (input == 10 || input == 13 || input == 26) return;
        md.update(input);
    }

    /*
     * Updates the digest using the specified array of bytes, starting at the specified offset.
     * Params:
     *   input   - the array of bytes to use for the update.
     *   offset  - the offset to start from in the array of bytes.
     *   len     - the number of bytes to use, starting at offset.
     */
    protected void engineUpdate(byte[] input, int offset, int len) {
        // Turns len into an exclusive end index, so the loops compare against one bound; offset +
        // len overflowing int would make the loop skip all input.
        len += offset;

        while (offset < len) {
            int i = offset;

            // Scans forward to the next 10, 13 or 26 byte so the run before it goes to the digest
            // in one bulk update.
            for (; i < len; i += 1) {
                byte b = input[i];
                if (b == 10 || b == 13 || b == 26) break;
            }
            if (i > offset) {
                md.update(input, offset, i - offset);
            }
            // Skips the separator at i and any further ones, leaving offset on the next kept byte
            // or at len.
            for (offset = i + 1; offset < len; offset += 1) {
                byte b = input[offset];
                if (b != 10 && b != 13 && b != 26) break;
            }
        }
    }

    public MessageDigest getMessageDigest() {
        return new DigestWrapper();
    }

    /**
     * Exposes this SPI as a MessageDigest; every call goes to the enclosing instance, so all
     * wrappers from one SHA256_BCS share a single digest state.
     */
    private class DigestWrapper extends MessageDigest {

        public DigestWrapper() {
            super("SHA256/BCS");
        }

        @Override
        protected void engineUpdate(byte input) {
            SHA256_BCS.this.engineUpdate(input);
        }

        @Override
        protected void engineUpdate(byte[] input, int offset, int len) {
            SHA256_BCS.this.engineUpdate(input, offset, len);
        }

        @Override
        protected byte[] engineDigest() {
            return SHA256_BCS.this.engineDigest();
        }

        @Override
        protected void engineReset() {
            SHA256_BCS.this.engineReset();
        }

    }
}
