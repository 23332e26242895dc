/*
 * Provides the encryption-key variants E001 and E002 behind one abstract type. Each subclass fixes
 * the symmetric cipher name, block size and digest algorithm, and delegates key hashing,
 * secret-key wrapping and stream encryption or decryption to helper classes. Handlers register in
 * a version-indexed table at class initialisation, and the protocol-version lookup picks E001 for
 * H002, a certificate-hashing E002 variant for H005 and plain E002 otherwise. Incoming key digests
 * are checked first for version and algorithm URI, then compared with a local hash. It also builds
 * the X.509 certificates the authentication and signature handlers request.
 */
package de.garvovio.ebics.security;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.bc.BcX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import de.garvovio.ebics.client.CertificateAsKey;
import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.response.InvalidRequestContentException;
import de.garvovio.ebics.schema.signature.X509Data;
import de.garvovio.ebics.schema.types.EncryptionPubKeyDigest;
import de.garvovio.ebics.schema.types.EncryptionVersion;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.zkasecurity.E001PrivateKey;
import de.garvovio.zkasecurity.E001PublicKey;
import de.garvovio.zkasecurity.E002PrivateKey;
import de.garvovio.zkasecurity.E002PublicKey;
import de.garvovio.zkasecurity.RSAPrivateKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public abstract class EncryptionHandler {

	/**
	 * Slot version-1 holds the handler for that encryption version; it is declared before the
	 * constants because their constructors fill it.
	 */
	private static final EncryptionHandler[] HANDLERS = new EncryptionHandler[2];

	/**
	 * Both E002 constructors write slot 1 and E002 comes last, so getInstance(2) returns plain
	 * E002 rather than the H005 variant.
	 */
	public static final EncryptionHandler E001 = new E001EncryptionHandler();
	public static final EncryptionHandler E002_H005 = new E002H005EncryptionHandler();
	public static final EncryptionHandler E002 = new E002EncryptionHandler();

	private EncryptionHandler(int encryptionVersion) {
		HANDLERS[encryptionVersion - 1] = this;
	}

	public static EncryptionHandler getInstance(EncryptionVersion version) {
		// Versions outside 1..2 throw ArrayIndexOutOfBoundsException.
		return HANDLERS[version.getVersion() - 1];
	}

	public static EncryptionHandler getInstance(int version) {
		return HANDLERS[version - 1];
	}

	/**
	 * H002 selects E001, H005 the certificate-hashing variant, anything else plain E002; a null
	 * version throws NullPointerException.
	 */
	public static EncryptionHandler getInstance(ProtocolVersion version) {
		if (version.equals(ProtocolVersion.H002)) {
			return E001;
		} else {
			if (version.equals(ProtocolVersion.H005)) {
				return E002_H005;
			} else {
				return E002;
			}
		}
	}

	public abstract EncryptionVersion getVersion();
	public abstract byte[] getHash(RSAPublicKey key);
	public abstract SecretKey createSecretKey();
	public abstract EncryptionPubKeyDigest createPubKeyDigest(byte[] digest);
	public abstract byte[] encrypt(RSAPublicKey pubKey, SecretKey key);
	public abstract InputStream decryptContent(SecretKey key, InputStream src);
	public abstract OutputStream decryptContent(SecretKey key, OutputStream dest);
	public abstract OutputStream encryptContent(SecretKey key, OutputStream dest);
	public abstract SecretKeySpec getDecoded(byte[] encoded);
	protected abstract void verifyDigest(EncryptionPubKeyDigest digest) throws InvalidRequestContentException;
	protected abstract String getDigestAlgorithm();
	public abstract long computeEncryptedSize(long plainSize);

	/**
	 * The subclass check runs first and throws on a wrong version or algorithm URI; only then is
	 * the value compared, and a null or empty value counts as a match.
	 */
	public boolean verifyDigest(EncryptionPubKeyDigest digest, byte[] myDigest) throws InvalidRequestContentException {
		verifyDigest(digest);
		if (digest.getValue() == null || digest.getValue().length == 0) {
			return true;
		}
		return Arrays.equals(digest.getValue(), myDigest);
	}

	/**
	 * Same as the byte-array form but hashes the key itself, so the H005 variant compares a
	 * certificate digest when given a CertificateAsKey.
	 */
	public boolean verifyDigest(EncryptionPubKeyDigest digest, RSAPublicKey key) throws InvalidRequestContentException {
		verifyDigest(digest);
		if (digest.getValue() == null || digest.getValue().length == 0) {
			return true;
		}
		return Arrays.equals(digest.getValue(), getHash(key));
	}

	public static X509Certificate createSelfSignedCertificate(RSAPrivateKey privKey, X500Principal dn, boolean endlessCert) throws GeneralSecurityException {
		KeyPair keyPair = new KeyPair(privKey.getPublicKey(), privKey.getPrivateKey());
		return createSelfSignedCertificate(keyPair, dn, endlessCert);
	}

	public static X509Certificate createSelfSignedCertificate(KeyPair keys, X500Principal dn, boolean endlessCert) throws GeneralSecurityException {
		// Default key usage for encryption certificates is keyEncipherment plus keyAgreement.
		return createSelfSignedCertificate(keys, dn, endlessCert, KeyUsage.keyEncipherment | KeyUsage.keyAgreement);
	}

	public static X509Certificate createSelfSignedCertificate(KeyPair keys, X500Principal dn, boolean endlessCert, int keyUsage) throws GeneralSecurityException {
		// Issuer and subject are the same name and key pair; a non-RSA public key fails the cast
		// with ClassCastException.
		return createCertificate(dn, keys, dn, (RSAPublicKey)keys.getPublic(), endlessCert, keyUsage);
	}

	public static X509Certificate createCertificate(X500Principal issuerDN, KeyPair issuer, X500Principal subjectDN, RSAPublicKey subject, boolean endlessCert, int keyUsage)
			throws GeneralSecurityException {
		Calendar c = Calendar.getInstance();
		// Backdating the start by one day keeps the certificate valid for peers whose clocks run
		// behind.
		c.add(Calendar.DAY_OF_MONTH, -1);
		Date startDate = c.getTime();
		Date expiryDate;
		if (endlessCert) {
			// Reading this constant initialises SignatureHandler if needed, which fixes the
			// endless expiry from its time-zone property.
			expiryDate = new Date(SignatureHandler.ENDLESS_CERT_EXPIRATION);
		} else {
			// The calendar already stands one day back, so the certificate expires exactly five
			// years after its start date.
			c.add(Calendar.YEAR, 5);
			expiryDate = c.getTime();
		}
		// The serial number is the current time in milliseconds, so certificates built in the same
		// millisecond share a serial.
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerDN, BigInteger.valueOf(System.currentTimeMillis()), startDate, expiryDate, subjectDN, subject);
		try {
			RSAPublicKey issuerPubKey = (RSAPublicKey)issuer.getPublic();
			RSAKeyParameters keySpec = new RSAKeyParameters(false, issuerPubKey.getModulus(), issuerPubKey.getPublicExponent());
			BcX509ExtensionUtils utils = new BcX509ExtensionUtils();
			// Both key identifiers are non-critical and derived from the RSA modulus and exponent;
			// the key usage below is marked critical.
			builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(keySpec));
			keySpec = new RSAKeyParameters(false, subject.getModulus(), subject.getPublicExponent());
			builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(keySpec));
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));

			JcaContentSignerBuilder csb = new JcaContentSignerBuilder("SHA256withRSA");
			// Signed with the issuer's private key using SHA256withRSA, independent of the
			// handler's own digest algorithm.
			return new JcaX509CertificateConverter().getCertificate(builder.build(csb.build(issuer.getPrivate())));
		} catch (IOException | OperatorCreationException e) {
			// Builder and signer failures are rethrown as GeneralSecurityException so callers
			// handle one checked type.
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * Hashes the outer DER SEQUENCE with this handler's algorithm; for 0x30 0x81 0xC8 the length
	 * is 200 + 1 + 2 = 203 bytes.
	 */
	public byte[] getCertDigest(byte[] encrCert) {
		try {
			MessageDigest md = MessageDigest.getInstance(getDigestAlgorithm());
			// Checked only when assertions are enabled.
			assert encrCert[0] == 0x30 : "Invalid certificate";
			int len = encrCert[1] & 0xFF;
			if (len < 0x80) {
				len += 2;
			} else {
				int i = len & 0x7F;
				len = 0;
				for (int j = 0 ; j < i ; j++) {
					len = (len << 8) + (encrCert[j+2] & 0xFF);
				}
				len += i + 2;
			}
			md.update(encrCert, 0, len);
			return md.digest();
		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException(nsae);
		}
	}

	/**
	 * Returns the digest of the first choice that carries a certificate, or null when the data,
	 * its list or every certificate entry is absent.
	 */
	public byte[] getCertDigest(X509Data x509Data) {
		if (x509Data == null) {
			return null;
		}
		List<X509Data.Choice> list = x509Data.getChoices();
		if (list != null) {
			for (X509Data.Choice choice : list) {
				Base64Element b = choice.getX509Certificate();
				if (b != null) {
					return getCertDigest(b.getValue());
				}
			}
		}
		return null;
	}

	private static class E001EncryptionHandler extends EncryptionHandler {

		E001EncryptionHandler() {
			super(1);
		}

		public EncryptionVersion getVersion() {
			return EncryptionVersion.E001;
		}

		protected String getDigestAlgorithm() {
			return "SHA-1";
		}

		public byte[] getHash(RSAPublicKey key) {
			return E001PublicKey.getHash(key);
		}

		public SecretKey createSecretKey() {
			return E001PublicKey.createSecretKey();
		}

		public EncryptionPubKeyDigest createPubKeyDigest(byte[] digest) {
			return new EncryptionPubKeyDigest(digest, "http://www.w3.org/2000/09/xmldsig#sha1", EncryptionVersion.E001);
		}

		public byte[] encrypt(RSAPublicKey pubKey, SecretKey key) {
			return E001PublicKey.encrypt(pubKey, key.getEncoded());
		}

		public InputStream decryptContent(SecretKey key, InputStream src) {
			return E001PrivateKey.decryptData(key, src);
		}

		public OutputStream decryptContent(SecretKey key, OutputStream dest) {
			return E001PrivateKey.decryptData(key, dest);
		}

		public OutputStream encryptContent(SecretKey key, OutputStream dest) {
			return E001PublicKey.encryptData(key, dest);
		}

		/**
		 * Left-pads short keys with zeros to 16 bytes: a 14-byte encoding becomes two zero bytes
		 * followed by the 14 bytes; longer encodings pass through unchanged.
		 */
		public SecretKeySpec getDecoded(byte[] encoded) {
			if (encoded.length < 16) {
				byte[] tmp = new byte[16];
				Arrays.fill(tmp, 0, 16-encoded.length, (byte)0);
				System.arraycopy(encoded, 0, tmp, 16-encoded.length, encoded.length);
				encoded = tmp;
			}
			return new SecretKeySpec(encoded, "DESede");
		}

		public void verifyDigest(EncryptionPubKeyDigest digest) throws InvalidRequestContentException {
			// Both the version and the exact SHA-1 URI must match, or the request is rejected.
			if (!EncryptionVersion.E001.equals(digest.getVersion()) || !"http://www.w3.org/2000/09/xmldsig#sha1".equals(digest.getAlgorithm())) {
				throw new InvalidRequestContentException();
			}
		}

		public long computeEncryptedSize(long plainSize) {
			// Rounds up to the next multiple of 8 and adds a full block when already aligned: 20
			// gives 24, 16 gives 24, 0 gives 8.
			return (1+plainSize/8)*8;
		}

	}

	/**
	 * Inherits all E002 behaviour except hashing of certificate-backed keys.
	 */
	private static class E002H005EncryptionHandler extends E002EncryptionHandler {

		@Override
		public byte[] getHash(RSAPublicKey key) {
			// A plain key uses the E002 public-key hash; a CertificateAsKey is hashed as its
			// encoded certificate with SHA-256.
			if (!(key instanceof CertificateAsKey)) {
				return super.getHash(key);
			} else {
				return getCertDigest(((CertificateAsKey) key).getCertificate());
			}
		}

	}

	private static class E002EncryptionHandler extends EncryptionHandler {

		E002EncryptionHandler() {
			super(2);
		}

		public EncryptionVersion getVersion() {
			return EncryptionVersion.E002;
		}

		protected String getDigestAlgorithm() {
			return "SHA-256";
		}

		public byte[] getHash(RSAPublicKey key) {
			return E002PublicKey.getHash(key);
		}

		public SecretKey createSecretKey() {
			return E002PublicKey.createSecretKey();
		}

		public EncryptionPubKeyDigest createPubKeyDigest(byte[] digest) {
			return new EncryptionPubKeyDigest(digest, "http://www.w3.org/2001/04/xmlenc#sha256", EncryptionVersion.E002);
		}

		public byte[] encrypt(RSAPublicKey pubKey, SecretKey key) {
			return E002PublicKey.encrypt(pubKey, key.getEncoded());
		}

		public InputStream decryptContent(SecretKey key, InputStream src) {
			return E002PrivateKey.decryptData(key, src);
		}

		public OutputStream decryptContent(SecretKey key, OutputStream dest) {
			return E002PrivateKey.decryptData(key, dest);
		}

		public OutputStream encryptContent(SecretKey key, OutputStream dest) {
			return E002PublicKey.encryptData(key, dest);
		}

		public SecretKeySpec getDecoded(byte[] encoded) {
			// Same zero left-padding to 16 bytes as E001, but the key is built for AES.
			if (encoded.length < 16) {
				byte[] tmp = new byte[16];
				Arrays.fill(tmp, 0, 16-encoded.length, (byte)0);
				System.arraycopy(encoded, 0, tmp, 16-encoded.length, encoded.length);
				encoded = tmp;
			}
			return new SecretKeySpec(encoded, "AES");
		}

		public void verifyDigest(EncryptionPubKeyDigest digest) throws InvalidRequestContentException {
			// Requires version E002 and the SHA-256 URI, otherwise throws.
			if (!EncryptionVersion.E002.equals(digest.getVersion()) || !"http://www.w3.org/2001/04/xmlenc#sha256".equals(digest.getAlgorithm())) {
				throw new InvalidRequestContentException();
			}
		}

		public long computeEncryptedSize(long plainSize) {
			// Uses 16-byte blocks with a full extra block when aligned: 20 gives 32, 32 gives 48,
			// 0 gives 16.
			return (1+plainSize/16)*16;
		}

	}

}
