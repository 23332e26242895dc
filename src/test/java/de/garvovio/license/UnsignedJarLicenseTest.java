/*
 * Checks that a licence is refused unless the signature on its first line was made by the built-in
 * key. Three inputs each end in NoLicenseException: a signature by a freshly generated key over
 * the same text, a null stream, and a first line that is not hexadecimal.
 */
package de.garvovio.license;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.util.HexTool;
import de.garvovio.zkasecurity.DirectSecurity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.jupiter.api.Test;

class UnsignedJarLicenseTest {

    static final String TEXT = "licensee=Example GmbH\nexpires=31.12.2099\n";

    /**
     * A licence stream is the signature in hex, a line break, then the licence text, all encoded
     * as ISO-8859-1.
     */
    static ByteArrayInputStream licence(String signatureHex, String text) {
        return new ByteArrayInputStream((signatureHex + "\n" + text).getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void licencesNotSignedByTheBuiltInKeyAreRefused() throws Exception {
        KeyPairGenerator kpg = DirectSecurity.getRSAKeyPairGenerator();
        kpg.initialize(2048);
        KeyPair other = kpg.generateKeyPair();
        // The algorithm and the signed text match a real licence, so the key is the only thing
        // that differs.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(other.getPrivate());
        s.update(TEXT.getBytes(StandardCharsets.ISO_8859_1));
        String signature = HexTool.toHex(s.sign());
        // a correct signature, but by another key
        assertThrows(NoLicenseException.class, () -> new UnsignedJarLicense(licence(signature, TEXT)));
        // no licence, or a first line that is no signature
        assertThrows(NoLicenseException.class, () -> new UnsignedJarLicense(null));
        NoLicenseException e = assertThrows(NoLicenseException.class, () -> new UnsignedJarLicense(licence("not hex", TEXT)));
        // The failure to parse the hex is kept as the cause rather than swallowed.
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
}
