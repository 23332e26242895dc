/*
 * Models one bank account entry as an EBICS element: account and bank identifiers, holder,
 * currency, description and the order types the account may be used for. When a document is read,
 * createChild builds each child according to fixed index values, and setAttributes reads the ID,
 * Currency and Description attributes. endElement then runs the mandatory-child check. When
 * writing, addAttributes and printValue emit the same data, taking each identifier's element name
 * from its concrete class. How strict parsing is depends on the protocol version read from the
 * namespace.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.AnyElement;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.GenericListElement;
import de.garvovio.ebics.schema.ListElement;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.h005.UsageOrderType;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.types.AccountNumber;
import de.garvovio.ebics.schema.types.BankCode;
import de.garvovio.ebics.schema.types.NationalAccountNumber;
import de.garvovio.ebics.schema.types.NationalBankcode;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import org.xml.sax.SAXException;

public class AccountInfo extends EbicsElement {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary and secondary number and code may each be an international or a national
	 * variant; the shared field type holds either, and the concrete subclass decides which element
	 * name is written.
	 */
	SimpleStringElement accountNumber;
    SimpleStringElement accountNumber2;

    SimpleStringElement bankCode;
    SimpleStringElement bankCode2;

    /**
     * Defaults to EUR; setCurrency maps null back to EUR and addAttributes writes the attribute
     * only when the value differs.
     */
    String currency = "EUR";
    SimpleStringElement accountHolder;

    String description = null;
	/**
	 * Holds either a GenericListElement of OrderType for H004 and earlier or a UsageOrderType for
	 * later versions, which is why it is typed as the common base and has two setters.
	 */
	EbicsElement usageOrderTypes;

    String ID;

    public AccountInfo() {
    	// empty
    }

    public AccountInfo(SimpleStringElement accountnumber,
            SimpleStringElement bankcode, String ID) {
    	this.accountNumber=accountnumber;
    	this.bankCode=bankcode;
    	this.ID=ID;
    }

    public String getID() {
        return ID;
    }

    public SimpleStringElement getAccountHolder() {
        return accountHolder;
    }


    public void setAccountHolder(SimpleStringElement accountHolder) {
        this.accountHolder = accountHolder;
    }


    public SimpleStringElement getAccountNumber2() {
        return accountNumber2;
    }


    public void setAccountNumber2(SimpleStringElement accountNumber2) {
        this.accountNumber2 = accountNumber2;
    }


    public SimpleStringElement getBankCode2() {
        return bankCode2;
    }


    public void setBankCode2(SimpleStringElement bankCode2) {
        this.bankCode2 = bankCode2;
    }


    public String getCurrency() {
        return currency;
    }


    public void setCurrency(String currency) {
        this.currency = currency == null ? "EUR" : currency;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public EbicsElement getUsageOrderTypes() {
        return usageOrderTypes;
    }

    public void setUsageOrderTypes(ListElement<OrderType> usageOrderTypes) {
        this.usageOrderTypes = usageOrderTypes;
    }

    public void setUsageOrderTypes(UsageOrderType usageOrderTypes) {
        this.usageOrderTypes = usageOrderTypes;
    }

    public SimpleStringElement getAccountNumber() {
        return accountNumber;
    }

    public SimpleStringElement getBankCode() {
        return bankCode;
    }

    @Override
    protected void addAttributes(EbicsPrintStream ps) {
        // ID is always written, while Currency is skipped for EUR; since setAttributes defaults a
        // missing Currency to EUR, a write and reread keeps the same value.
        ps.addAttribute("ID", ID);
        if(!"EUR".equals(currency))
            ps.addAttribute("Currency", currency);
        if(description != null) {
            ps.addAttribute("Description", description);
        }
    }

    @Override
    public void printValue(EbicsPrintStream ps) {
    	 // accountNumber is printed without a null check, so it must be set before output; the
    	 // optional second number, the bank codes and the holder follow in that order.
    	 if(accountNumber instanceof AccountNumber)
             accountNumber.printOut("AccountNumber", ps);
         else
             accountNumber.printOut("NationalAccountNumber", ps);

         if(accountNumber2!= null) {
             if(accountNumber2 instanceof AccountNumber)
                 accountNumber2.printOut("AccountNumber", ps);
             else
                 accountNumber2.printOut("NationalAccountNumber", ps);
         }

         if(bankCode != null) {
             if(bankCode instanceof BankCode)
                 bankCode.printOut("BankCode", ps);
             else
                 bankCode.printOut("NationalBankCode", ps);
         }
         if(bankCode2 != null) {
             if(bankCode2 instanceof BankCode)
                 bankCode2.printOut("BankCode", ps);
             else
                 bankCode2.printOut("NationalBankCode", ps);
         }
         if(accountHolder != null) {
             accountHolder.printOut("AccountHolder", ps);
         }

         ps.printOut("UsageOrderTypes", usageOrderTypes);
    }

    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException {
    	this.ID = attributes.getMandatoryValue("ID");
    	this.currency = attributes.getValueWithDefault("Currency", "EUR");
        this.description = attributes.getValue("Description");
    }

    protected EbicsElement createChild(ElementParser parser, String uri,
    		String localName, String qName) throws SAXException {
    	// Each child kind is tied to index values passed to the parser: 0 and 1 for account
    	// numbers, 2 and 3 for bank codes, 4 for the holder, 5 for usage order types, 6 for
    	// foreign elements. When the first index is refused, the element goes into the secondary
    	// field at the next index.
    	if (parser.isParentUri(uri)) {
    		if (localName.equals("AccountNumber")) {
                if (parser.allowChild(0))
                    return accountNumber = new AccountNumber();
                else if (parser.allowChild(1))
                    return accountNumber2 = new AccountNumber();
        	}
    		if (localName.equals("NationalAccountNumber")) {
                if (parser.allowChild(0))
                    return accountNumber = new NationalAccountNumber();
                else if (parser.allowChild(1))
                    return accountNumber2 = new NationalAccountNumber();
            }
    		if (localName.equals("BankCode")) {
                if (parser.allowChild(0,2))
                    return bankCode = new BankCode();
                else if (parser.allowChild(3))
                    return bankCode2 = new BankCode();
            }
    		if (localName.equals("NationalBankCode")) {
                if (parser.allowChild(0,2))
                    return bankCode = new NationalBankcode();
                else if (parser.allowChild(3))
                    return bankCode2 = new NationalBankcode();
            }

    		ProtocolVersion version = ProtocolVersion.fromNameSpace(uri);
            // lm is 0 for namespaces newer than H004 and 2 for H004 and older, so an H005
            // namespace gives 0 and an H004 namespace gives 2; endElement passes the same split to
            // checkLastMandatory, so both places must change together.
            int lm = version.compareTo(ProtocolVersion.H004)>0? 0 : 2;
    		if (localName.equals("AccountHolder")) {
                if (parser.allowChild(lm, 4))
                    return accountHolder = new SimpleStringElement();
            }
    		if (localName.equals("UsageOrderTypes")) {
	            if (parser.allowChild(lm, 5)) {
	            	// Version 4 and below keep a plain list of OrderType values; any newer version
	            	// gets a UsageOrderType.
	            	if(version.getVersion() <= 4)
	            		return usageOrderTypes = new GenericListElement<OrderType>(OrderType.class);
	            	return usageOrderTypes = new UsageOrderType();
	            }
            }
    	} else {
    		// For an element outside this element's namespace the version comes from the parent
    		// URI, and the shared AnyElement.INSTANCE is returned as its handler.
    		ProtocolVersion version = ProtocolVersion.fromNameSpace(parser.getParentUri());
            int lm = version.compareTo(ProtocolVersion.H004)>0? 0 : 2;
    		if(parser.allowOrIsChild(lm, 6))
    			return AnyElement.INSTANCE;
    	}
    	// Null comes back for any child that matches no rule or whose index the parser refuses.
    	return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
        ProtocolVersion pv = ProtocolVersion.fromNameSpace(parser.getParentUri());
    	parser.checkLastMandatory(pv.compareTo(ProtocolVersion.H004)>0? 0 : 2);
    }
}
