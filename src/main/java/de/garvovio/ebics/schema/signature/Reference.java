/*
 * Models the xmldsig Reference element: a URI attribute plus Transforms, DigestMethod and
 * DigestValue children. The parser fills the children at slots 0 to 2, and printValue writes them
 * in that same order with the ds: prefix. SignedInfo.checkAuthentication reads the transform, the
 * digest method and the digest value from here.
 */
package de.garvovio.ebics.schema.signature;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;

public class Reference extends EbicsElement {
	private static final long serialVersionUID = 1L;

	private String uri;
	private Transforms transforms;
	private DigestMethod digestMethod;
	private Base64Element digestValue;

	public Reference() {
		// Empty constructor for deserialization
	}

	public Reference(String uri, Transforms transforms, DigestMethod digestMethod, Base64Element digestValue) {
		this.uri = uri;
		this.transforms = transforms;
		this.digestMethod = digestMethod;
		this.digestValue = digestValue;
	}

	public DigestMethod getDigestMethod() {
		return digestMethod;
	}

	public Base64Element getDigestValue() {
		return digestValue;
	}

	public Transforms getTransforms() {
		return transforms;
	}

	public String getUri() {
		return uri;
	}

	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		ps.addAttribute("URI", uri);
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		// All three children are dereferenced, so a Reference built with a null argument cannot be
		// printed.
		transforms.printOut("ds:Transforms", ps);
		digestMethod.printOut("ds:DigestMethod", ps);
		digestValue.printOut("ds:DigestValue", ps);
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		// Children are matched by local name alone, with no namespace check, unlike in Signature
		// and RSAKeyValue.
		if (localName.equals("Transforms") && parser.allowChild(0)) {
			return transforms = new Transforms();
		}
		if (localName.equals("DigestMethod") && parser.allowChild(1)) {
			return digestMethod = new DigestMethod();
		}
		if (localName.equals("DigestValue") && parser.allowChild(2)) {
			return digestValue = new Base64Element();
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Index 2 is DigestValue, the last slot.
		parser.checkLastMandatory(2);
	}

	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		// URI is required, and Id goes through ignore so that it is consumed without being stored.
		uri = attributes.getMandatoryValue("URI");
		attributes.ignore("Id"); // the Id attribute is accepted but not used
	}
}
