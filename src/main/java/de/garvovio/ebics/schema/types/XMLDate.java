/*
 * Holds an XML date element as a YYMMDD value built from an instant and a time zone. fromString
 * turns the condensed text into the start of that day in the zone given by its suffix, and
 * endElement stores the result. toString and printValue format the value back as yyyy-MM-dd in the
 * zone the YYMMDD reports.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.bcs.core.YYMMDD;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLDate extends EbicsElement
{
  private static final long serialVersionUID = 1L;
  private YYMMDD date;

  public XMLDate()
  {
  }

  public XMLDate(YYMMDD date)
  {
    this.date = date;
  }

  public YYMMDD getDate()
  {
    return date;
  }

  @Override
  public void printValue(EbicsPrintStream ps)
  {
    ps.print(toString());
  }

  @Override
  public String toString()
  {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    sdf.setTimeZone(date.getTimeZone());
    return sdf.format(date);
  }

  @Override
  public ElementParser createParser()
  {
    return new SimpleStringElement.StringParser(this);
  }
  
  public static YYMMDD fromString(String s, Locator locator)
      throws SAXParseException
  {
    int l = s.length();
    TimeZone tz;
    // Text longer than the ten characters of yyyy-MM-dd must end in Z or a ±HH:MM offset; a +02:00
    // suffix, for example, becomes zone GMT+02:00. Without a suffix the JVM default zone is used.
    if (l > 10)
    {
      if (s.charAt(l - 1) == 'Z')
      {
        tz = TimeZone.getTimeZone("UTC");
        s = s.substring(0, l - 1);
      }
      else if (s.charAt(l - 6) == '+' || s.charAt(l - 6) == '-')
      {
        tz = TimeZone.getTimeZone("GMT" + s.substring(l - 6));
        s = s.substring(0, l - 6);
      }
      else
        throw new SAXParseException("Invalid timezone", locator);
    }
    else
      tz = TimeZone.getDefault();

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    sdf.setTimeZone(tz);
    try
    {
      // The parsed instant is midnight in tz, and tz is stored alongside it so formatting can use
      // the same zone.
      Date toReturn = sdf.parse(s);
      return new YYMMDD(toReturn.getTime(), tz);
    }
    catch (ParseException pe)
    {
      throw new SAXParseException("Invalid date", locator);
    }
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException
  {
    date = fromString(((SimpleStringElement.Parser) parser).getCondensed(), parser.getLocator());
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Equality and hash depend only on date, and two null dates count as equal.
    result = prime * result + ((date == null) ? 0 : date.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof XMLDate))
      return false;
    XMLDate other = (XMLDate) obj;
    return Objects.equals(date, other.date);
  }
  
}
