/*
 * Holds the body of a key-management response: an optional data transfer, a mandatory
 * authenticated return code and an optional bank-parameter timestamp. The fields are filled either
 * by the constructor and setters for writing or by createChild during parsing. printValue writes
 * them in that order and skips the optional ones when they are null.
 */
package de.garvovio.ebics.schema.keymgmtresponse;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.response.AuthenticatedTimeStamp;
import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import org.xml.sax.SAXException;

public class KeyManagementResponseBody extends EbicsElement {

	private static final long serialVersionUID = 1L;
	private KeyManagementResponseDataTransfer dataTransfer;
	private AuthenticatedReturnCode returnCode;
	private AuthenticatedTimeStamp timestampBankParameter;


	/**
	 * Leaves returnCode null; the response root calls it when it parses a body element, and
	 * createChild later supplies the return code.
	 */
	@Deprecated
	public KeyManagementResponseBody() { }

	public KeyManagementResponseBody(AuthenticatedReturnCode returnCode) {
		this.returnCode = returnCode;
	}

	public KeyManagementResponseDataTransfer getDataTransfer() {
		return dataTransfer;
	}

	public AuthenticatedTimeStamp getTimestampBankParameter() {
		return timestampBankParameter;
	}

	public void setTimestampBankParameter(AuthenticatedTimeStamp timestampBankParameter) {
		this.timestampBankParameter = timestampBankParameter;
	}

	public void setDataTransfer(KeyManagementResponseDataTransfer dataTransfer) {
		this.dataTransfer = dataTransfer;
	}

	public AuthenticatedReturnCode getReturnCode() {
		return returnCode;
	}

	@Override
	public void printValue(EbicsPrintStream ps) {		
		if(dataTransfer != null) dataTransfer.printOut("DataTransfer", ps);
		// returnCode is dereferenced without a check, so a body built for writing needs the
		// return-code constructor.
		returnCode.printOut("ReturnCode", ps);		
		if(timestampBankParameter != null) timestampBankParameter.printOut("TimestampBankParameter", ps);
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
		if (parser.isParentUri(uri)) {
			if ("DataTransfer".equals(localName) && parser.allowChild(0))
				return dataTransfer = new KeyManagementResponseDataTransfer();
			// ReturnCode is allowed with -1 as well as its own index 1, and DataTransfer at index
			// 0 is optional; the return code takes its protocol version from the element's
			// namespace.
			if ("ReturnCode".equals(localName) && parser.allowChild(-1, 1))
				return returnCode = new AuthenticatedReturnCode(ProtocolVersion.fromNameSpace(uri));
			if ("TimestampBankParameter".equals(localName) && parser.allowChild(2))
				return timestampBankParameter = new AuthenticatedTimeStamp();
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Parsing fails unless ReturnCode, index 1, was reached; TimestampBankParameter may be
		// missing.
		parser.checkLastMandatory(1);
	}

}
