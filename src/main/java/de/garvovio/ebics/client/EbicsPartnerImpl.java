package de.garvovio.ebics.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This is a basic implementation for {@link EbicsPartner} interface. 
 * It can be used but has room for improvements :-)
 *
 * A very primitive serialization storing the partnerID and orderNumber 
 * in an object stream.
 */
public class EbicsPartnerImpl implements EbicsPartner {

	private final EbicsBank bank;
	
	/**
	 * The partnerID.
	 */
	private final String partnerID;
	
	/**
	 * The next order number to be used.
	 * This number equals with the order number part of the OrderID 
	 * in the 36er number-system.
	 * If this number is above the highest possible number it will be
	 * reset to zero.
	 */
	private int nextOrderNumber;
	
	/**
	 * Write speed up: Whether there have been some changes.
	 * Pessimistic set to true to notify after construction 
	 * if this object is written to file.
	 */
	private transient boolean needsSave = true;

	/**
	 * Does the deserialization with minimal checks.
	 * @param bank The bank the user belongs to.
	 * @param ois The stream to read from,
	 * @throws IOException If IO operation fails.
	 */
	public EbicsPartnerImpl(EbicsBank bank, ObjectInputStream ois) throws IOException {
		this.bank = bank;
		try {
			partnerID = (String) ois.readObject();
			nextOrderNumber = ois.readInt();
		} catch (ClassNotFoundException cnfe) {
			throw new RuntimeException(cnfe);
		}
		// nothing needs to be saved
		needsSave = false;
	}
	
	/**
	 * Constructor for a new partner.
	 * @param bank The bank the user belongs to.
	 * @param partnerID The new partner ID in ASCII and at least 4 chars long.
	 */
	public EbicsPartnerImpl(EbicsBank bank, String partnerID) {
		this.bank = bank;
		this.partnerID = partnerID;
		this.nextOrderNumber = 0;
	}

	@Override
	public EbicsBank getBank() {
		return bank;
	}

	@Override
	public String getPartnerID() {
		return partnerID;
	}

	/**
	 * Indicates that {@link #partnerID} and {@link #nextOrderNumber} 
	 * have to be serialized.
	 * 
	 * @return <code>true</code> data was modified,
	 * <code>false</code> otherwise.
	 */
	public boolean needsSave() {
		return needsSave;
	}

	/**
	 * Gets the next free order number.
	 * @return The order number.
	 */
	public Integer getNextOrderId() {
		return nextOrderNumber;
	}

	/**
	 * Set the nextOrder ID from e.g. serialization.
	 * @param id The OrderID to set.
	 */
	public void setNextOrderId(Integer id) {
		nextOrderNumber = id;
		needsSave = true;
	}

	/**
	 * The last used order number encoded in the 36er-system.
	 * Numbers shorter than four characters are padded to three
	 * digits and prefixed with A.
	 * @return The OrderID as string.
	 */
	public String getLastOrderID() {
		// The last used number is one below the next; at 0 it wraps to 1679615, the highest
		// four-digit base-36 value "ZZZZ".
		int i = nextOrderNumber-1;
		if (i<0)
			i = 1679615;
		String s = Integer.toString(i, 36).toUpperCase();
		// Numbers below 46656 need at most three digits and are padded and prefixed with A, e.g.
		// 35 gives "A00Z".
		if (s.length()<4) {
			for (;s.length()<3;)
				s="0"+s;
			return "A" + s; 
		} else
			return s;
	}
	
	/**
	 * Creates the next OrderID and returns it.
	 * Note if this order fails, the order might already be submitted to
	 * the bank.
	 * 
	 * @param orderType The OrderType.
	 * @return The OrderID.
	 */
	@Override
	public synchronized String nextOrderID(String orderType) {
		needsSave = true;
		nextOrderNumber++;
		// 46656 is 36^3, the first number needing four base-36 digits; 1679616 is 36^4.
		if (nextOrderNumber>=46656) {
			if (nextOrderNumber>=1679616)
				// roll over
				nextOrderNumber = 0;
			else
			if (nextOrderNumber<513216)
				// skip four-character IDs starting with a digit or A
				nextOrderNumber = 513216;
		}
		return getLastOrderID();
	}

	/**
	 * Does the serialization.
	 * @param oos The stream to write to.
	 * @throws IOException If IO operation fails.
	 */
	public synchronized void save(ObjectOutputStream oos) throws IOException {
		oos.writeObject(partnerID);
		oos.writeInt(nextOrderNumber);
		needsSave = false;
	}

}
