/*
 * Root element of an EBICS response: a header, an optional AuthSignature and a body, bound to one
 * protocol version. For parsing, createParser makes an empty instance with only the version set
 * and wraps it in an EbicsRootParser. createChild then creates and stores the header, signature
 * and body as their elements arrive, and endElement checks the mandatory children. For output,
 * addNamespaceDecls and addAttributes write the namespace, schema location, Version and Revision,
 * and printValue writes the children in order. checkOK raises the header's return code first, then
 * the body's.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootParser;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.signature.Signature;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.io.File;

import org.xml.sax.SAXException;

public class EbicsResponse extends MinimalEbicsResponse
{
	/**
	 * Lists H002, H003 and H004 in that order and is read at index version.getVersion() - 2; a
	 * version past the end of the table gets no schema location.
	 */
	private static final String[] SCHEMA_LOCATIONS =
	{
		ProtocolVersion.H002.getNamespace() + " http://www.ebics.org/H002/ebics_response.xsd",
		ProtocolVersion.H003.getNamespace() + " http://www.ebics.org/H003/ebics_response.xsd",
		ProtocolVersion.H004.getNamespace() + " http://www.ebics.org/H004/ebics_response_H004.xsd"
	};

	private static final long serialVersionUID = 1L;

	private ProtocolVersion version;
	private int revision;
	private ResponseHeader header;
	private Signature signature = null;
	private ResponseBody body;

	/**
	 * Transient, so it is dropped when the response is serialized.
	 */
	public transient File logFile;

	/** Create an empty EbicsResponse to be filled by the parser.
	 */
	private EbicsResponse()
	{
	}

	public EbicsResponse(ProtocolVersion version, ResponseHeader header, ResponseBody body)
	{
		this.version = version;
		// Responses built in code always carry revision 1; parsed responses take the Revision
		// attribute instead.
		this.revision = 1;
		this.header = header;
		this.body = body;
	}

	public String name()
	{
		return "ebicsResponse";
	}

	public ResponseBody getBody()
	{
		return body;
	}

	public ResponseHeader getHeader()
	{
		return header;
	}

	public int getRevision()
	{
		return revision;
	}

	public Signature getAuthSignature()
	{
		return signature;
	}

	public AuthenticatedTimeStamp getTimestampBankParameters()
	{
		return body.getTimestampBankParameter();
	}

	public ProtocolVersion getVersion()
	{
		return this.version;
	}

	/**
	 * The header and body must both be set; the mutable header's code is raised before the body's,
	 * so a header error wins when both fail.
	 */
	public void checkOK() throws EbicsException
	{
		this.header.getMutable().throwException();
		this.body.getReturnCode().throwException();
	}
	
	protected void addAttributes(EbicsPrintStream ps)
	{
		// Adds xsi:schemaLocation only when the table has an entry for this version; for example,
		// version 4 uses index 2. The same test in addNamespaceDecls decides whether the xsi
		// prefix is declared, so the two stay in step.
		if (SCHEMA_LOCATIONS.length > version.getVersion() - 2)
			ps.addAttribute("xsi:schemaLocation", SCHEMA_LOCATIONS[version.getVersion() - 2]);
		ps.addAttribute("Version", version.getValue());
		ps.addAttribute("Revision", Integer.toString(revision));
	}

	protected void setAttributes(EbicsAttributes attrs) throws SAXException
	{
		// The version was fixed by createParser, so a document whose Version attribute differs
		// from it is rejected.
		attrs.checkFixed("Version", version.getValue());
		// Revision defaults to 1 when the attribute is absent and must lie between 1 and 99.
		revision = attrs.getInt("Revision", 1);
		if (revision < 1 || revision > 99)
			throw new SAXException("Ebics revision=" + revision + " out of range");
	}

	public void printValue(EbicsPrintStream ps)
	{
		header.printOut("header", ps);
		// The optional AuthSignature is written between header and body only when one is present.
		if (signature != null)
			signature.printOut("AuthSignature", ps);
		body.printOut("body", ps);
	}

	public void setAuthSignature(Signature signature)
	{
		this.signature = signature;
	}

	@Override
	public void addNamespaceDecls(EbicsPrintStream ps)
	{
		ps.addNamespaceDecl("", version.getNamespace());
		ps.addNamespaceDecl("ds", "http://www.w3.org/2000/09/xmldsig#");
		if (SCHEMA_LOCATIONS.length > version.getVersion() - 2)
			ps.addNamespaceDecl("xsi", "http://www.w3.org/2001/XMLSchema-instance");
	}

	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException
	{
		// Only children in the parent's namespace are created; anything else gets null.
		if (parser.isParentUri(uri))
		{
			// Each child passes its position, 0 for header, 1 for AuthSignature and 2 for body, so
			// the parser can judge its order.
			if (localName.equals("header") && parser.allowChild(0))
			{
				this.header = new ResponseHeader();
				return this.header;
			}
			if (localName.equals("AuthSignature") && parser.allowChild(1))
			{
				this.signature = new Signature();
				return this.signature;
			}
			if (localName.equals("body") && parser.allowChild(2))
			{
				this.body = new ResponseBody();
				return this.body;
			}
		}
		return null;
	}

	public void endElement(ElementParser parser) throws SAXException
	{
		// Passes 2, the position of body, as the last mandatory child.
		parser.checkLastMandatory(2);
	}

	public static ElementParser createParser(ProtocolVersion version)
	{
		EbicsResponse response = new EbicsResponse();
		// Only the version is preset here; Revision, header, signature and body come from the
		// parsed document.
		response.version = version;

		return new EbicsRootParser(version.getNamespace(), response);
	}
}
