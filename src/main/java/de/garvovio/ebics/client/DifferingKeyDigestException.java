/*
 * Signals that a bank key's version or digest differs from what was expected, and supplies the
 * static checks that throw it. Comparisons test prefixes: an expected digest matches when it is
 * the leading part of the found one, either as bytes (lazyEquals) or as case-insensitive hex
 * (lazyEqualsString). The lazy variants skip the check when nothing is expected and also accept a
 * certificate digest from the given X509Data. The byte-array variants hex-encode the expected
 * digest, so the exception always stores it as a string.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.response.InvalidOrderDataFormatException;
import de.garvovio.ebics.schema.signature.X509Data;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.util.HexTool;
import de.garvovio.util.LogUtils;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.logging.Level;

public class DifferingKeyDigestException extends IOException {

    private static final long serialVersionUID = 1L;

    private String expectedString;

    private byte[] found;

    private final String foundKeyVersion;

    private final String expectedKeyVersion;

    private DifferingKeyDigestException(String expectedKeyVersion, String expected, String foundKeyVersion,
            byte[] found) {
        this.expectedKeyVersion = expectedKeyVersion;
        this.expectedString = expected;
        this.foundKeyVersion = foundKeyVersion;
        this.found = found;
    }

    /**
     * Decodes the stored hex string back into bytes.
     */
    @Deprecated
    public byte[] getExpected() {
        return HexTool.fromHex(expectedString);
    }

    public byte[] getFound() {
        return found;
    }

    public String getExpectedString() {
        return expectedString;
    }

    public String getExpectedKeyVersion() {
        return expectedKeyVersion;
    }

    public String getFoundKeyVersion() {
        return foundKeyVersion;
    }

    /**
     * Throws when the versions differ or when expected is not a prefix of found. A null
     * expectedKeyVersion causes a NullPointerException.
     */
    @Deprecated
    public static void compareDigests(String expectedKeyVersion, byte[] expected, String foundKeyVersion, byte[] found)
                    throws DifferingKeyDigestException {
        if (!expectedKeyVersion.equals(foundKeyVersion) || !lazyEquals(expected, found)) {
            throw new DifferingKeyDigestException(expectedKeyVersion, HexTool.toHex(expected), foundKeyVersion, found);
        }
    }

    /**
     * Compares in hex with case ignored. A null or empty expectedHash matches any non-empty found
     * hex.
     */
    public static void compareDigestsString(String expectedKeyVersion, String expectedHash, String foundKeyVersion, byte[] foundHash)
                    throws DifferingKeyDigestException {
        if (!expectedKeyVersion.equals(foundKeyVersion) || !lazyEqualsString(expectedHash, HexTool.toHex(foundHash))) {
            throw new DifferingKeyDigestException(expectedKeyVersion, expectedHash, foundKeyVersion, foundHash);
        }
    }

    /**
     * A null expected digest means no check. With equal versions, three candidates are tried in
     * order: the found digest, the E002 certificate digest, and the E002 hash of the first main
     * key's public key. A failure to read the main key is logged and leads to the throw. Differing
     * versions throw straight away.
     */
    @Deprecated
    public static void lazyCompareDigests(String expectedKeyVersion, byte[] expected, String foundKeyVersion,
            byte[] found, X509Data x509Data) throws DifferingKeyDigestException {
        if (expected == null) {
            return;
        }
        if (expectedKeyVersion.equals(foundKeyVersion)) {
            if (lazyEquals(expected, found)) {
                return;
            }
            if (x509Data != null) {
                if (lazyEquals(expected, EncryptionHandler.E002.getCertDigest(x509Data))) {
                    return;
                }
                try {
                    Object[] mainKey = x509Data.getMainKey();
                    X509Certificate x509 = (X509Certificate) mainKey[0];
                    if (lazyEquals(expected, EncryptionHandler.E002.getHash((RSAPublicKey) x509.getPublicKey()))) {
                        return;
                    }
                } catch (InvalidOrderDataFormatException e) {
                    LogUtils.logp(DifferingKeyDigestException.class, Level.INFO, "lazyCompareDigests", "Ignoring", e);
                }
            }
        }
        throw new DifferingKeyDigestException(expectedKeyVersion, HexTool.toHex(expected), foundKeyVersion, found);
    }

    /**
     * Unlike the byte-array variant, this version has no main-key fallback; only the found digest
     * and the certificate digest are tried.
     */
    public static void lazyCompareDigests(String expectedKeyVersion, String expectedHash, String foundKeyVersion,
            byte[] found, X509Data x509Data) throws DifferingKeyDigestException {
        if (expectedHash == null) {
            return;
        }
        if (expectedKeyVersion.equals(foundKeyVersion)) {
            if (lazyEqualsString(expectedHash, HexTool.toHex(found))) {
                return;
            }
            if (lazyEqualsString(expectedHash, HexTool.toHex(EncryptionHandler.E002.getCertDigest(x509Data)))) {
                return;
            }
        }
        throw new DifferingKeyDigestException(expectedKeyVersion, expectedHash, foundKeyVersion, found);
    }

    /**
     * The found digest is shown in hex after its key version, so both sides can be compared in one
     * line.
     */
    @Override
    public String getMessage() {
        return "Wrong digest found for key " + expectedKeyVersion + " expected " + expectedString + " found "
                + foundKeyVersion + ":" + HexTool.toHex(found);
    }

    /**
     * Example: expected {1,2} matches found {1,2,3}, while {1,2,3} against {1,2} fails on length.
     * An empty expected array matches any non-null found array.
     */
    private static boolean lazyEquals(byte[] expected, byte[] found) {
        if (found == null) {
            return false;
        }
        if (expected.length > found.length) {
            return false;
        }
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] != found[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: "ab" matches "AB12" because both strings are upper-cased before the prefix test.
     */
    private static boolean lazyEqualsString(String expected, String found) {
        if (found == null || found.isEmpty()) {
            return false;
        }
        if (expected == null || expected.isEmpty()) {
            return true;
        }
        if (expected.length() > found.length()) {
            return false;
        }
        return found.toUpperCase().startsWith(expected.toUpperCase());
    }
}
