/*
 * Models the empty SignatureMethod element, which names the signature algorithm in its Algorithm
 * attribute. RSA_SHA1 and RSA_SHA256 are the constants built in code. checkAuthentication picks
 * one of them by protocol version and compares the parsed instance with it through equals, which
 * looks only at the algorithm string.
 */
package de.garvovio.ebics.schema.signature;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EmptyElement;

import org.xml.sax.SAXException;

public class SignatureMethod extends EmptyElement {
	private static final long serialVersionUID = 1L;
	public static final SignatureMethod RSA_SHA1 = new SignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
	public static final SignatureMethod RSA_SHA256 = new SignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");

	private String algorithm;

	SignatureMethod() {
		// for deserialization only
	}

	/**
	 * Private, so apart from deserialization only the two constants carry an algorithm that is set
	 * in code.
	 */
	private SignatureMethod(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getAlogrithm() {
		return algorithm;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SignatureMethod)) {
			return false;
		}
		return algorithm.equals(((SignatureMethod) obj).algorithm);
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
