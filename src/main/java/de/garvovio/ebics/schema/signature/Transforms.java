/*
 * Holds the one Transform of a signature Reference: it starts as Transform.C14N, is replaced when
 * a Transform child is parsed, and is written back as a single ds:Transform child.
 */
package de.garvovio.ebics.schema.signature;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;

/**
 * Transforms of a Reference; EBICS uses exactly one Transform, C14N unless parsed otherwise.
 */
public class Transforms extends EbicsElement {
	private static final long serialVersionUID = 1L;

	private Transform transform = Transform.C14N;

	public Transforms() {
	}

	public Transform getTransform() {
		return transform;
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		transform.printOut("ds:Transform", ps);
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		// A Transform child overwrites the C14N default; any other child name yields null.
		if (localName.equals("Transform") && parser.allowChild(0)) {
			return transform = new Transform();
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Requires the Transform slot to have been filled while parsing, even though the field
		// already holds C14N.
		parser.checkLastMandatory(0);
	}
}
