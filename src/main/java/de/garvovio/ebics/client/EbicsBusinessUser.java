package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.types.SignatureVersion;

import java.util.Date;

/**
 * The interface a business user signee should support.
 */
public interface EbicsBusinessUser {
	
	/**
	 * Return the userID.
	 */
	public String getUserID();
	
	/**
	 * Return the partnerID.
	 */
	public String getPartnerID();
	
	/**
	 * Return the security medium corresponding to the certificate.
	 */
	public String getSecurityMedium();
	
	/**
	 * Get the active signature version. Possible is 
	 * A004, A005 or A006 depending on protocol version.
	 */
	public SignatureVersion getSignatureVersion();
	
	/**
	 * Sign the data with the specified signature version, order type and order number.
	 * The valid dateTime specified till when the order has to be authorised, otherwise
	 * validation will fail at the bank. And the corresponding publicDigestBankKey.
	 * 
	 * @param orderData The digested order data.
	 * @param orderType The order type.
	 * @param validDateTime The corresponding valid dateTime.
	 * @param publicDigestBankKey The corresponding public bank key digest.
	 * @return The signed xml for this data.
	 */
	public byte[] sign(byte[] orderData, String orderType, Date validDateTime, String publicDigestBankKey);


}
