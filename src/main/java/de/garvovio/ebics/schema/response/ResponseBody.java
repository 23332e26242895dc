/*
 * Body of an EBICS response: an optional DataTransfer, a mandatory authenticated ReturnCode and an
 * optional TimestampBankParameter. When it is parsed, createChild fills each field as its element
 * arrives, and endElement checks that the return code was seen. When it is printed, printValue
 * writes the children that are present in that same order.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.request.DataTransfer;
import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import org.xml.sax.SAXException;

public class ResponseBody extends EbicsElement
{
	private static final long serialVersionUID = 1L;

	private DataTransfer dataTransfer; // 0..1
	private AuthenticatedReturnCode returnCode; // 1
	private AuthenticatedTimeStamp timestampBankParameter; // 0..1

	/* create ResponseBody only for filling at parsing time */
	@Deprecated
	public ResponseBody()
	{
	}

	public ResponseBody(DataTransfer dataTransfer, AuthenticatedReturnCode returnCode)
	{
		this.dataTransfer = dataTransfer;
		this.returnCode = returnCode;
	}

	public DataTransfer getDataTransfer()
	{
		return dataTransfer;
	}

	public AuthenticatedReturnCode getReturnCode()
	{
		return returnCode;
	}

	public AuthenticatedTimeStamp getTimestampBankParameter()
	{
		return timestampBankParameter;
	}

	/**
	 * The two-argument constructor leaves the timestamp null, so it is printed only after this
	 * setter or parsing has supplied one.
	 */
	public void setTimestampBankParameter(AuthenticatedTimeStamp timestamp)
	{
		this.timestampBankParameter = timestamp;
	}

	public void printValue(EbicsPrintStream ps)
	{
		if (dataTransfer != null)
			dataTransfer.printOut("DataTransfer", ps);
		// Printed without a null check, so returnCode must be set before printing.
		returnCode.printOut("ReturnCode", ps);
		if (timestampBankParameter != null)
			timestampBankParameter.printOut("TimestampBankParameter", ps);
	}

	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException
	{
		if (parser.isParentUri(uri))
		{
			if ("DataTransfer".equals(localName) && parser.allowChild(0))
			{
				this.dataTransfer = new DataTransfer();
				return this.dataTransfer;
			}
			// Passes the two positions -1 and 1, whereas its siblings pass one each; ReturnCode
			// sits at position 1, between DataTransfer at 0 and TimestampBankParameter at 2.
			if ("ReturnCode".equals(localName) && parser.allowChild(-1, 1))
			{
				// The return code gets the protocol version derived from the element's namespace
				// URI.
				this.returnCode = new AuthenticatedReturnCode(ProtocolVersion.fromNameSpace(uri));
				return this.returnCode;
			}
			if ("TimestampBankParameter".equals(localName) && parser.allowChild(2))
			{
				this.timestampBankParameter = new AuthenticatedTimeStamp();
				return this.timestampBankParameter;
			}
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException
	{
		// Passes 1, the ReturnCode position, as the last mandatory child, so the trailing
		// TimestampBankParameter may be absent.
		parser.checkLastMandatory(1);
	}
}
