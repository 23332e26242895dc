package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.orders.HPDResponseOrderData;
import de.garvovio.ebics.schema.response.InvalidOrderDataFormatException;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyInfo;
import de.garvovio.ebics.schema.types.EncryptionPubKeyInfo;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.net.URL;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

/**
 * This is the interface an implementation should support.
 * Note that all getter are called more than once to retrieve
 * the keys, digests etc.
 */
public interface EbicsBank {
		
	/**
	 * @return The URL where the ebics request is going to be send.
	 */
	public URL getURL();

	/**
	 * @return The protocol version of this bank.
	 */
	public ProtocolVersion getProtocolVersion();
	
	/**
	 * @param version The corresponding protocol version.
	 * @return The RSA public encryption key.
	 */
	public RSAPublicKey getEncrKey(ProtocolVersion version);
	
	/**
	 * @param version The corresponding protocol version.
	 * @return The RSA public authentication key.
	 */	
	public RSAPublicKey getAuthKey(ProtocolVersion version);
	
	/**
	 * @return The HostID as String.
	 */
	public String getHostId();

	/**
	 * This method is called every time after the bank keys are received
	 * or initialization order was successful. 
	 * The keyDigest depends on the used protocol version and is saved accordingly.
	 * 
	 * @param pv The protocol version.
	 * @param encrKeyInfo The encryption key structure (including keys).
	 * @param encrKeyDigest The encryption key digest of pv.
	 * @param authenticationPubKeyInfo The authentication key structure (including keys).
	 * @param authKeyDigest The authentication key digest of pv.
	 * @throws DifferingKeyDigestException If keys already set but different.
	 * @throws InvalidOrderDataFormatException If any key is null. 
	 * @throws SecurityException If digest calculation was not possible. 
	 */
	public void setBankKeys(ProtocolVersion pv, 
			EncryptionPubKeyInfo encrKeyInfo, byte[] encrKeyDigest, 
			AuthenticationPubKeyInfo authenticationPubKeyInfo, byte[] authKeyDigest) 
					throws DifferingKeyDigestException, InvalidOrderDataFormatException,
					SecurityException;
	
	/**
	 * Get the bank parameters.
	 * @return The bank parameters. 
	 */
	public HPDResponseOrderData getBankParameters();
	
	/**
	 * Every time a {@link EbicsSession#sendHPD()} is done the time is written
	 * into the bank configuration.
	 * @return The timestamp of the last {@link EbicsSession#sendHPD()} run.
	 */
	public Date getTimestampBankParameters();
	
	/**
	 * Set the bank parameters and write the timestamp of {@link EbicsSession#sendHPD()} into the bank configuration.
	 * @param timestamp The timestamp when bank parameters were received.
	 * @param bankParameters The bank parameters.
	 */
	public void setBankParameters(Date timestamp, HPDResponseOrderData bankParameters);
}
