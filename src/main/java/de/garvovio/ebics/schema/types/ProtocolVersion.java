/*
 * Represents an EBICS protocol version, "H" plus three digits, with shared H002 to H005 constants
 * that map to namespace and schema-location strings by version number. It also orders versions and
 * derives from that order the minimum key lengths and the allowed signature versions. getInstance
 * and fromNameSpace hand out the shared constants wherever they match.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.xml.sax.SAXParseException;

public class ProtocolVersion extends SimpleStringElement implements Comparable<ProtocolVersion> {
	private static final long serialVersionUID = 1L;
	private static final Pattern PATTERN=Pattern.compile("H\\d{3}");
	public static final ProtocolVersion H002=new ProtocolVersion();
	public static final ProtocolVersion H003=new ProtocolVersion();
	public static final ProtocolVersion H004=new ProtocolVersion();
	public static final ProtocolVersion H005=new ProtocolVersion();
	private static final Map<String,ProtocolVersion> NAMESPACE2PV=new HashMap<String,ProtocolVersion>(3);
	private static final String[] NAMESPACES=new String[]{
		"http://www.ebics.org/H002",
		"http://www.ebics.org/H003",
		"urn:org:ebics:H004",
		"urn:org:ebics:H005",
	};
	private static final String[] SCHEMA_LOCATIONS;
	
	static{
		// Values must be set before the map is filled, since getNamespace parses value to pick the
		// array index.
		H002.value="H002";
		H003.value="H003";
		H004.value="H004";
		H005.value="H005";
		NAMESPACE2PV.put(H002.getNamespace(),H002);
		NAMESPACE2PV.put(H003.getNamespace(),H003);
		NAMESPACE2PV.put(H004.getNamespace(),H004);
		NAMESPACE2PV.put(H005.getNamespace(),H005);
		SCHEMA_LOCATIONS=new String[]{
			H002.getNamespace()+" http://www.ebics.org/H002/ebics.xsd",
			H003.getNamespace()+" http://www.ebics.org/H003/ebics.xsd",
			H004.getNamespace()+" http://www.ebics.org/H004/ebics_H004.xsd",
			H005.getNamespace()+" http://www.ebics.org/H005/ebics_H005.xsd"
		};
	}
	
	public static ProtocolVersion getInstance(String version){
		if(version.equals(H002.value))
			return H002;
		if(version.equals(H003.value))
			return H003;
		if(version.equals(H004.value))
			return H004;
		if(version.equals(H005.value))
			return H005;
		// Any other string yields a new instance with no pattern check.
		return new ProtocolVersion(version);
	}
	
	/**
	 * Use {@link #getInstance(String)} instead!
	 */
	@Deprecated
	public ProtocolVersion(){}
	
	private ProtocolVersion(String value){
		super(value);
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXParseException {
		StringParser p=(StringParser)parser;
		value=p.getCondensed();
		p.checkPattern(PATTERN);
	}
	
	public String getNamespace(){
		// H002 gives version 2 and index 0, and H005 gives index 3. Only H002 to H005 have
		// entries, so other versions go past the array bounds.
		return NAMESPACES[getVersion()-2];
	}
	
	public String getNamespaceSchemaLocation(){
		return SCHEMA_LOCATIONS[getVersion()-2];
	}
	
	public short getVersion(){
		return Short.parseShort(value.substring(1));
	}
	
	public static ProtocolVersion fromNameSpace(String nameSpace){
		return NAMESPACE2PV.get(nameSpace);
	}

	public int compareTo(ProtocolVersion o) {
		// Plain string comparison, which orders correctly when both values have the same "H" plus
		// three-digit shape.
		return value.compareTo(o.value);
	}

	public int getMinimumSigKeyLength() {
		// H002 to H004 compare at or below H004 and get 1536, while H005 and later get 2048.
		return compareTo(H004)<=0 ? 1536 : 2048;
	}

	public int getMinimumProtKeyLength() {
		return compareTo(H004)<=0 ? 1024 : 2048;
	}

	public boolean isAllowed(SignatureVersion signatureVersion) {
		if(this.compareTo(H005)>=0 && signatureVersion.getVersion()<5)
			return false;
		return true;
	}
}
