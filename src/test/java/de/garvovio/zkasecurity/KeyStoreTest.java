/*
 * Round-trips private keys through password-protected PKCS stores, checks how wrong or missing
 * passwords fail, and runs KeyStore.main with its standard output captured and compared.
 */
package de.garvovio.zkasecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.junit.jupiter.api.Test;

class KeyStoreTest {

    @Test
    void privateKeysAreStoredUnderAPasswordAndLoadedBack() throws Exception {
        PasswordCallback password = () -> "s3cret".toCharArray();
        A006PrivateKey a006 = new A006PrivateKey(2048, null);
        A006PrivateKey loaded = A006PrivateKey.fromPKCS(a006.toPKCS(password), password);
        assertEquals(a006.getPrivateKey().getPrivateExponent(), loaded.getPrivateKey().getPrivateExponent());
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(new byte[] { 1, 2, 3 });
        // The original key verifies a signature made by the loaded one, so the loaded private key
        // works and does not merely match in exponent.
        a006.verify(loaded.sign(digest, null), digest);

        X002PrivateKey x002 = new X002PrivateKey("USER0001", (SecureRandom) null);
        // A store written with a null callback loads back with a null callback, and the user ID
        // passed to fromPKCS comes back from getBcsId.
        X002PrivateKey x002Loaded = X002PrivateKey.fromPKCS(x002.toPKCS(null), "USER0001", null);
        assertEquals(x002.getPublicKey().getModulus(), x002Loaded.getPublicKey().getModulus());
        assertEquals("USER0001", x002Loaded.getBcsId());

        E002PrivateKey e002 = new E002PrivateKey("USER0001", (SecureRandom) null);
        byte[] store = e002.toPKCS(password);
        // A protected store rejects a wrong and a missing password alike with
        // InvalidPasswordException; decryptData on a few bytes that are no store does the same.
        assertThrows(InvalidPasswordException.class, () -> E002PrivateKey.fromPKCS(store, "USER0001", () -> "wrong".toCharArray()));
        assertThrows(InvalidPasswordException.class, () -> E002PrivateKey.fromPKCS(store, "USER0001", null));
        assertThrows(InvalidPasswordException.class, () -> KeyStore.decryptData(new byte[] { 0x30, 0x03, 1, 2, 3 }, "x".toCharArray()));
    }

    @Test
    void mainRunsTheRoundTrip() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a failing main still
        // leaves the console intact for later tests.
        System.setOut(new PrintStream(bos, true));
        try {
            KeyStore.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("Equal: true", bos.toString().trim());
    }
}
