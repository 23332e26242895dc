/*
 * Models the empty Transform element, which names a transform algorithm in its Algorithm
 * attribute. The C14N constant uses the same URI as CanonicalizationMethod.C14N, and
 * checkAuthentication requires the parsed transform to equal it.
 */
package de.garvovio.ebics.schema.signature;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EmptyElement;

import org.xml.sax.SAXException;

public class Transform extends EmptyElement {
	private static final long serialVersionUID = 1L;
	public static final Transform C14N = new Transform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

	private String algorithm;

	Transform() {
		// for deserialization only
	}

	private Transform(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getAlogrithm() {
		return algorithm;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode both rest on the algorithm string alone, so a parsed instance and
		// the constant are interchangeable in comparisons and hash-based collections.
		if (!(obj instanceof Transform)) {
			return false;
		}
		return algorithm.equals(((Transform) obj).algorithm);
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
