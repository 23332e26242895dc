/*
 * Holds an instant together with the time zone used to write it as an XML dateTime element.
 * Parsing, through setFromString or endElement when the SAX parser finishes the element, sets both
 * the date and the zone from the text. printValue writes them back with milliseconds and a Z or
 * ±HH:MM suffix. The static fromString and toString helpers work on bare Date values, and toString
 * always writes UTC, so printOut ignores any zone.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.SAXException;

public class TimeStamp extends EbicsElement
{
  private static final long serialVersionUID = 1L;
  private Date date;
  /**
   * Null after parsing text without a zone suffix; printValue then writes the instant in UTC and
   * appends Z.
   */
  private TimeZone timeZone;

  public TimeStamp()
  {
    this(new Date());
  }

  public TimeStamp(Date date)
  {
    this.date = date;
    timeZone = TimeZone.getTimeZone("UTC");
  }

  public Date getDate()
  {
    return date;
  }

  public TimeZone getTimeZone()
  {
    return timeZone;
  }

  public void setTimeZone(TimeZone timeZone)
  {
    this.timeZone = timeZone;
  }

  public static void printOut(Date date, String elementName,
      EbicsPrintStream ps)
  {
    ps.openElement(elementName);
    ps.closeTag();
    ps.print(toString(date));
    ps.closeElement();
  }

  @Override
  public void printValue(EbicsPrintStream ps)
  {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    if (this.timeZone != null)
      sdf.setTimeZone(timeZone);
    else
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    String s = sdf.format(date);
    if (timeZone != null)
    {
      // offset rounded to whole minutes
      int offset = Math.floorDiv(timeZone.getOffset(date.getTime()) + 30000, 60000);
      if (offset == 0)
        s += 'Z';
      else
      {
        if (offset < 0)
        {
          s += '-';
          offset = -offset;
        }
        else
          s += '+';
        s += String.format("%02d:%02d", offset / 60, offset % 60);
      }
    }
    else
      s += 'Z';
    ps.print(s);
  }

  public void setFromString(String s)
      throws java.text.ParseException
  {
    setFromString(s, false);
  }

  private void setFromString(String s, boolean strict)
      throws java.text.ParseException
  {
    int l = s.length();
    int m = 0;
    // Index 19 is just past the seconds field of yyyy-MM-ddTHH:mm:ss. Digits are weighted 100, 10,
    // 1 and then 0, so .5 gives m = 500, .25 gives 250 and .123456 gives 123; extra digits are
    // dropped, not rounded.
    if (l > 20 && s.charAt(19) == '.')
    {
      // fractional seconds, scaled to milliseconds
      int j = 20;
      for (int factor = 100;
          j < l && (s.charAt(j) >= '0' && s.charAt(j) <= '9');
          j++, factor /= 10)
        m += factor * (s.charAt(j) - '0');
      // strip the decimal fraction
      s = s.substring(0, 19) + s.substring(j);
      l = s.length();
    }
    // Anything left beyond the 19 core characters must be Z or a six-character ±HH:MM offset,
    // which becomes a GMT zone id such as GMT+01:00. With no suffix the zone stays null and the
    // text is parsed in the JVM default zone.
    if (l > 19)
    {
      if (s.charAt(l - 1) == 'Z')
      {
        timeZone = TimeZone.getTimeZone("UTC");
        s = s.substring(0, l - 1);
      }
      else if (s.charAt(l - 6) == '+' || s.charAt(l - 6) == '-')
      {
        timeZone = TimeZone.getTimeZone("GMT" + s.substring(l - 6));
        s = s.substring(0, l - 6);
      }
      else
        throw new java.text.ParseException("Timezone expected", l - 6);
    }
    else
      timeZone = null;

    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss");
    if (timeZone != null)
      sdf.setTimeZone(timeZone);
    // a time of 24:00:00 is accepted even in strict mode
    sdf.setLenient(!strict || s.endsWith("24:00:00"));
    date = sdf.parse(s);
    // Milliseconds are added after parsing because the format has no fraction field.
    if (m > 0)
      date = new java.util.Date(m + date.getTime());
  }

  public static Date fromString(String s)
      throws java.text.ParseException
  {
    return fromString(s, false);
  }

  public static Date fromString(String s, boolean strict)
      throws java.text.ParseException
  {
    TimeStamp ts = new TimeStamp();
    ts.setFromString(s, strict);
    return ts.date;
  }

  public static String toString(java.util.Date d)
  {
    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    return sdf.format(d);
  }

  @Override
  protected void endElement(ElementParser parser)
      throws SAXException
  {

    SimpleStringElement.Parser p = (SimpleStringElement.Parser) parser;
    String s = p.getCondensed();
    try
    {
      setFromString(s);
    }
    catch (java.text.ParseException pe)
    {
      // Keeps the ParseException as cause so its position reaches the caller along with the bad
      // text.
      SAXException se = new SAXException("Illegal date: " + s);
      se.initCause(pe);
      throw se;
    }
  }

  @Override
  public ElementParser createParser()
  {
    return new Parser(this);
  }

  /**
   * Hands the collected text back to the owning TimeStamp, returns that same instance as the
   * parsed element, and forwards attributes to it.
   */
  private static class Parser
    extends SimpleStringElement.Parser
  {
    private final TimeStamp toReturn;

    private Parser(TimeStamp toReturn)
    {
      this.toReturn = toReturn;
    }

    @Override
    protected EbicsElement endElement()
        throws SAXException
    {
      toReturn.endElement(this);
      return toReturn;
    }

    @Override
    protected void setAttributes(EbicsAttributes attributes)
        throws SAXException
    {
      toReturn.setAttributes(attributes);
    }
  }

}
