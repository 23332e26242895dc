/*
 * Holds a timestamp element whose text is a TimeStamp string and which carries a fixed
 * authenticate="true" attribute. It writes that attribute on output and rejects any other value
 * when parsed. At the element's end it keeps the condensed text. getDate turns that text back into
 * a Date and converts a parse failure into InvalidRequestException.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.types.TimeStamp;

import java.text.ParseException;
import java.util.Date;

import org.xml.sax.SAXException;

public class AuthenticatedTimeStamp extends SimpleStringElement
{
	private static final long serialVersionUID = 1L;

	public AuthenticatedTimeStamp()
	{
	}

	public AuthenticatedTimeStamp(Date date)
	{
		super(TimeStamp.toString(date));
	}

	public Date getDate() throws InvalidRequestException
	{
		try
		{
			return TimeStamp.fromString(value);
		}
		catch (ParseException pe)
		{
			throw new InvalidRequestException(pe);
		}
	}

	@Override
	public void addAttributes(EbicsPrintStream ps)
	{
		ps.addAttribute("authenticate", "true");
	}

	@Override
	protected void setAttributes(EbicsAttributes attrs) throws SAXException
	{
		attrs.checkFixed("authenticate", "true");
	}

	protected void endElement(ElementParser parser) throws SAXException
	{
		// The cast means the parser handed in here must be a SimpleStringElement.StringParser.
		this.value = ((SimpleStringElement.StringParser) parser).getCondensed();
	}
}
