/*
 * Extends the public-key info with a trailing EncryptionVersion element. The parent's children are
 * tried first, then EncryptionVersion, and printing follows the same order.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;

public class EncryptionPubKeyInfo extends PubKeyInfo {
	private static final long serialVersionUID = 1L;
	private EncryptionVersion encryptionVersion;
	
	public EncryptionPubKeyInfo(){}
	
	/**
	 * Only the version is set; the key value or certificate must be supplied through the inherited
	 * setters.
	 */
	public EncryptionPubKeyInfo(EncryptionVersion encryptionVersion) {
		super();
		this.encryptionVersion=encryptionVersion;
	}

	public EncryptionVersion getEncryptionVersion() {
		return encryptionVersion;
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		super.printValue(ps);
		encryptionVersion.printOut("EncryptionVersion",ps);
	}
	
	@Override
	protected EbicsElement createChild(ElementParser parser,String uri, String localName, String qName) throws SAXException {
		// Delegating first keeps the inherited X509Data and PubKeyValue handling ahead of the
		// version check.
		EbicsElement e=super.createChild(parser, uri, localName, qName);
		if(e!=null)
			return e;
		if(parser.isParentUri(uri) && localName.equals("EncryptionVersion") && parser.allowChild(0,2))
			return encryptionVersion=new EncryptionVersion();
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Replaces the parent's end check without calling it, passing 2, the position that
		// createChild gives allowChild for EncryptionVersion.
		parser.checkLastMandatory(2);
	}
}
