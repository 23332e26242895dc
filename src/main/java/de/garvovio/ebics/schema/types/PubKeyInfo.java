/*
 * Base for public-key info elements: it holds either a PubKeyValue or an XML-signature X509Data
 * and turns whichever is present into an RSA public key. Parsing accepts X509Data first, accepts
 * PubKeyValue only for namespaces ending in H002, H003, H004 or S001, and accepts one unknown
 * element from other namespaces at the next position.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.client.CertificateAsKey;
import de.garvovio.ebics.schema.AnyElement;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.response.InvalidOrderDataFormatException;
import de.garvovio.ebics.schema.signature.X509Data;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public abstract class PubKeyInfo extends EbicsElement {
	private static final long serialVersionUID = 1L;
	/**
	 * Namespaces whose unknown elements are not skipped
	 */
	private static final List<String> NAMESPACES_DONT_IGNORE=new ArrayList<String>(5); 
	private PubKeyValue pubKeyValue;
	private X509Data x509Data;
	
	static{
		// Runs after ProtocolVersion's constants have their values, since getNamespace reads them.
		NAMESPACES_DONT_IGNORE.add("http://www.ebics.org/S001");
		NAMESPACES_DONT_IGNORE.add("http://www.ebics.org/S002");
		NAMESPACES_DONT_IGNORE.add(ProtocolVersion.H002.getNamespace());
		NAMESPACES_DONT_IGNORE.add(ProtocolVersion.H003.getNamespace());
		NAMESPACES_DONT_IGNORE.add(ProtocolVersion.H004.getNamespace());
		NAMESPACES_DONT_IGNORE.add(ProtocolVersion.H005.getNamespace());
	}
	
	/**
	 * use {@link #getPublicKey()}
	 * @return PubKeyValue
	 */
	@Deprecated
	public PubKeyValue getPubKeyValue() {
		return pubKeyValue;
	}
	
	public void setPubKeyValue(PubKeyValue pubKeyValue) {
		this.pubKeyValue = pubKeyValue;
	}
	public X509Data getX509Data() {
		return x509Data;
	}
	public void setX509Data(X509Data data) {
		x509Data=data;
	}

	public RSAPublicKey getPublicKey() throws InvalidOrderDataFormatException{
		
		try{
			// A PubKeyValue takes precedence over the certificate.
			if(pubKeyValue!=null)
				return pubKeyValue.getRSAKeyValue().getPublicKey();
			// Element 1 of getMainKey is cast to certificate bytes. With neither field set,
			// getX509Data returns null and this throws a NullPointerException, which is not
			// wrapped.
			return new CertificateAsKey((byte[])getX509Data().getMainKey()[1]);
		}catch(IllegalArgumentException iae){
			// Only IllegalArgumentException is converted, and it is kept as the cause.
			throw(InvalidOrderDataFormatException)new InvalidOrderDataFormatException().initCause(iae);
		}
	}
	
	@Override
	protected void printValue(EbicsPrintStream ps) {
		ps.printOut("ds:X509Data", x509Data);
		ps.printOut("PubKeyValue", pubKeyValue);
	}
	
	@Override
	protected EbicsElement createChild(ElementParser parser, String uri,String localName, String qName) throws SAXException {
		if(uri.equals("http://www.w3.org/2000/09/xmldsig#")&& "X509Data".equals(localName)&& parser.allowChild(0))
			return x509Data=new X509Data();
		if(parser.isParentUri(uri) && allowPubKeyValue(uri) && "PubKeyValue".equals(localName) && parser.allowChild(-1, 1))
			return pubKeyValue=new PubKeyValue();
		// Under "urn:org:ebics:H005", PubKeyValue is not allowed, so an unknown element is
		// accepted only while the current child index is 0. Under H004, the index must be 1.
		if(!NAMESPACES_DONT_IGNORE.contains(uri) && parser.getCurrentChild()==(allowPubKeyValue(parser.getParentUri())?1:0))
			return AnyElement.INSTANCE;
		return null;
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Uses the same index rule as the unknown-element check in createChild.
		parser.checkLastMandatory(allowPubKeyValue(parser.getParentUri())?1:0);
	}
	
	private static boolean allowPubKeyValue(String uri) {
		return uri.endsWith("H002") || uri.endsWith("H003") || uri.endsWith("H004") || uri.endsWith("S001");
	}
}
