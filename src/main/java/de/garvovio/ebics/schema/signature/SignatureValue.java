/*
 * Holds the signature bytes as a Base64 element; the value starts as a shared zero-length array
 * until setSignature replaces it with the real signature.
 */
package de.garvovio.ebics.schema.signature;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsAttributes;

import org.xml.sax.SAXException;

public class SignatureValue extends Base64Element {
	private static final long serialVersionUID = 1L;

	private final static byte[] NOT_SIGNED = new byte[0];

	public SignatureValue() {
		super(NOT_SIGNED);
	}

	public SignatureValue(byte[] value) {
		super(value);
	}

	/**
	 * Assigns the given array reference directly to the inherited value field.
	 */
	public void setSignature(byte[] signature) {
		value = signature;
	}

	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		super.setAttributes(attributes);
		// Accepts an Id attribute after the base class has read its own attributes.
		attributes.ignore("Id");
	}

}
