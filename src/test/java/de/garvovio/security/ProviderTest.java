/*
 * Checks the algorithms registered by the security provider named "bcs" against the classes that
 * implement them directly. The RIPEMD-160 and SHA-256 variants must hash this text as the plain
 * algorithm hashes it with CR, LF and the end-of-file mark removed. The "BCS" signature must sign
 * and verify over those same filtered bytes, and an A004Verifier fed the filtered text must accept
 * the result.
 */
package de.garvovio.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.security.jce.RIPEMD160_BCS;
import de.garvovio.security.jce.SHA256_BCS;
import de.garvovio.zkasecurity.A004PrivateKey;
import de.garvovio.zkasecurity.A004Verifier;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;

import org.junit.jupiter.api.Test;

class ProviderTest {

    /**
     * Holds each byte the filtering digests skip: CR, LF and 0x1A; WITHOUT_BREAKS is the same text
     * with them removed.
     */
    static final byte[] TEXT = "line one\r\nline two\n\u001a".getBytes(StandardCharsets.US_ASCII);
    static final byte[] WITHOUT_BREAKS = "line oneline two".getBytes(StandardCharsets.US_ASCII);

    @Test
    void registeredAlgorithmsMatchTheDirectClasses() throws Exception {
        // The general provider name is "BC", while the filtering algorithms belong to the provider
        // named "bcs".
        assertEquals("BC", ProviderFactory.getProvider());

        MessageDigest ripemd = MessageDigest.getInstance("RIPEMD160/BCS");
        assertEquals("bcs", ripemd.getProvider().getName());
        assertArrayEquals(new RIPEMD160_BCS().getMessageDigest().digest(TEXT), ripemd.digest(TEXT));
        // line breaks and end of file marks do not count
        assertArrayEquals(MessageDigest.getInstance("RIPEMD160", "BC").digest(WITHOUT_BREAKS), ripemd.digest(TEXT));
        MessageDigest sha = MessageDigest.getInstance("SHA-256/BCS");
        assertArrayEquals(new SHA256_BCS().getMessageDigest().digest(TEXT), sha.digest(TEXT));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(WITHOUT_BREAKS), sha.digest(TEXT));
        // Feeding one byte at a time must filter the same way as updating with the whole array.
        for (byte b : TEXT)
            sha.update(b);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(WITHOUT_BREAKS), sha.digest());

        // A new key pair is made for user "USER0001" with a null random source.
        A004PrivateKey key = new A004PrivateKey("USER0001", (SecureRandom) null);
        Signature bcs = Signature.getInstance("BCS");
        bcs.initSign(key.getPrivateKey());
        bcs.update(TEXT);
        byte[] signature = bcs.sign();
        byte[] file = new byte[512];
        // The verifier takes the signature as 128 bytes at offset 11 of a 512-byte block; the rest
        // of the block stays zero.
        System.arraycopy(signature, 0, file, 11, 128);
        A004Verifier verifier = new A004Verifier(key);
        // The verifier is fed the already filtered text, so it succeeds only if the signature
        // covered the filtered bytes.
        verifier.addBytes(WITHOUT_BREAKS, 0, WITHOUT_BREAKS.length);
        assertTrue(verifier.verify(file));

        bcs.initVerify(key.getPublicKey());
        bcs.update(TEXT);
        assertTrue(bcs.verify(signature));
        // verify resets the Signature object, so this update starts new data that differs from
        // TEXT, and verifying it must fail.
        bcs.update(WITHOUT_BREAKS, 1, 5);
        assertFalse(bcs.verify(signature));
    }
}
