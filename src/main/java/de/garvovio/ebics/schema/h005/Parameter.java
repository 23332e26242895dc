/*
 * Represents one name/value parameter element in the H005 namespace, used as the repeated
 * Parameter child of the BTF parameter types. Parsing fills name from the Name child and value
 * from the Value child through createChild, and endElement then calls checkLastMandatory with
 * Value's index 1. The value is a Parameter_L1, a string with a mandatory Type attribute that
 * setAttributes reads and addAttributes writes. printValue writes Name then Value, and
 * addNamespaceDecls binds the H005 URI as the default namespace.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import org.xml.sax.SAXException;

public class Parameter extends EbicsRootElement {
	
	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;

	public static final String URI = "urn:org:ebics:H005";
	public static final String NAME = "Parameter";
	
	public static class Parameter_L1 extends SimpleStringElement {
		
		/**
		 * @serial Generated.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * BTFParamsTyp.getParameter returns this shared instance when no parameter matches: empty
		 * text with Type "string", the same object on every call.
		 */
		public static final Parameter_L1 EMPTY = new Parameter_L1("", new SimpleStringElement("string"));

		private SimpleStringElement type;
		public SimpleStringElement getType() {
			return type;
		}
		
		public Parameter_L1(String value, SimpleStringElement type) {
			super(value);
			this.type = type;
		}
		
		@Deprecated
		public Parameter_L1() {
		}
		
		@Override
		protected void addAttributes(EbicsPrintStream ps) {
			super.addAttributes(ps);
			ps.addAttribute("Type", type);
		}
		
		@Override
		protected void setAttributes(EbicsAttributes attributes)
				throws SAXException {
			super.setAttributes(attributes);
			// A fresh SimpleStringElement is stored in type before setMandatoryValue fills it, so
			// the field and the parsed attribute are the same object.
			attributes.setMandatoryValue("Type", type = new SimpleStringElement());
		}
		
	}

	@Override
	public String name() {
		return NAME;
	}

	@Override
	public String namespace() {
		return URI;
	}
	
	@Override
	protected void addNamespaceDecls(EbicsPrintStream ps) {
		// Binds the empty prefix to URI, making it the default namespace declaration on this
		// element.
		ps.addNamespaceDecl("", URI);
	}
	
	/**
	 * The name of the order type parameter
	 */
	private SimpleStringElement name;
	public SimpleStringElement getName() {
		return name;
	}

	/**
	 * The value of the order type parameter
	 */
	private Parameter_L1 value;
	public Parameter_L1 getValue() {
		return value;
	}

	public Parameter(SimpleStringElement name, Parameter_L1 value) {
		this.name = name;
		this.value = value;
	}
	
	@Deprecated
	public Parameter() {
	}
	
	@Override
	protected EbicsElement createChild(ElementParser parser, String uri,
			String localName, String name) throws SAXException {
		if (parser.isParentUri(uri)) {
			if ("Name".equals(localName) && parser.allowChild(0)) {
				// this.name is needed here because the method's name parameter shadows the field.
				return this.name = new SimpleStringElement();
			} else if ("Value".equals(localName) && parser.allowChild(1)) {
				return this.value = new Parameter_L1();
			}
		}
		return null;
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(1);
	}

	@Override
	protected void printValue(EbicsPrintStream ps) {
		ps.printElement(null, "Name", name);
		ps.printElement(null, "Value", value);
	}

}
