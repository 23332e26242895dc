/*
 * Element holding a long integer. printValue and toString write it in decimal, and parsing runs
 * through a private Parser that reads signed decimal text into the element. Subclasses can check
 * inclusive bounds; the variants that take an ElementParser report that parser's locator position.
 * equals and hashCode depend on the value only.
 */
package de.garvovio.ebics.schema;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class IntegerElement extends EbicsElement
{
  private static final long serialVersionUID = 1L;
  protected long value;
  
  @Deprecated
  public IntegerElement()
  {
  }
  
  public IntegerElement(long value)
  {
    this.value = value;
  }
  
  /**
   * The narrowing accessors keep only the low bits; for example, 300 gives 44 as a byte.
   */
  public int intValue()
  {
    return (int) value;
  }
  
  public byte byteValue()
  {
    return (byte) value;
  }
  
  public short shortValue()
  {
    return (short) value;
  }
  
  public long longValue()
  {
    return value;
  }
  
  @Override
  public String toString()
  {
    return Long.toString(value);
  }
  
  @Override
  public void printValue(EbicsPrintStream ps)
  {
    ps.print(Long.toString(value));
  }
  
  @Override
  public ElementParser createParser()
  {
    return new Parser(this);
  }
  
  @Deprecated
  protected void checkMinInclusive(long minInclusive) throws SAXException
  {
    if (value < minInclusive)
    {
      throw new SAXException(value + " less than minimum value " + minInclusive);
    }
  }
  
  protected void checkMinInclusive(ElementParser parser, long minInclusive) throws SAXParseException
  {
    if (value < minInclusive)
    {
      throw new SAXParseException(value + " less than minimum value " + minInclusive, parser.locator);
    }
  }
  
  @Deprecated
  protected void checkMaxInclusive(long maxInclusive) throws SAXException
  {
    if (value > maxInclusive)
    {
      throw new SAXException(value + " greater than maximum value " + maxInclusive);
    }
  }
  
  protected void checkMaxInclusive(ElementParser parser, long maxInclusive) throws SAXParseException
  {
    if (value > maxInclusive)
    {
      throw new SAXParseException(value + " greater than maximum value " + maxInclusive, parser.locator);
    }
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof IntegerElement))
      return false;
    return ((IntegerElement) obj).value == value;
  }
  
  @Override
  public int hashCode()
  {
    // The hash is the low 32 bits of the value, so equal values always hash alike.
    return (int) value;
  }
  
  private static class Parser extends EbicsElement.Parser
  {
    /**
     * A blank sign means nothing has been seen yet. The first digit fixes the sign to '+', so any
     * sign character after a digit is rejected.
     */
    private char sign = ' ';
    private long value = 0;
    private boolean digits = false;
    
    public Parser(IntegerElement i)
    {
      super(i);
    }
    
    @Override
    protected void characters(char[] ch, int start, int length) throws SAXException
    {
      length += start;
      for (int i = start; i < length; i++)
      {
        // Example " -42 ": '-' sets the sign, then 4 and 2 accumulate to 42, and getValue returns
        // -42. Whitespace is skipped anywhere, so "4 2" reads as 42, while "4-2" and "--1" throw.
        char c = ch[i];
        if (Character.isWhitespace(c))
          continue;
        if (c == '+' && sign == ' ')
        {
          sign = '+';
        }
        else if (c == '-' && sign == ' ')
        {
          sign = '-';
        }
        else if (c >= '0' && c <= '9')
        {
          value = value * 10 + (c - '0');
          digits = true;
          if (sign == ' ')
          {
            sign = '+';
          }
        }
        else
        {
          throw new SAXException("Unexpected character " + c);
        }
      }
    }
    
    protected final long getValue() throws SAXException
    {
      if (!digits)
        throw new SAXException("No number found");
      // Requires at least one digit, so "-" alone or empty text fails.
      return value * (sign == '+' ? 1 : -1);
    }
    
    @Override
    public EbicsElement endElement() throws SAXException
    {
      ((IntegerElement) toReturn).value = getValue();
      // Stores the parsed value first, then calls the element's endElement with this parser.
      toReturn.endElement(this);
      return toReturn;
    }
  }
}
