/*
 * Models the static header of a request: a host ID followed by a choice between a transaction ID
 * and an Initialisation block. The two value constructors each fill one branch of the choice. When
 * parsing, createChild creates a MyChoice as soon as TransactionID, Nonce or PartnerID appears,
 * and MyChoice creates either a TransactionID or an Initialisation. The Initialisation then parses
 * its fields in sequence. getInitialisation and getTransactionID throw InvalidRequestException
 * when the choice yields null for their branch.
 */
package de.garvovio.ebics.schema.request;

import de.garvovio.ebics.schema.ChoiceElement;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SequenceElement;
import de.garvovio.ebics.schema.response.InvalidRequestException;
import de.garvovio.ebics.schema.types.HostID;
import de.garvovio.ebics.schema.types.Nonce;
import de.garvovio.ebics.schema.types.NumSegments;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.SecurityMedium;
import de.garvovio.ebics.schema.types.TimeStamp;
import de.garvovio.ebics.schema.types.TransactionID;
import de.garvovio.ebics.schema.types.UserID;

import org.xml.sax.SAXException;

public class Static extends EbicsElement {
	private static final long serialVersionUID = 1L;

	private HostID hostID;
	
	private MyChoice choice;

	public Static() {
		// empty
	}

	public Static(HostID hostID, Initialisation ini) {
		this.hostID = hostID;
		this.choice = new MyChoice(ini);
	}

	public Static(HostID hostID, TransactionID transactionID) {
		this.hostID = hostID;
		this.choice = new MyChoice(transactionID);
	}

	@Override
	public void printValue(EbicsPrintStream eps) {
		// Both hostID and choice must be set; after the no-argument constructor they stay null
		// until parsing fills them.
		hostID.printOut("HostID", eps);
		// printValue is called rather than printOut, so no tag name is given for the choice
		// itself; the element it holds decides what is written.
		choice.printValue(eps);
	}

	public HostID getHostID() {
		return hostID;
	}	

	public MyChoice getC1() {
		return choice;
	}	
	
	public Initialisation getInitialisation() throws InvalidRequestException {
		Initialisation toReturn = choice.getInitialisation();
		if (toReturn == null) {
			throw new InvalidRequestException();
		}
		return toReturn;
	}
	
	public TransactionID getTransactionID() throws InvalidRequestException {
		TransactionID toReturn = choice.getTransactionID();
		if (toReturn == null) {
			throw new InvalidRequestException();
		}
		return toReturn;
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
		if (parser.isParentUri(uri)) {
			// HostID is accepted only at index 0.
			if (parser.allowChild(0) && localName.equals("HostID")) {
				return hostID = new HostID();
			}
			if (parser.allowChild(1)) {
				// These three tags are the possible first children of either branch.
				// MyChoice.createChild recognises the same three names and creates the actual
				// branch element.
				if (localName.equals("TransactionID") || localName.equals("Nonce") || localName.equals("PartnerID")) {
					return choice = new MyChoice();
				}
			}
		}
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		// The value 1 matches the index given to the choice in createChild.
		parser.checkLastMandatory(1);
	}

	
	/**
	 * Holds exactly one of the two branches. The TransactionID is registered under the name
	 * "TransactionID", while the Initialisation is registered with a null name, both in the
	 * constructors and in createChild.
	 */
	public static class MyChoice extends ChoiceElement {
		private static final long serialVersionUID = 1L;

		private MyChoice() {
			// empty
		}
		
		public MyChoice(Initialisation ini) {
			super(null, ini);
		}

		public MyChoice(TransactionID t) {
			super("TransactionID", t);
		}

		public Initialisation getInitialisation() {
			return get(Initialisation.class);
		}

		public TransactionID getTransactionID() {
			return get(TransactionID.class);
		}

		@Override
		protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException {
			if (parser.isParentUri(uri) && parser.allowChild(0)) {
				if (localName.equals("TransactionID")) {
					return setElement(localName, new TransactionID());
				}
				// PartnerID also opens the Initialisation branch, so a block without a Nonce still
				// starts an Initialisation; its createChild then accepts PartnerID at index 2.
				if (localName.equals("Nonce") || localName.equals("PartnerID")) {
					return setElement(null, new Initialisation());
				}
			}
			return null;
		}
	}

	/**
	 * Parses and prints the initialisation fields in a fixed order, using one index per field
	 * position in allowChild.
	 */
	public static class Initialisation extends SequenceElement {
		private static final long serialVersionUID = 1L;

		private Nonce nonce;
		
		private TimeStamp timeStamp;
		
		private PartnerID partnerID;

		private UserID userID;
		
		private UserID systemID;
		
		private Product product;
		
		private OrderDetails orderDetails;
		
		private BankPubKeyDigests bankPubKeyDigests;
		
		private SecurityMedium securityMedium;
		
