/*
 * Models a message name element. Its text is validated as a MessageNameStringType, and it carries
 * three attributes: format, variant and version. setAttributes reads them with setValue after the
 * inherited attributes, and addAttributes writes them back in the same order. format uses the
 * nested MessageType_L1, while variant and version are NumStringType values of 2 or 3 digits.
 * equals and hashCode extend the inherited ones, so two messages with the same name but a
 * different attribute compare unequal.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.util.Objects;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class MessageType extends MessageNameStringType {

	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Together with CodeStringType's rules, format must be 1 to 4 characters. The cap is checked
	 * after the inherited checks, so a 12-character value reports the max length of 10 first.
	 */
	public static class MessageType_L1 extends CodeStringType {

		/**
		 * @serial Generated.
		 */
		private static final long serialVersionUID = 1L;

		public MessageType_L1(String value) {
			super(value);
		}
		
		@Deprecated
		public MessageType_L1() {
		}

		@Override
		protected void endElement(ElementParser parser) throws SAXException {
			super.endElement(parser);
			if (value.length() > 4) {
				throw new SAXParseException("Max length of 4 exeeded.", parser.getLocator());
			}
		}

	}

	private MessageType_L1 format;
	public MessageType_L1 getFormat() {
		return format;
	}
	public void setFormat(MessageType_L1 format) {
		this.format = format;
	}
	
	private NumStringType variant;
	public NumStringType getVariant() {
		return variant;
	}
	public void setVariant(NumStringType variant) {
		this.variant = variant;
	}
	
	private NumStringType version;
	public NumStringType getVersion() {
		return version;
	}
	public void setVersion(NumStringType version) {
		this.version = version;
	}

	public MessageType(String value) {
		super(value);
	}
	
	@Deprecated
	public MessageType() {
	}

	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		super.addAttributes(ps);
		ps.addAttribute("format", format);
		ps.addAttribute("variant", variant);
		ps.addAttribute("version", version);
	}
	
	@Override
	protected void setAttributes(EbicsAttributes attributes)
			throws SAXException {
		super.setAttributes(attributes);
		format = attributes.setValue("format", MessageType_L1.class);
		variant = attributes.setValue("variant", NumStringType.class);
		version = attributes.setValue("version", NumStringType.class);
	}
	
	@Override
	public int hashCode() {
		// Starts from the inherited hash, and each null attribute adds 0; with all three null, the
		// result is super.hashCode() multiplied by 31 three times, that is by 29791.
		int toReturn = super.hashCode();
		toReturn = 31 * toReturn + (format != null ? format.hashCode() : 0);
		toReturn = 31 * toReturn + (variant != null ? variant.hashCode() : 0);
		toReturn = 31 * toReturn + (version != null ? version.hashCode() : 0);
		return toReturn;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Any MessageType, including a subclass, passes this check; super.equals decides the name
		// text, and the three attributes must match as well.
		if(!(obj instanceof MessageType)) {
			return false;
		}
		MessageType othr = (MessageType) obj;
		return super.equals(obj) &&
				Objects.equals(format, othr.format) &&
				Objects.equals(variant, othr.variant) &&
				Objects.equals(version, othr.version);
	}
}
