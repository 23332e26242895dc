/*
 * Converts between an RSA public key and the xmldsig RSAKeyValue element, which carries the
 * modulus and the public exponent as two Base64 children. Keys go in through the RSAPublicKey
 * constructor and come out through getPublicKey. Parsing fills the two children in order, with
 * Modulus at slot 0 and Exponent at slot 1.
 */
package de.garvovio.ebics.schema.signature;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.util.HexTool;
import de.garvovio.zkasecurity.DirectSecurity;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import org.xml.sax.SAXException;

public class RSAKeyValue extends EbicsElement {
	private static final long serialVersionUID = 1L;
	public static final String NS_URI = "http://www.w3.org/2000/09/xmldsig#";

	private Base64Element modulus;
	private Base64Element exponent;

	public RSAKeyValue() {
		// for deserialization only
	}

	public RSAKeyValue(RSAPublicKey key) {
		// BigInteger.toByteArray gives two's-complement bytes, so a value whose top bit is set
		// gains a leading 0x00 sign byte; for example 0x80 0x01 becomes 0x00 0x80 0x01. The bytes
		// pass through HexTool.stripZeros before encoding.
		modulus = new Base64Element(HexTool.stripZeros(key.getModulus().toByteArray()));
		exponent = new Base64Element(HexTool.stripZeros(key.getPublicExponent().toByteArray()));
	}

	public RSAKeyValue(Base64Element modulus, Base64Element exponent) {
		this.modulus = modulus;
		this.exponent = exponent;
	}

	public Base64Element getModulus() {
		return modulus;
	}

	public Base64Element getExponent() {
		return exponent;
	}

	public RSAPublicKey getPublicKey() {
		// Signum 1 reads the bytes as an unsigned magnitude, so a leading byte of 0x80 or above
		// still gives a positive number; exponent bytes 0x01 0x00 0x01 give 65537.
		BigInteger pubExp = new BigInteger(1, exponent.getValue());
		BigInteger mod = new BigInteger(1, modulus.getValue());
		RSAPublicKeySpec spec = new RSAPublicKeySpec(mod, pubExp);

		return (RSAPublicKey) DirectSecurity.getRSAKeyFactory().generatePublic(spec);
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		// Children are matched only in the xmldsig namespace; all others return null.
		if (uri.equals(NS_URI)) {
			if (localName.equals("Modulus") && parser.allowChild(0)) {
				return modulus = new Base64Element();
			}
			if (localName.equals("Exponent") && parser.allowChild(1)) {
				return exponent = new Base64Element();
			}
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(1);
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		modulus.printOut("ds:Modulus", ps);
		exponent.printOut("ds:Exponent", ps);
	}

}