		public NumSegments numSegments;

		/** use {@link #Initialisation(Nonce, TimeStamp, PartnerID, UserID, UserID, Product, OrderDetails, SecurityMedium)} instead */
		@Deprecated
		public Initialisation() {
			// empty
		}
		
		public Initialisation(Nonce nonce, TimeStamp timeStamp, PartnerID partnerID, UserID userID, UserID systemID, Product product,
				OrderDetails orderDetails, SecurityMedium securityMedium) {
			this.nonce = nonce;
			this.timeStamp = timeStamp;
			this.partnerID = partnerID;
			this.userID = userID;
			this.systemID = systemID;
			this.product = product;
			this.orderDetails = orderDetails;
			this.securityMedium = securityMedium;
		}

		public Nonce getNonce() {
			return nonce;
		}

		public TimeStamp getTimeStamp() {
			return timeStamp;
		}

		public PartnerID getPartnerID() {
			return partnerID;
		}

		public OrderDetails getOrderDetails() {
			return orderDetails;
		}

		/**
		 * Unlike the plain getters, this and getNumSegments throw InvalidRequestException instead
		 * of returning null when the element is absent.
		 */
		public BankPubKeyDigests getBankPubKeyDigests() throws InvalidRequestException {
			if (bankPubKeyDigests == null) {
				throw new InvalidRequestException();
			}
			return bankPubKeyDigests;
		}
		
		public void setBankPubKeyDigests(BankPubKeyDigests bankPubKeyDigests) {
			this.bankPubKeyDigests = bankPubKeyDigests;			
		}

		public Product getProduct() {
			return product;
		}

		public SecurityMedium getSecurityMedium() {
			return this.securityMedium;
		}

		public UserID getSystemID() {
			return systemID;
		}

		
		public UserID getUserID() {
			return userID;
		}

		public NumSegments getNumSegments() throws InvalidRequestException {
			if (numSegments == null) {
				throw new InvalidRequestException();
			}
			return numSegments;
		}
		
		public void setNumSegments(NumSegments numSegments) {
			this.numSegments = numSegments;
		}
		
		/**
		 * Fields are printed in schema order. Nonce, timestamp, partner, user, order details and
		 * security medium are printed unconditionally; the other four are printed only when
		 * non-null.
		 */
		@Override
		public void printValue(EbicsPrintStream ps) {			
			nonce.printOut("Nonce", ps);
			timeStamp.printOut("Timestamp", ps);
			partnerID.printOut("PartnerID", ps);
			userID.printOut("UserID", ps);
			if (systemID != null) {
				systemID.printOut("SystemID", ps);
			}
			if (product != null) {
				product.printOut("Product", ps);
			}
			orderDetails.printOut("OrderDetails", ps);
			if (bankPubKeyDigests != null) {
				bankPubKeyDigests.printOut("BankPubKeyDigests", ps);
			}
			securityMedium.printOut("SecurityMedium", ps);
			if (numSegments != null) {
				numSegments.printOut("NumSegments", ps);
			}
		}

		@Override
		protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
			if (parser.isParentUri(uri)) {
				if ("Nonce".equals(localName) && parser.allowChild(0)) {
					return nonce = new Nonce();
				}
				if ("Timestamp".equals(localName) && parser.allowChild(1)) {
					return timeStamp = new TimeStamp();
				}
				if ("PartnerID".equals(localName) && parser.allowChild(2)) {
					return partnerID = new PartnerID();
				}
				if ("UserID".equals(localName) && parser.allowChild(3)) {
					return userID = new UserID();
				}
				if ("SystemID".equals(localName) && parser.allowChild(4)) {
					return systemID = new UserID();
				}
				// Product, OrderDetails and SecurityMedium are checked against ranges (3 to 5, 3
				// to 6, 6 to 8). SystemID, BankPubKeyDigests and NumSegments, which printValue
				// treats as optional, use single indexes.
				if ("Product".equals(localName) && parser.allowChild(3, 5)) {
					return product = new Product();
				}
				if ("OrderDetails".equals(localName) && parser.allowChild(3, 6)) {
					return orderDetails = new OrderDetails();
				}
				if ("BankPubKeyDigests".equals(localName) && parser.allowChild(7)) {
					return bankPubKeyDigests = new BankPubKeyDigests();
				}
				if ("SecurityMedium".equals(localName) && parser.allowChild(6, 8)) {
					return securityMedium = new SecurityMedium();
				}
				if ("NumSegments".equals(localName) && parser.allowChild(9)) {
					return numSegments = new NumSegments();
				}
			}
			return null;
		}

		@Override
		public void endElement(ElementParser parser) throws SAXException {
			// The value 8 is the index given to SecurityMedium, the last field printValue always
			// writes.
			parser.checkLastMandatory(8);
		}
	}
}
