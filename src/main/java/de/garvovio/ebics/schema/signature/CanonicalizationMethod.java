/*
 * Models the empty signature element that names a canonicalization algorithm in its Algorithm
 * attribute. The only instance built in code with a value is the C14N constant. Parsed instances
 * compare equal to it by the algorithm string alone.
 */
package de.garvovio.ebics.schema.signature;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EmptyElement;

import org.xml.sax.SAXException;

public class CanonicalizationMethod extends EmptyElement {
	private static final long serialVersionUID = 1L;
	public static final CanonicalizationMethod C14N = new CanonicalizationMethod(
			"http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

	private String algorithm;

	/**
	 * Package-private, so that parsing code in this package, such as SignedInfo.createChild, can
	 * create an empty instance for setAttributes to fill.
	 */
	CanonicalizationMethod() {
		// for deserialization only
	}

	private CanonicalizationMethod(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getAlogrithm() {
		return algorithm;
	}

	@Override
	public boolean equals(Object obj) {
		// Uses instanceof, so a subclass instance with the same algorithm also counts as equal;
		// hashCode uses the same string so the two methods stay consistent.
		if (!(obj instanceof CanonicalizationMethod)) {
			return false;
		}
		return algorithm.equals(((CanonicalizationMethod) obj).algorithm);
	}

	@Override
	public int hashCode() {
		return algorithm.hashCode();
	}

	@Override
	public void addAttributes(EbicsPrintStream ps) {
		ps.addAttribute("Algorithm", algorithm);
	}

	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		algorithm = attributes.getMandatoryValue("Algorithm");
	}
}
