/*
 * Narrows ServiceType's parsing to the child sequence ServiceName, Scope, ServiceOption, Container
 * and MsgName. Each child is created into the inherited field as the parser meets it. The public
 * constructor sets only serviceName and msgName through the inherited setters, and printing comes
 * from ServiceType.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.client.BTFTranslatorBase;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;

public class RestrictedServiceType extends ServiceType {

	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Scope, ServiceOption and Container stay unset; only the service name and message name are
	 * given.
	 */
	public RestrictedServiceType(ServiceNameStringType serviceName, MessageType msgName) {
		setServiceName(serviceName);
		setMsgName(msgName);
	}
	
	@Deprecated
	public RestrictedServiceType() {
	}
	
	@Override
	protected EbicsElement createChild(ElementParser parser, String uri,
			String localName, String name) throws SAXException {
		if (parser.isParentUri(uri)) {
			if ("ServiceName".equals(localName) && parser.allowChild(0)) {
				return serviceName = new ServiceNameStringType();
			} else if ("Scope".equals(localName) && parser.allowChild(1)) {
				return scope = new ScopeStringType();
			} else if ("ServiceOption".equals(localName) && parser.allowChild(0, 2)) {
				return serviceOption = new ServiceOptionStringType();
			} else if ("Container".equals(localName) && parser.allowChild(0, 3)) {
				return container = new ContainerFlagType();
			} else if ("MsgName".equals(localName) && parser.allowChild(0, 4)) {
				return msgName = new MessageType();
			}
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Index 4 is MsgName's slot, the last one that createChild accepts.
		parser.checkLastMandatory(4);
	}
	
	@Override
	public String toString() {
		// String form comes from BTFTranslatorBase rather than from the element's contents.
		return BTFTranslatorBase.convertToString(this);
	}

}
