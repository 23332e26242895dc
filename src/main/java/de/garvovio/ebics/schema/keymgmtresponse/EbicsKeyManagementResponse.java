/*
 * Root element of an EBICS key-management response for one protocol version. Parsing starts from
 * createParser, which wraps a version-bound root in an EbicsRootParser. setAttributes then checks
 * Version and reads Revision, and createChild fills header and body in that order. Writing emits
 * the default namespace, an optional xsi schemaLocation, the Version and Revision attributes, then
 * header and body. After parsing, checkOK reads the return codes from both parts.
 */
package de.garvovio.ebics.schema.keymgmtresponse;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootParser;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.response.AuthenticatedTimeStamp;
import de.garvovio.ebics.schema.response.EbicsException;
import de.garvovio.ebics.schema.response.MinimalEbicsResponse;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.io.File;

import org.xml.sax.SAXException;

public class EbicsKeyManagementResponse extends MinimalEbicsResponse {


	private static final long serialVersionUID = 1L;
	/**
	 * Indexed by version.getVersion()-2, so H002 maps to 0, H003 to 1 and H004 to 2; a version
	 * number of 5 gives index 3, which fails the length check, so that version is written with no
	 * schemaLocation.
	 */
	private static final String[] SCHEMA_LOCATIONS = {
		ProtocolVersion.H002.getNamespace()+" http://www.ebics.org/H002/ebics_keymgmt_response.xsd",
		ProtocolVersion.H003.getNamespace()+" http://www.ebics.org/H003/ebics_keymgmt_response.xsd",
		ProtocolVersion.H004.getNamespace()+" http://www.ebics.org/H004/ebics_keymgmt_response_H004.xsd",
	};
	private ProtocolVersion version;
	/**
	 * Zero after the one-argument constructor until setAttributes reads it; the full constructor
	 * sets 1.
	 */
	private int revision;
	private KeyManagementResponseHeader header;
	private KeyManagementResponseBody body;
	public File logFile;
	
	public EbicsKeyManagementResponse(ProtocolVersion version) {
		this.version = version;
	}
	
	public EbicsKeyManagementResponse(ProtocolVersion version, KeyManagementResponseHeader header, KeyManagementResponseBody body) {
		this.version = version;
		this.revision = 1;
		this.header = header;
		this.body = body;
	}
	
	@Override
	public String name() {
		return "ebicsKeyManagementResponse";
	}
	
	public KeyManagementResponseBody getBody() {
		return body;
	}

	public KeyManagementResponseHeader getHeader() {
		return header;
	}


	public ProtocolVersion getVersion() {
		return version;
	}


	public int getRevision() {
		return revision;
	}


	public void checkOK() throws EbicsException {
		KeyManagementResponseMutableHeader m = header.getMutable();
		// The mutable header's return code is checked first, with its report text, then the
		// body's, so a header error surfaces before the body is looked at; header, mutable header
		// and body must all be present.
		m.getReturnCode().throwException(m.getReportText());
		body.getReturnCode().throwException();
	}

	@Override
	public AuthenticatedTimeStamp getTimestampBankParameters() {
		return body.getTimestampBankParameter();
	}
	
	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		if(SCHEMA_LOCATIONS.length > version.getVersion()-2)
			ps.addAttribute("xsi:schemaLocation", SCHEMA_LOCATIONS[version.getVersion()-2]);
		ps.addAttribute("Version", version.getValue());
		ps.addAttribute("Revision", Integer.toString(revision));
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		header.printOut("header", ps);
		body.printOut("body", ps);
	}

	@Override
	public void addNamespaceDecls(EbicsPrintStream ps) {
		ps.addNamespaceDecl("", version.getNamespace());
		// Same condition as in addAttributes, so the xsi prefix is declared exactly when
		// xsi:schemaLocation is written.
		if(SCHEMA_LOCATIONS.length > version.getVersion()-2)
			ps.addNamespaceDecl("xsi", "http://www.w3.org/2001/XMLSchema-instance");
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
		if (parser.isParentUri(uri)) {
			if (localName.equals("header") && parser.allowChild(0)) return header = new KeyManagementResponseHeader();
			if (localName.equals("body") && parser.allowChild(1)) return body = new KeyManagementResponseBody();
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(1);
	}

	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		// A response whose Version attribute differs from the version given to createParser fails
		// here.
		attributes.checkFixed("Version", version.getValue());
		// An absent Revision defaults to 1; values outside 1 to 99, such as 0 or 100, are
		// rejected.
		revision = attributes.getInt("Revision",1);
		if(revision<1 || revision>99) throw new SAXException("Ebics revision="+revision+" out of range");
	}

	public static ElementParser createParser(ProtocolVersion version) {
		EbicsKeyManagementResponse root = new EbicsKeyManagementResponse(version);
		root.version = version;	
		return new EbicsRootParser(version.getNamespace(), root);
	} 

}
