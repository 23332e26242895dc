/*
 * Provides the signature-key variants A004, A005 and A006. Each fixes permitted key-length bounds,
 * a public-key hash and the message digest used to hash signed data. Instances register in a table
 * indexed by version minus three. A static block fixes the expiry instant used for endless
 * certificates, which EncryptionHandler.createCertificate reads. Signature certificates are built
 * through EncryptionHandler with nonRepudiation usage.
 */
package de.garvovio.ebics.security;

import org.bouncycastle.asn1.x509.KeyUsage;
import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.security.jce.Provider;
import de.garvovio.security.jce.RIPEMD160_BCS;
import de.garvovio.security.jce.SHA256_BCS;
import de.garvovio.zkasecurity.A005PublicKey;
import de.garvovio.zkasecurity.A006PublicKey;
import de.garvovio.zkasecurity.RSAPrivateKey;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

public abstract class SignatureHandler {

	/**
	 * Index is version-3, so A004 to A006 fill slots 1 to 3 and slot 0 stays null.
	 */
	private static final SignatureHandler[] HANDLERS = new SignatureHandler[4];

	public static final SignatureHandler A004 = new A004SignatureHandler();
	public static final SignatureHandler A005 = new A005SignatureHandler();
	public static final SignatureHandler A006 = new A006SignatureHandler();
	public static final String ENDLESS_CERT_TIMEZONE_PROPERTY = "de.garvovio.ebics.EndlessCertTimeZone";
	/**
	 * Set once in the static block below; EncryptionHandler.createCertificate uses it as the
	 * expiry of endless certificates.
	 */
	public static long ENDLESS_CERT_EXPIRATION;
	static {
		// The property names a time zone in which the last second of the year 9999 is taken.
		String timezone = System.getProperty(ENDLESS_CERT_TIMEZONE_PROPERTY, null);
		if (timezone == null) {
			ENDLESS_CERT_EXPIRATION = 253402300799000L; // Fri Dec 31 23:59:59 GMT 9999
		} else {
			// An unknown zone ID makes TimeZone.getTimeZone return GMT, giving the same instant as
			// the default.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timezone));
			// Clearing first zeroes the milliseconds and all other fields before the date is set.
			c.clear();
			c.set(9999, Calendar.DECEMBER, 31, 23, 59, 59);
			ENDLESS_CERT_EXPIRATION = c.getTimeInMillis();
		}
	}

	/**
	 * Inclusive key-length bounds fixed per version by the subclass constructor.
	 */
	private final int minKeyLength;
	private final int maxKeyLength;

	private SignatureHandler(int authenticationVersion, int minKeyLength, int maxKeyLength) {
		HANDLERS[authenticationVersion - 3] = this;
		this.minKeyLength = minKeyLength;
		this.maxKeyLength = maxKeyLength;
	}

	public int getMinKeyLength() {
		return minKeyLength;
	}

	public int getMaxKeyLength() {
		return maxKeyLength;
	}

	public static SignatureHandler getInstance(SignatureVersion version) {
		// Version 3 returns null; other values outside 3..6 throw ArrayIndexOutOfBoundsException.
		return HANDLERS[version.getVersion()-3];
	}

	public static SignatureHandler getInstance(int version) {
		return HANDLERS[version-3];
	}

	public abstract byte[] getHash(RSAPublicKey key);

	/**
	 * Reads the whole stream in 4096-byte chunks into a fresh digest, then closes it, so callers
	 * must not reuse the stream.
	 */
	public final byte[] getDigest(InputStream is) throws IOException {
		MessageDigest md = getMessageDigest();
		byte[] buffer = new byte[4096];
		int i;
		while ((i = is.read(buffer)) > 0) {
			md.update(buffer, 0, i);
		}
		is.close();
		return md.digest();
	}

	public abstract MessageDigest getMessageDigest();

	/**
	 * Wraps the private key's two halves in a KeyPair and delegates to the overridable KeyPair
	 * form.
	 */
	public final X509Certificate createSigSelfSignedCertificate(RSAPrivateKey privKey, X500Principal dn, boolean endlessCert) throws GeneralSecurityException {
		KeyPair keyPair = new KeyPair(privKey.getPublicKey(), privKey.getPrivateKey());
		return createSigSelfSignedCertificate(keyPair, dn, endlessCert);
	}

	public X509Certificate createSigSelfSignedCertificate(KeyPair keys, X500Principal dn, boolean endlessCert) throws GeneralSecurityException {
		// Signature certificates get nonRepudiation as their only key usage.
		return EncryptionHandler.createSelfSignedCertificate(keys, dn, endlessCert, KeyUsage.nonRepudiation);
	}

	private static class A004SignatureHandler extends SignatureHandler {

		A004SignatureHandler() {
			// Minimum and maximum are equal, so only keys of length 1024 are in range.
			super(4, 1024, 1024);
		}

		public byte[] getHash(RSAPublicKey key) {
			return Provider.getRipeMdHash(key);
		}

		public MessageDigest getMessageDigest() {
			return new RIPEMD160_BCS().getMessageDigest();
		}

	}

	private static class A005SignatureHandler extends SignatureHandler {

		A005SignatureHandler() {
			// Shares its key-length bounds and SHA-256 digest with A006; the two differ only in
			// their public-key hash helper.
			super(5, 1536, 4096);
		}

		public byte[] getHash(RSAPublicKey key) {
			return A005PublicKey.getHash(key);
		}

		public MessageDigest getMessageDigest() {
			return new SHA256_BCS().getMessageDigest();
		}

	}

	private static class A006SignatureHandler extends SignatureHandler {

		A006SignatureHandler() {
			super(6, 1536, 4096);
		}

		public byte[] getHash(RSAPublicKey key) {
			return A006PublicKey.getHash(key);
		}

		public MessageDigest getMessageDigest() {
			return new SHA256_BCS().getMessageDigest();
		}

	}

}
