/*
 * Parses a host identifier whose allowed length depends on the protocol namespace: 1 to 8
 * characters under H002, and 1 to 35 under any other.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import org.xml.sax.SAXException;

public class HostID extends SimpleStringElement {
	private static final long serialVersionUID = 1L;

	public HostID(){}
	
	public HostID(String s) {
		super(s);
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		StringParser sp=(StringParser)parser;
		if(parser.getParentUri().equals(ProtocolVersion.H002.getNamespace()))
			sp.checkLength(1,8);
		else
			sp.checkLength(1,35);
		value=sp.getCondensed();
	}
}
