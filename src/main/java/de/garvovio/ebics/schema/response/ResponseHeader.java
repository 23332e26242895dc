/*
 * Response header made of a static part and a mutable part and marked with a fixed
 * authenticate="true" attribute. Parsing fills both parts through createChild and checks the last
 * mandatory child at the end; printing writes the static part, then the mutable part.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;

public class ResponseHeader extends EbicsElement
{
	private static final long serialVersionUID = 1L;

	private ResponseStaticHeader staticHeader;
	private ResponseMutableHeader mutable;

	/* Create empty header to be filled at parsing time */
	public ResponseHeader()
	{
	}

	public ResponseHeader(ResponseStaticHeader _static, ResponseMutableHeader mutable)
	{
		this.staticHeader = _static;
		this.mutable = mutable;
	}

	protected void addAttributes(EbicsPrintStream ps)
	{
		// Written on output; setAttributes requires exactly this value when parsing.
		ps.addAttribute("authenticate", "true");
	}

	protected void setAttributes(EbicsAttributes attrs) throws SAXException
	{
		attrs.checkFixed("authenticate", "true");
	}

	public void printValue(EbicsPrintStream ps)
	{
		// Neither part is null-checked, so both must be set before printing.
		staticHeader.printOut("static", ps);
		mutable.printOut("mutable", ps);
	}

	public ResponseStaticHeader getStatic()
	{
		return staticHeader;
	}

	public ResponseMutableHeader getMutable()
	{
		return mutable;
	}

	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException
	{
		// Children outside the parent's namespace are not created; null is returned for them.
		if (parser.isParentUri(uri))
		{
			if (localName.equals("static") && parser.allowChild(0))
			{
				staticHeader = new ResponseStaticHeader();
				return staticHeader;
			}
			if (localName.equals("mutable") && parser.allowChild(1))
			{
				mutable = new ResponseMutableHeader();
				return mutable;
			}
		}
		return null;
	}

	public void endElement(ElementParser parser) throws SAXException
	{
		// Passes 1, the position of the mutable part, as the last mandatory child.
		parser.checkLastMandatory(1);
	}
}
