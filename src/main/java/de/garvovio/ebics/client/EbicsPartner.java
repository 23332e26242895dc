package de.garvovio.ebics.client;

/**
 * This is the interface an implementation should support.
 */
public interface EbicsPartner {

	/**
	 * This must return the EbicsBank the user belongs to.
	 */
	public abstract EbicsBank getBank();

	/**
	 * This must return the ParntnerID in preferred length, that is 4 or longer.
	 */
	public abstract String getPartnerID();
	
	/**
	 * Return the next OrderID.
	 * 
	 * @param type The order type.
	 * @return The new orderID.
	 */
	public String nextOrderID(String type);
	
}
