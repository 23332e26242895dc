/*
 * Parses a hex-encoded nonce and rejects any whose decoded length is not exactly 16 bytes, that is
 * 32 hex digits.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.HexBinaryElement;

import org.xml.sax.SAXException;

public class Nonce extends HexBinaryElement {
	private static final long serialVersionUID = 1L;

	public Nonce(){}
	
	/**
	 * The 16-byte rule is only enforced when parsing, not here.
	 */
	public Nonce(byte[] value) {
		super(value);
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		super.endElement(parser);
		if(value.length!=16)
			throw new SAXException("Illegal length of Nonce="+value.length);
	}
}
