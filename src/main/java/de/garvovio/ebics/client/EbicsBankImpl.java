package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.orders.HPDResponseOrderData;
import de.garvovio.ebics.schema.response.InvalidOrderDataFormatException;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyInfo;
import de.garvovio.ebics.schema.types.EncryptionPubKeyInfo;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.security.AuthenticationHandler;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.zkasecurity.DirectSecurity;
import de.garvovio.zkasecurity.KeyFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

/**
 * This is a basic implementation for {@link EbicsBank} interface. 
 * It can be used but has room for improvements :-)
 */
public class EbicsBankImpl implements EbicsBank, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private URL url;
	
	/**
	 * 0 = needs update, set to 1 after deserialization.
	 */
	private short encrVersion = 0;
	
	/**
	 * The protocol version number; 0 = needs update after deserialization.
	 */
	private short protVersion = 0;
	
	/**
	 * The encryption key digest.
	 */
	private byte[] e001Digest;
	
	/**
	 * The authentication key digest.
	 */
	private byte[] x001Digest;
	
	private String hostId;
	
	private transient RSAPublicKey eKey = null;
	
	private transient RSAPublicKey xKey = null;
	
	/**
	 * The serialized form of the keys: the encoded keys, or the
	 * certificates from protocol version 5 on.
	 */
	private byte[] eKeyBytes, xKeyBytes;
	
	private HPDResponseOrderData bankParameters;
	
	private Date timestampBankParameters;
	
	/**
	 * Set to true upon changes and false after deserialization/serialization.
	 */
	private transient boolean needsSave = true;

	/**
	 * Simple constructor for new bank.
	 * 
	 * @param hostId The HostID.
	 * @param url The bank URL.
	 * @param pVersion The current protocol version.
	 * @param encrDigest The encryption key digest.
	 * @param authDigest The authentication key digest.
	 */
	public EbicsBankImpl(String hostId, URL url, ProtocolVersion pVersion,
			byte[] encrDigest, byte[] authDigest) {
		// The digests are stored as given, not copied, so later changes to the caller's arrays
		// show up here.
		this.hostId = hostId;
		this.url = url;
		e001Digest = encrDigest;
		protVersion = pVersion.getVersion();
		x001Digest = authDigest;
	}
	
	@Override
	public URL getURL() {
		return url;
	}
	
	/**
	 * Set the HostID. 
	 * This will not have any effect other than updating the next save file.
	 * 
	 * @param hostId The HostID.
	 */
	public void setHostId(String hostId) {
		needsSave |= !hostId.equals(this.hostId);
		this.hostId = hostId;
	}
	
	/**
	 * Set the (new) URL.
	 * This will not have any effect other than updating the next save file.
	 * 
	 * @param url The bank URL.
	 */
	public void setUrl(URL url) {
		needsSave |= !url.equals(this.url);
		this.url = url;
	}

	@Override
	public ProtocolVersion getProtocolVersion() {
		// Builds the version name from the number, e.g. protVersion 4 gives "H004"; this only fits
		// single-digit versions.
		return ProtocolVersion.getInstance("H00"+protVersion); 
	}
	
	@Override
	public RSAPublicKey getEncrKey(ProtocolVersion version) {
		// Keys are held for one protocol version only; asking for any other version yields null
		// rather than a key of the wrong version.
		if (version.getVersion()!=protVersion)
			return null;
		return eKey;
	}
	
	@Override
	public RSAPublicKey getAuthKey(ProtocolVersion version) {
		if (version.getVersion()!=protVersion)
			return null;
		return xKey;
	}

	@Override
	public String getHostId() {
		return hostId;
	}
	
	@Override
	public void setBankKeys(ProtocolVersion pv,
			EncryptionPubKeyInfo encrKeyInfo, byte[] encrKeyDigest,
			AuthenticationPubKeyInfo authenticationPubKeyInfo, byte[] authKeyDigest)
					throws DifferingKeyDigestException,
					InvalidOrderDataFormatException {

		RSAPublicKey newEncrKey = encrKeyInfo.getPublicKey();
		RSAPublicKey newAuthKey = authenticationPubKeyInfo.getPublicKey();
		
		// check if we need to notify anything
		if (!EbicsSession.verifyNewKey(newEncrKey, eKey) && e001Digest!=null) {
			boolean ok = false;
			EncryptionHandler eh = EncryptionHandler.getInstance(getProtocolVersion());
			// When the protocol version changes, a new key is still accepted if its hash under the
			// current version's handler equals the stored digest.
			if (pv.getVersion()!=protVersion) {
				// new defaults are ok...
				ok = Arrays.equals(e001Digest, eh.getHash(newEncrKey));
			}
			// Without a matching hash the stored and received digests are compared, which throws
			// DifferingKeyDigestException when they differ.
			if (!ok)
				DifferingKeyDigestException.compareDigests(
						eh.getVersion().getValue(), e001Digest,
						encrKeyInfo.getEncryptionVersion().getValue(), encrKeyDigest);
		}
		if (!EbicsSession.verifyNewKey(newAuthKey, xKey) && x001Digest!=null) {
			boolean ok = false;
			AuthenticationHandler ah = AuthenticationHandler.getInstance(getProtocolVersion());
			if (pv.getVersion()!=protVersion) {
				// new defaults are ok...
				ok = Arrays.equals(x001Digest, ah.getHash(newAuthKey));
			}
			if (!ok)
				DifferingKeyDigestException.compareDigests(
						ah.getVersion().getValue(), x001Digest,
						authenticationPubKeyInfo.getAuthenticationVersion().getValue(), authKeyDigest);
		}
		
		// Only reached after both checks pass, so digests, version and keys are always replaced
		// together.
		e001Digest = encrKeyDigest;
		protVersion = pv.getVersion();
		eKey = newEncrKey;

		x001Digest = authKeyDigest;
		xKey = newAuthKey;
		
		// From version 5 on the keys are CertificateAsKey instances and their certificates are
		// stored; the cast fails for any other key type.
		if (protVersion >= 5) { 
			eKeyBytes = ((CertificateAsKey) newEncrKey).getCertificate();
			xKeyBytes = ((CertificateAsKey) newAuthKey).getCertificate();
		} else {
			eKeyBytes = newEncrKey.getEncoded();
			xKeyBytes = newAuthKey.getEncoded();
		}
		needsSave = true;
	}

	/**
	 * Whether there are modifications that have to be saved.
	 * @return <code>true</code> if changes are not yet persistent,
	 * <code>false</code> otherwise.
	 */
	public boolean needsSave() {
		return needsSave;
	}
	
	// the transient keys are rebuilt from their serialized bytes
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		// Streams written without encrVersion read it as 0 and are treated as encryption version
		// 1.
		if (encrVersion==0)
			encrVersion = 1;
		// A missing protocol version is derived from encrVersion: 1 gives version 2, anything else
		// gives version 4.
		if (protVersion==0)
			protVersion = (short)(encrVersion==1 ? 2 : 4);
		// The keys are rebuilt only when both byte arrays are present; otherwise both stay null
		// until setBankKeys runs.
		if (eKeyBytes!=null && xKeyBytes!=null) {
			if (protVersion>=5) {
				eKey = new CertificateAsKey(eKeyBytes);
				xKey = new CertificateAsKey(xKeyBytes);
			} else {
				KeyFactory keyFactory = DirectSecurity.getRSAKeyFactory();
				X509EncodedKeySpec keySpec = new X509EncodedKeySpec(eKeyBytes);
				eKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
				keySpec = new X509EncodedKeySpec(xKeyBytes);
				xKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
			}
		}
		needsSave = false;
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		needsSave = false;
	}

	/**
	 * Sets the digest and flushs the public keys.
	 * @param pVersion The corresponding protocol version.
	 * @param encrDigest The encryption key digest.
	 * @param authDigest The authentication key digest.
	 */
	public void setDigests(ProtocolVersion pVersion, byte[] encrDigest, byte[] authDigest) {
		// Same version and equal digests leave the stored keys untouched and do not mark the
		// object as changed.
		if (pVersion.getVersion()==protVersion &&
			Arrays.equals(encrDigest, e001Digest) &&
			Arrays.equals(authDigest, x001Digest))
			return;
		protVersion = pVersion.getVersion();
		e001Digest = encrDigest!=null ? encrDigest.clone() : null;
		x001Digest = authDigest!=null ? authDigest.clone() : null;
		// A new digest invalidates the keys, so they and their serialized bytes are dropped and
		// must be fetched again.
		xKey = null;
		eKey = null;
		xKeyBytes = null;
		eKeyBytes = null;
		needsSave = true;
	}

	@Override
	public HPDResponseOrderData getBankParameters() {
		return bankParameters;
	}

	@Override
	public Date getTimestampBankParameters() {
		return timestampBankParameters;
	}

	@Override
	public void setBankParameters(Date timestamp, HPDResponseOrderData bankParameters) {
		this.timestampBankParameters = timestamp;
		this.bankParameters = bankParameters;
		needsSave = true;
	}

}
