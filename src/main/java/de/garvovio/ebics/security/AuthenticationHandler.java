/*
 * Provides the authentication-key variants X001 and X002. Each handler fixes a digest algorithm, a
 * public-key hash and a digest element tagged with the matching algorithm URI and version. The
 * static constants register themselves at class initialisation in a version-indexed table that
 * getInstance reads. The protocol-version lookup picks X001 for H002, a certificate-hashing X002
 * variant for H005 and plain X002 otherwise. Certificate digests hash the DER bytes with the
 * subclass's algorithm, and self-signed certificates come from the shared builder in
 * EncryptionHandler.
 */
package de.garvovio.ebics.security;

import org.bouncycastle.asn1.x509.KeyUsage;
import de.garvovio.ebics.client.CertificateAsKey;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyDigest;
import de.garvovio.ebics.schema.types.AuthenticationVersion;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.zkasecurity.RSAPrivateKey;
import de.garvovio.zkasecurity.X001PublicKey;
import de.garvovio.zkasecurity.X002PublicKey;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.security.auth.x500.X500Principal;

public abstract class AuthenticationHandler {

	/**
	 * Slot version-1 holds the handler for that authentication version; this must be declared
	 * above the constants because their constructors write into it during static initialisation.
	 */
	private static final AuthenticationHandler[] HANDLERS = new AuthenticationHandler[2];

	/**
	 * Both X002 constructors write slot 1, and X002 is created last, so getInstance(2) yields the
	 * plain X002 handler, not the H005 variant.
	 */
	public static final AuthenticationHandler X001 = new X001AuthenticationHandler();
	public static final AuthenticationHandler X002_H005 = new X002H005AuthenticationHandler();
	public static final AuthenticationHandler X002 = new X002AuthenticationHandler();

	private AuthenticationHandler(int authenticationVersion) {
		HANDLERS[authenticationVersion - 1] = this;
	}

	public static AuthenticationHandler getInstance(AuthenticationVersion version) {
		// A version outside 1..2 makes the array access throw ArrayIndexOutOfBoundsException.
		return HANDLERS[version.getVersion() - 1];
	}

	public static AuthenticationHandler getInstance(int version) {
		return HANDLERS[version - 1];
	}

	/**
	 * H002 maps to X001, H005 to the certificate-hashing variant, and every other version to plain
	 * X002; a null version throws NullPointerException on equals.
	 */
	public static AuthenticationHandler getInstance(ProtocolVersion version) {
		if (version.equals(ProtocolVersion.H002)) {
			return X001;
		} else {
			if (version.equals(ProtocolVersion.H005)) {
				return X002_H005;
			} else {
				return X002;
			}
		}
	}

	public abstract AuthenticationVersion getVersion();

	public abstract byte[] getHash(RSAPublicKey key);

	public abstract AuthenticationPubKeyDigest createPubKeyDigest(byte[] digest);

	protected abstract String getDigestAlgorithm();

	public static X509Certificate createSelfSignedCertificate(RSAPrivateKey privKey, X500Principal dn, boolean endlessCert) throws GeneralSecurityException {
		KeyPair keyPair = new KeyPair(privKey.getPublicKey(), privKey.getPrivateKey());
		return createSelfSignedCertificate(keyPair, dn, endlessCert);
	}

	public static X509Certificate createSelfSignedCertificate(KeyPair keys, X500Principal dn, boolean endlessCert) throws GeneralSecurityException {
		// Uses the shared certificate builder but marks the key for digitalSignature only.
		return EncryptionHandler.createSelfSignedCertificate(keys, dn, endlessCert, KeyUsage.digitalSignature);
	}

	private static class X001AuthenticationHandler extends AuthenticationHandler {

		X001AuthenticationHandler() {
			super(1);
		}

		public AuthenticationVersion getVersion() {
			return AuthenticationVersion.X001;
		}

		protected String getDigestAlgorithm() {
			return "SHA-1";
		}

		public byte[] getHash(RSAPublicKey key) {
			return X001PublicKey.getHash(key);
		}

		public AuthenticationPubKeyDigest createPubKeyDigest(byte[] digest) {
			return new AuthenticationPubKeyDigest(digest, "http://www.w3.org/2000/09/xmldsig#sha1", AuthenticationVersion.X001);
		}

	}

	/**
	 * Inherits the X002 constructor, version, algorithm and URI, so it differs only in how a
	 * certificate-backed key is hashed.
	 */
	private static class X002H005AuthenticationHandler extends X002AuthenticationHandler {

		@Override
		public byte[] getHash(RSAPublicKey key) {
			// Ordinary keys fall back to the X002 public-key hash; a CertificateAsKey is hashed as
			// its encoded certificate instead.
			if (!(key instanceof CertificateAsKey)) {
				return super.getHash(key);
			} else {
				return getCertDigest(((CertificateAsKey) key).getCertificate());
			}
		}

	}

	private static class X002AuthenticationHandler extends AuthenticationHandler {

		X002AuthenticationHandler() {
			super(2);
		}

		public AuthenticationVersion getVersion() {
			return AuthenticationVersion.X002;
		}

		protected String getDigestAlgorithm() {
			return "SHA-256";
		}

		public byte[] getHash(RSAPublicKey key) {
			return X002PublicKey.getHash(key);
		}

		public AuthenticationPubKeyDigest createPubKeyDigest(byte[] digest) {
			return new AuthenticationPubKeyDigest(digest, "http://www.w3.org/2001/04/xmlenc#sha256", AuthenticationVersion.X002);
		}

	}


	/**
	 * Hashes exactly the outer DER SEQUENCE of the certificate with this handler's algorithm,
	 * reading its length from the DER length octets.
	 */
	public byte[] getCertDigest(byte[] encrCert) {
		try {
			MessageDigest md = MessageDigest.getInstance(getDigestAlgorithm());
			// The assert only runs when assertions are enabled; otherwise a non-SEQUENCE first
			// byte is parsed anyway.
			assert encrCert[0] == 0x30 : "Invalid certificate";
			int len = encrCert[1] & 0xFF;
			if (len < 0x80) {
				// Short form: one tag byte plus one length byte, so 0x30 0x45 gives 0x45 + 2 = 71
				// bytes hashed.
				len += 2;
			} else {
				int i = len & 0x7F;
				len = 0;
				for (int j = 0 ; j < i ; j++) {
					len = (len << 8) + (encrCert[j+2] & 0xFF);
				}
				// Long form example: 0x30 0x82 0x03 0x1A gives i = 2, len = 0x031A = 794, total
				// 794 + 2 + 2 = 798 bytes.
				len += i + 2;
			}
			// Any bytes after the outer SEQUENCE are left out of the digest.
			md.update(encrCert, 0, len);
			return md.digest();
		} catch (NoSuchAlgorithmException nsae) {
			// Wrapped unchecked so callers need not handle a missing digest provider.
			throw new RuntimeException(nsae);
		}
	}

}
