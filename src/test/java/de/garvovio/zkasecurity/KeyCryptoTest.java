/*
 * Checks the key classes of this package by making fresh keys, signing, encrypting or
 * authenticating a fixed input, and then confirming each result by a second route. That second
 * route is the package's own public-key classes or the JDK's Signature, Bouncy Castle's RIPEMD-160
 * digest and the X.509 certificate API. Besides round trips, the tests pin down exact formats:
 * where the user ID sits in an A004 signature file, which key usage bits each certificate carries,
 * and which text each key hash covers.
 */
package de.garvovio.zkasecurity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.ebics.client.CertificateAsKey;
import de.garvovio.ebics.security.AuthenticationHandler;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.ebics.security.SignatureHandler;
import de.garvovio.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.junit.jupiter.api.Test;

class KeyCryptoTest {

    static final byte[] DATA = "order data to be signed".getBytes(StandardCharsets.UTF_8);

    static byte[] sha256(byte[] b) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(b);
    }

    @Test
    void a004SignatureFileVerifiesOnlyForTheSignedData() throws Exception {
        A004PrivateKey key = new A004PrivateKey("USER0001", (SecureRandom) null);
        A004Signature signer = new A004Signature(key);
        signer.addBytes(DATA, 0, DATA.length);
        // finish returns the complete signature file; the test expects the user ID given to the
        // key as 8 ASCII bytes starting at offset 139 of it.
        byte[] file = signer.finish("payments.txt", new Date(), "FUL");
        assertEquals("USER0001", new String(file, 139, 8, StandardCharsets.US_ASCII));

        A004PublicKey pub = A004PublicKey.fromINI(key.getINI());
        A004Verifier verifier = new A004Verifier(pub);
        verifier.addBytes(DATA, 0, DATA.length);
        assertTrue(verifier.verify(file));
        // A verifier fed DATA without its first byte must reject the same file, so the outcome
        // depends on the bytes added and not only on the file.
        A004Verifier other = new A004Verifier(pub);
        other.addBytes(DATA, 1, DATA.length - 1);
        assertFalse(other.verify(file));
        // signing a finished digest gives a signature of the same data
        MessageDigest ripemd = SignatureHandler.A004.getMessageDigest();
        // sign takes a RIPEMD digest already finished by the handler's message digest, not the
        // data itself.
        byte[] hash = ripemd.digest(DATA);
        assertTrue(de.garvovio.security.jce.BcsSignature.verify(key.sign(hash), pub.getPublicKey(), hash));
    }

    @Test
    void a005SignatureIsPkcs1OverTheDigest() throws Exception {
        A005PrivateKey key = new A005PrivateKey(2048, null);
        byte[] digest = sha256(DATA);
        byte[] signature = key.sign(digest);
        // verify throws SignatureException on a mismatch instead of returning false, so this bare
        // call is the positive check.
        key.verify(signature, digest);
        assertThrows(SignatureException.class, () -> key.verify(signature, sha256(new byte[1])));
        // The JDK hashes the raw DATA itself and accepts the signature, so sign(digest) gives a
        // PKCS#1 v1.5 signature over the SHA-256 hash.
        Signature jdk = Signature.getInstance("SHA256withRSA");
        jdk.initVerify(key.getPublicKey());
        jdk.update(DATA);
        assertTrue(jdk.verify(signature));
    }

    @Test
    void a006SignatureIsPssOverTheDigest() throws Exception {
        A006PrivateKey key = new A006PrivateKey(2048, null);
        byte[] digest = sha256(DATA);
        byte[] signature = key.sign(digest, null);
        key.verify(signature, digest);
        assertThrows(SignatureException.class, () -> key.verify(signature, sha256(new byte[1])));
        Signature jdk = Signature.getInstance("RSASSA-PSS");
        jdk.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        jdk.initVerify(key.getPublicKey());
        // Unlike the A005 test, the JDK is fed the digest rather than DATA, so the PSS signature
        // covers SHA-256 of that digest: sign hashes the digest it is given once more.
        jdk.update(digest);
        assertTrue(jdk.verify(signature));
    }

    @Test
    void transactionKeyAndContentEncryption() throws Exception {
        byte[] plain = new byte[5000];
        for (int i = 0; i < plain.length; i++)
            plain[i] = (byte) (i * 7);
        E001PrivateKey e001 = new E001PrivateKey("USER0001", (SecureRandom) null);
        E002PrivateKey e002 = new E002PrivateKey("USER0001", (SecureRandom) null);
        for (EncryptionHandler handler : new EncryptionHandler[] { EncryptionHandler.E001, EncryptionHandler.E002 }) {
            RSAPrivateKey user = handler == EncryptionHandler.E001 ? e001 : e002;
            SecretKey secret = handler.createSecretKey();
            byte[] wrapped = handler.encrypt(user.getPublicKey(), secret);
            byte[] unwrapped = handler == EncryptionHandler.E001 ? e001.decrypt(wrapped) : e002.decrypt(wrapped);
            // Content is encrypted with the original secret but decrypted with the key rebuilt
            // from the unwrapped bytes, so the round trip also proves that the wrapped key carries
            // the secret.
            SecretKey key = handler.getDecoded(unwrapped);

            ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
            OutputStream os = handler.encryptContent(secret, encrypted);
            os.write(plain);
            os.close();
            assertEquals(handler.computeEncryptedSize(plain.length), encrypted.size());
            // A stream that passed the plain bytes through unchanged would fail this assertion.
            assertFalse(Arrays.equals(plain, Arrays.copyOf(encrypted.toByteArray(), plain.length)));
            // Both overloads of decryptContent are checked: one reads through an input stream, the
            // other decrypts whatever is written to it.
            assertArrayEquals(plain, Streams.readAll(handler.decryptContent(key, new ByteArrayInputStream(encrypted.toByteArray()))));
            ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
            OutputStream ds = handler.decryptContent(key, decrypted);
            ds.write(encrypted.toByteArray());
            ds.close();
            assertArrayEquals(plain, decrypted.toByteArray());
        }
    }

    @Test
    void authenticationValuesCheckWithThePublicKey() throws Exception {
        X002PrivateKey x002 = new X002PrivateKey("USER0001", (SecureRandom) null);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(DATA);
        // The JDK's SHA256withRSA over the raw DATA accepts the value, so digest and authenticate
        // together give a PKCS#1 v1.5 signature over DATA; the X001 part below does the same with
        // SHA-1.
        byte[] value = x002.authenticate(X002PublicKey.digest(md));
        Signature jdk = Signature.getInstance("SHA256withRSA");
        jdk.initVerify(x002.getPublicKey());
        jdk.update(DATA);
        assertTrue(jdk.verify(value));
        jdk.initVerify(new X002PrivateKey("USER0002", (SecureRandom) null).getPublicKey());
        jdk.update(DATA);
        assertFalse(jdk.verify(value));

        X001PrivateKey x001 = new X001PrivateKey("USER0001", (SecureRandom) null);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(DATA);
        value = x001.authenticate(X001PublicKey.digest(sha1));
        jdk = Signature.getInstance("SHA1withRSA");
        jdk.initVerify(x001.getPublicKey());
        jdk.update(DATA);
        assertTrue(jdk.verify(value));
    }

    @Test
    void selfSignedCertificatesReadBackAsKeys() throws Exception {
        X500Principal dn = new X500Principal("CN=User One,O=Garvovio");
        A006PrivateKey sig = new A006PrivateKey(2048, null);
        X002PrivateKey auth = new X002PrivateKey("USER0001", (SecureRandom) null);
        E002PrivateKey encr = new E002PrivateKey("USER0001", (SecureRandom) null);
        // Only the encryption certificate is made with true as the last argument, and only that
        // certificate is checked below for an endless expiry.
        X509Certificate[] certs = {
            SignatureHandler.A006.createSigSelfSignedCertificate(sig, dn, false),
            AuthenticationHandler.createSelfSignedCertificate(auth, dn, false),
            EncryptionHandler.createSelfSignedCertificate(encr, dn, true) };
        RSAPrivateKey[] keys = { sig, auth, encr };
        // These are the digitalSignature and nonRepudiation bits per certificate, in the order of
        // certs: the signature certificate has only nonRepudiation, the authentication one only
        // digitalSignature, and the encryption one neither.
        boolean[][] usage = { { false, true }, { true, false }, { false, false } };
        for (int i = 0; i < certs.length; i++) {
            certs[i].verify(keys[i].getPublicKey());
            assertEquals(dn, certs[i].getSubjectX500Principal());
            CertificateAsKey asKey = new CertificateAsKey(certs[i].getEncoded());
            assertEquals(keys[i].getPublicKey().getModulus(), asKey.getModulus());
            assertEquals(usage[i][0], certs[i].getKeyUsage()[0]); // digitalSignature
            assertEquals(usage[i][1], certs[i].getKeyUsage()[1]); // nonRepudiation
        }
        assertTrue(certs[2].getKeyUsage()[2]); // keyEncipherment
        assertTrue(certs[2].getNotAfter().getTime() == SignatureHandler.ENDLESS_CERT_EXPIRATION);
        // under H005 a certificate key is hashed over the certificate, otherwise over the key
        CertificateAsKey encrKey = new CertificateAsKey(certs[2].getEncoded());
        // E002_H005 hashes the full DER certificate, while plain E002 gives the certificate-backed
        // key the same hash as the bare public key.
        assertArrayEquals(sha256(certs[2].getEncoded()), EncryptionHandler.E002_H005.getHash(encrKey));
        assertArrayEquals(EncryptionHandler.E002.getHash(encr.getPublicKey()), EncryptionHandler.E002.getHash(encrKey));
    }

    @Test
    void keyHashesAsTheIniLettersShowThem() throws Exception {
        E002PrivateKey key = new E002PrivateKey("USER0001", (SecureRandom) null);
        RSAPublicKey pub = key.getPublicKey();
        // The text is the exponent in lowercase hex without leading zeros, a space, then the
        // modulus written the same way; with exponent 65537 it begins "10001 ".
        String text = pub.getPublicExponent().toString(16) + " " + pub.getModulus().toString(16);
        byte[] expected = sha256(text.getBytes(StandardCharsets.US_ASCII));
        assertEquals("10001", pub.getPublicExponent().toString(16));
        // The key's own hash and the A006 and X002 handlers all give SHA-256 over this text; E001
        // uses SHA-1 instead.
        assertArrayEquals(expected, key.getHash());
        assertArrayEquals(expected, SignatureHandler.A006.getHash(pub));
        assertArrayEquals(expected, AuthenticationHandler.X002.getHash(pub));
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.US_ASCII)),
                EncryptionHandler.E001.getHash(pub));
        // A004 hashes the exponent and modulus, each as 128 bytes, with plain RIPEMD-160
        A004PrivateKey a004 = new A004PrivateKey("USER0001", (SecureRandom) null);
        RIPEMD160Digest ripemd = new RIPEMD160Digest();
        ripemd.update(a004.getPublicExponent(), 0, 128);
        ripemd.update(a004.getModulus(), 0, 128);
        byte[] hash = new byte[20];
        ripemd.doFinal(hash, 0);
        assertArrayEquals(hash, a004.getHash());
    }
}
