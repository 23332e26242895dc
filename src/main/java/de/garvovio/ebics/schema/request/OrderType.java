package de.garvovio.ebics.schema.request;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class OrderType extends SimpleStringElement {
	private static final long serialVersionUID = 1L;
	/**
	 * Exactly three capitals or digits, e.g. "HVE" or "H3K".
	 */
	private static final Pattern PATTERN = Pattern.compile("[A-Z0-9]{3}");

	/**
	 * order type for file download
	 */
	public static final OrderType FDL = new OrderType("FDL");
	
	/**
	 * order type for file upload
	 */
	public static final OrderType FUL = new OrderType("FUL");
	
	
	/** H003 **/
	
	/** 
	 * working order type
	 *  
	 * @see #HAC
	 */
	public static final OrderType HAA = new OrderType("HAA");

	/**
	 * get an XML file with info on user permissions assigned to a user
	 */
	public static final OrderType HAC = new OrderType("HAC");
	
	/**
	 * working order type
	 */
	public static final OrderType PSR = new OrderType("PSR");
	
	/**
	 * working order type
	 *  
	 * @see #INI
	 */
	public static final OrderType HCA = new OrderType("HCA");
	
	/**
	 * working order type
	 *  
	 * @see #INI
	 */
	public static final OrderType HCS = new OrderType("HCS");
	
	/**
	 * working order type
	 *  
	 * @see #INI
	 */
	public static final OrderType HIA = new OrderType("HIA");
	
	/**
	 * get service profile information
	 */
	public static final OrderType HKD = new OrderType("HKD");
	
	/**
	 * get bank-technical keys
	 */
	public static final OrderType HPB = new OrderType("HPB");
	
	/**
	 * working order type
	 *  
	 * @see #HKD
	 */
	public static final OrderType HPD = new OrderType("HPD");
	
	/**
	 * send user signature signature
	 * 
	 * @see #INI
	 */
	public static final OrderType HSA = new OrderType("HSA");
	
	/**
	 * get information on subscribers
	 */
	public static final OrderType HTD = new OrderType("HTD");
	
	/**
	 * fetch EBICS order for distributed electronic signatures
	 */
	public static final OrderType HVD = new OrderType("HVD");
	
	/**
	 * Transmit EBICS order for distributed electronic signatures
	 */
	public static final OrderType HVE = new OrderType("HVE");
	
	
	/**
	 * Delete an EBICS order for distributed electronic signature 
	 */
	public static final OrderType HVS = new OrderType("HVS");
	
	
	/**
	 * Get information about the signing status of an EBICS order 
	 */
	public static final OrderType HVT = new OrderType("HVT");
	
	
	/**
	 * Get information about the signing status of an EBICS order
	 */
	public static final OrderType HVU = new OrderType("HVU");
	
	
	/**
	 * Get information on several non-distributed orders with the same signature (personal signing status)
	 */
	public static final OrderType HVZ = new OrderType("HVZ");
	
	
	/**
	 * send an initialisation letter (used for establishing an EBICS account) 
	 */
	public static final OrderType INI = new OrderType("INI");
	
	
	/**
	 * PTK: Obtain protocol parameters from the ASP (or returns a copy of the document set up when the subscriber was enabled)
	 */
	public static final OrderType PTK = new OrderType("PTK");
	
	
	/**
	 * PUB: Send a new public key (for the next keys period) to an ASP (starting of an account is possible, if the period has not elapsed)
	 */
	public static final OrderType PUB = new OrderType("PUB");
	
	
	/** 
	 * Obtain a revocation letter for locked access to the ASP services which may only be issued using the private for authentication
	 */
	public static final OrderType SPR = new OrderType("SPR");
	
	
	/**
	 * XCR: Statement of account status information, OTHER_STAFFADV: download credit advice
	 */
	public static final OrderType XCR = new OrderType("XCR");
	
	
	/** H005 **/
	
	/**
	 * Download access control list
	 */
	public static final OrderType H3K = new OrderType("H3K");
	
	/**
	 * Download account information
	 */
	public static final OrderType BTD = new OrderType("BTD");
	
	/**
	 * Upload account information
	 */
	public static final OrderType BTU = new OrderType("BTU");


	
	/**
	 * all order types for fetching
	 */
	public static final Set<OrderType> ADMIN30_FETCH_ORDER_TYPES;
	
	/**
	 * all order types for sending order requests
	 */
	public static final Set<OrderType> ADMIN30_SEND_ORDER_TYPES;
	
	static {
		/* 
		 * further order types are added unless the property is set to false
		 */
		boolean lazy = Boolean.parseBoolean(System.getProperty("de.garvovio.ebics.schema.lazyOrderTypes", "true"));
		
		// Entries are compared by value through equals and hashCode, so new OrderType("HVD")
		// matches HVD in these sets.
		Set<OrderType> f = new HashSet<OrderType>();
		f.add(HAA);
		f.add(HAC);
		f.add(HKD);
		f.add(HPD);
		f.add(HTD);
		f.add(HVD);
		f.add(HVT);
		f.add(HVU);
		f.add(HVZ);
		// PTK, HPB, PSR and XCR join the fetch set unless the lazyOrderTypes system property is
		// "false"; it is read once, when the class loads.
		if (lazy) {
			f.add(PTK);
			f.add(HPB);
			f.add(PSR);
			f.add(XCR);
		}
		// Both sets are unmodifiable, so they are fixed after class initialisation.
		ADMIN30_FETCH_ORDER_TYPES = Collections.unmodifiableSet(f);
		
		Set<OrderType> s = new HashSet<OrderType>();
		s.add(INI);
		s.add(H3K);
		s.add(HCA);
		s.add(HCS);
		s.add(HSA);
		s.add(HIA);
		s.add(HVE);
		s.add(HVS);
		s.add(PUB);
		// SPR joins the send set only under the same lazy switch.
		if (lazy) {
			s.add(SPR);
		}
		ADMIN30_SEND_ORDER_TYPES = Collections.unmodifiableSet(s);
	}
	
	/**
	 * Use {@link #OrderType(String)} instead
	 */
	@Deprecated
	public OrderType() {
	}
	
	public OrderType(String orderType) {
		super(orderType);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof OrderType)) {
			return false;
		}
		// Comparison uses value only; an instance from the deprecated constructor whose value is
		// still unset throws NullPointerException here and in hashCode.
		return this.value.equals(((OrderType) obj).value);
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {		
		StringParser sp = (StringParser) parser;
		sp.checkPattern(PATTERN);
		value = sp.getCondensed();
	}
	
}
