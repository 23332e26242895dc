/*
 * Mutable part of a response header: transaction phase, segment number, an order ID read only for
 * protocol version 4 and later, a return code and a report text. createChild fills these in schema
 * order as their elements arrive, and printValue writes them in the same order. throwException
 * hands the return code and report text to ReturnCode.throwException; EbicsResponse.checkOK calls
 * it before checking the body's code.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.ReportText;
import de.garvovio.ebics.schema.types.ReturnCode;
import de.garvovio.ebics.schema.types.SegmentNumber;
import de.garvovio.ebics.schema.types.TransactionPhase;

import org.xml.sax.SAXException;

public class ResponseMutableHeader extends EbicsElement
{
	private static final long serialVersionUID = 1L;

	private TransactionPhase transactionPhase;
	private SegmentNumber segmentNumber;

	private OrderID orderID;

	private ReturnCode returnCode;
	private ReportText reportText;

	/* create mutable header only for filling at parsing time */
	@Deprecated
	public ResponseMutableHeader()
	{
	}

	/**
	 * The order ID is not a constructor argument; it stays null unless setOrderID is called.
	 */
	public ResponseMutableHeader(TransactionPhase transactionPhase, SegmentNumber segmentNumber, ReturnCode returnCode, ReportText reportText)
	{
		this.transactionPhase = transactionPhase;
		this.segmentNumber = segmentNumber;
		this.returnCode = returnCode;
		this.reportText = reportText;
	}

	public ReportText getReportText()
	{
		return reportText;
	}

	public ReturnCode getReturnCode()
	{
		return returnCode;
	}

	public SegmentNumber getSegmentNumber()
	{
		return segmentNumber;
	}

	public TransactionPhase getTransactionPhase()
	{
		return transactionPhase;
	}

	public void printValue(EbicsPrintStream ps)
	{
		transactionPhase.printOut("TransactionPhase", ps);
		ps.printOut("SegmentNumber", segmentNumber);
		// orderID is null unless setOrderID or parsing has supplied it.
		ps.printOut("OrderID", orderID);
		returnCode.printOut("ReturnCode", ps);
		// Printed without a null check, so reportText must be set before printing.
		reportText.printOut("ReportText", ps);
	}

	public void throwException() throws EbicsException
	{
		// Passes the report text along with the code, so ReturnCode.throwException can use both.
		this.returnCode.throwException(reportText);
	}

	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException
	{
		if (parser.isParentUri(uri))
		{
			if (localName.equals("TransactionPhase") && parser.allowChild(0))
			{
				transactionPhase = new TransactionPhase();
				return transactionPhase;
			}
			if (localName.equals("SegmentNumber") && parser.allowChild(1))
			{
				segmentNumber = new SegmentNumber();
				return segmentNumber;
			}
			// OrderID is created only when the namespace's protocol version is 4 or higher; for
			// older versions the element is not recognised. It passes positions 0 and 2.
			if (localName.equals("OrderID") && ProtocolVersion.fromNameSpace(uri).getVersion() >= 4 && parser.allowChild(0,2))
			{
				orderID = new OrderID();
				return orderID;
			}
			// Passes positions 0 and 3 and, as in ResponseBody, takes its protocol version from
			// the namespace URI.
			if (localName.equals("ReturnCode") && parser.allowChild(0, 3))
			{
				returnCode = new ReturnCode(ProtocolVersion.fromNameSpace(uri));
				return returnCode;
			}
			if (localName.equals("ReportText") && parser.allowChild(4))
			{
				reportText = new ReportText();
				return reportText;
			}
		}
		return null;
	}

	protected void endElement(ElementParser parser) throws SAXException
	{
		// Passes 4, the position of ReportText, as the last mandatory child.
		parser.checkLastMandatory(4);
	}

	/**
	 * @return Id of Order.
	 */
	public OrderID getOrderID()
	{
		return orderID;
	}

	/**
	 * @param orderID OrderId for order.
	 */
	public void setOrderID(OrderID orderID)
	{
		this.orderID = orderID;
	}
}
