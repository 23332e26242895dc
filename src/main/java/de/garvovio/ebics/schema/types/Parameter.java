/*
 * Models a named parameter: a Token Name followed by a Value whose Type attribute defaults to
 * "string". Parsing fills the two children in order through createChild. equals and hashCode
 * compare both, so parameters can be matched by content.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.Token;
import de.garvovio.util.Objects;

import org.xml.sax.SAXException;

public class Parameter extends EbicsElement {
	private static final long serialVersionUID = 1L;
	private Token name;
	private Value value;
	
	public Parameter(){}
	
	public Parameter(Token name, Value value) {
		this.name=name;
		this.value=value;
	}
	
	public Token getName() {
		return name;
	}
	
	public Value getValue() {
		return value;
	}
	
	/**
	 * Both fields must be set; the no-argument constructor leaves them null until a parse fills
	 * them.
	 */
	@Override
	public void printValue(EbicsPrintStream ps) {
		name.printOut("Name",ps);
		value.printOut("Value",ps);
	}
	
	@Override
	protected EbicsElement createChild(ElementParser parser,String uri, String localName, String qName) throws SAXException {
		if(parser.isParentUri(uri)){
			if(localName.equals("Name") && parser.allowChild(0))
				return name=new Token();
			if(localName.equals("Value") && parser.allowChild(1))
				return value=new Value();
		}
		return null;
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Position 1 is the Value child accepted in createChild.
		parser.checkLastMandatory(1);
	}
	
	public static class Value extends SimpleStringElement {
		/**
		 * Shared instance: calling setType on it changes the type for every user of EMPTY.
		 */
		public static final Value EMPTY=new Value("");
		private static final long serialVersionUID = 1L;
		/**
		 * Starts as "string" so that a Value built in code matches what setAttributes yields when
		 * Type is absent.
		 */
		private String type="string";
		
		public Value(){}
		
		public Value(String value){
			super(value);
		}
		
		public String getType() {
			return type;
		}
		
		public void setType(String type) {
			this.type = type;
		}
		
		@Override
		protected void addAttributes(EbicsPrintStream ps) {
			// The third argument is false for "string", the same value setAttributes uses as the
			// default when reading, so Type may be omitted then.
			ps.addAttribute("Type", type,!"string".equals(type));
		}
		
		@Override
		protected void setAttributes(EbicsAttributes attributes) throws SAXException {
			type=attributes.getValueWithDefault("Type","string");
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, counting null as 0, so equal parameters hash alike.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		// A subclass instance can equal a Parameter, since instanceof is used rather than a class
		// comparison.
		if(!(obj instanceof Parameter))
			return false;
		Parameter other=(Parameter)obj;
		return Objects.equals(name,other.name)&&Objects.equals(value, other.value);
	}
}
