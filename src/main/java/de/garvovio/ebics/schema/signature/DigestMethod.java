/*
 * Models the empty DigestMethod element, whose Algorithm attribute names the hash. SHA1 and SHA256
 * are the two constants built in code. SignedInfo.checkAuthentication compares a parsed instance
 * against one of them by the algorithm string.
 */
package de.garvovio.ebics.schema.signature;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EmptyElement;

import org.xml.sax.SAXException;

public class DigestMethod extends EmptyElement {
	private static final long serialVersionUID = 1L;
	public static final DigestMethod SHA1 = new DigestMethod("http://www.w3.org/2000/09/xmldsig#sha1");
	public static final DigestMethod SHA256 = new DigestMethod("http://www.w3.org/2001/04/xmlenc#sha256");

	private String algorithm;

	DigestMethod() {
		// for deserialization only
	}

	private DigestMethod(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getAlogrithm() {
		return algorithm;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DigestMethod)) {
			return false;
		}
		return algorithm.equals(((DigestMethod) obj).algorithm);
	}

	@Override
	public int hashCode() {
		return algorithm.hashCode();
	}

	/**
	 * Returns the bare algorithm URI, so string concatenation prints the identifier rather than an
	 * object reference.
	 */
	@Override
	public String toString() {
		return algorithm;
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
