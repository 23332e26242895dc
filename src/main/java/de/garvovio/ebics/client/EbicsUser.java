package de.garvovio.ebics.client;

import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * The interface an user implementation should support.
 */
public interface EbicsUser extends EbicsBusinessUser {

	/**
	 * @return The EbicsPartner the user belongs to.
	 */
	public abstract EbicsPartner getPartner();

	/**
	 * This must return the authentication signature.
	 * 
	 * @param data The data.
	 * @return The authentication signature mentioned above.
	 */
	public byte[] authenticate(byte[] data);

	/**
	 * Decrypt the symmetric key, that was encrypted with 
	 * RSA/NONE/PKCS1Padding.
	 * 
	 * @param key The encrypted symmetric key.
	 * @return The decrypted symmetric key.
	 * @throws IllegalBlockSizeException Thrown if the algorithm failed.
	 * @throws BadPaddingException Thrown if the algorithm failed.
	 */
	public byte[] decrypt(byte[] key) throws IllegalBlockSizeException, BadPaddingException;

	/**
	 * This must return the encryption key.
	 */
	public RSAPublicKey getEncrPubKey();

}
