/*
 * Models an element carrying an EncryptionPubKeyDigest followed by a Base64 TransactionKey, with a
 * fixed authenticate="true" attribute. Parsing fills the two fields through createChild in that
 * order and checks completeness in endElement. Printing writes them back in the same order.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;

public class DataEncryption extends EbicsElement {
	private static final long serialVersionUID = 1L;
	private EncryptionPubKeyDigest encryptionPubKeyDigest;
	private Base64Element transactionKey;
	
	public DataEncryption(){}
	
	public DataEncryption(EncryptionPubKeyDigest encryptionPubKeyDigest, Base64Element transactionKey) {
		this.encryptionPubKeyDigest=encryptionPubKeyDigest;
		this.transactionKey=transactionKey;
	}
	
	/**
	 * Writing the attribute here mirrors setAttributes, which rejects any other value when
	 * reading.
	 */
	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		ps.addAttribute("authenticate", "true");
	}
	
	/**
	 * Both fields must be non-null here; the no-argument constructor leaves them null until a
	 * parse fills them.
	 */
	@Override
	public void printValue(EbicsPrintStream ps) {
		encryptionPubKeyDigest.printOut("EncryptionPubKeyDigest",ps);
		transactionKey.printOut("TransactionKey",ps);
	}
	
	public EncryptionPubKeyDigest getEncryptionPubKeyDigest() {
		return encryptionPubKeyDigest;
	}
	
	public Base64Element getTransactionKey() {
		return transactionKey;
	}
	
	@Override
	protected EbicsElement createChild(ElementParser parser,String uri, String localName, String qName) throws SAXException {
		// Child positions 0 and 1 are the ones that endElement's checkLastMandatory(1) refers to.
		if(parser.isParentUri(uri)){
			if(localName.equals("EncryptionPubKeyDigest") && parser.allowChild(0))
				return encryptionPubKeyDigest=new EncryptionPubKeyDigest();
			if(localName.equals("TransactionKey") && parser.allowChild(1))
				return transactionKey=new Base64Element();
		}
		return null;
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(1);
	}
	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		attributes.checkFixed("authenticate","true");
	}
}
