/*
 * Holds an encryption version string of the form "E" plus three digits, with shared E001 and E002
 * constants. getInstance maps a number either to a shared instance or to a new zero-padded one.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class EncryptionVersion extends SimpleStringElement {
	private static final long serialVersionUID = 1L;
	private static final Pattern PATTERN=Pattern.compile("E\\d{3}");
	public static final EncryptionVersion E001=new EncryptionVersion();
	public static final EncryptionVersion E002=new EncryptionVersion();
	/**
	 * mapping version to static instances
	 */
	private static final EncryptionVersion[] VERSIONS=new EncryptionVersion[]{E001,E002};
	
	static{
		// Values are set here because the constants are built with the no-argument constructor,
		// which skips the pattern check.
		E001.value="E001";
		E002.value="E002";
	}
	
	public EncryptionVersion(){}
	
	public EncryptionVersion(String value) throws SAXException {
		super(value);
		if(!PATTERN.matcher(value).matches())
			throw new SAXException("Illegal value '"+value+" for encryption version.");
	}
	
	@Override
	public ElementParser createParser() {
		// Blocking parsers for the shared constants stops endElement from overwriting their value.
		if(this==E001 || this==E002)
			throw new IllegalStateException();
		return super.createParser();
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		value=((Parser)parser).getCondensed();
		parser.checkPattern(value, PATTERN);
	}
	
	public short getVersion(){
		return Short.parseShort(value.substring(1));
	}
	
	public static EncryptionVersion getInstance(int i){
		if(i<0 || i>999)
			throw new IllegalArgumentException(Integer.toString(i));
		if(i>=1 && i<=2)
			return VERSIONS[i-1];
		EncryptionVersion toReturn=new EncryptionVersion();
		toReturn.value=Integer.toString(i);
		while(toReturn.value.length()<3)
			toReturn.value="0"+toReturn.value;
		toReturn.value="E"+toReturn.value;
		return toReturn;
	}
}
