/*
 * Parses BTU order parameters by narrowing BTFParamsTyp's createChild to Service, SignatureFlag
 * and repeated Parameter children, with no DateRange branch. Printing, the fileName attribute and
 * endElement's check are inherited.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;

public class BTUParamsType extends BTFParamsTyp {

	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;
	
	public BTUParamsType(RestrictedServiceType service) {
		super(service);
	}
	
	@Deprecated
	public BTUParamsType() {
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri,
			String localName, String name) throws SAXException {
		if (parser.isParentUri(uri)) {
			if ("Service".equals(localName) && parser.allowChild(0)) {
				return service = new RestrictedServiceType();
			} else if ("SignatureFlag".equals(localName) && parser.allowChild(1)) {
				return signatureFlag = new SignatureFlagType();
			} else if ("Parameter".equals(localName) && parser.allowOrIsChild(0, 2)) {
				Parameter toReturn = new Parameter();
				parameters.add(toReturn);
				return toReturn;
			}
		}
		return null;
	}

}
