/*
 * Element holding bytes written as hexadecimal text. printValue emits HexTool.toHex of the value.
 * Parsing goes through HexBinaryParser, which collects hex digits into bytes and stores them back
 * in the element at endElement. checkLength lets subclasses require an exact byte count.
 */
package de.garvovio.ebics.schema;

import de.garvovio.util.HexTool;

import java.io.ByteArrayOutputStream;

import org.xml.sax.SAXException;

public class HexBinaryElement extends EbicsElement
{
  private static final long serialVersionUID = 1L;
  protected byte[] value;
  
  public HexBinaryElement()
  {
  }
  
  public HexBinaryElement(byte[] value)
  {
    this.value = value;
  }
  
  public byte[] getValue()
  {
    return value;
  }
  
  @Override
  public void printValue(EbicsPrintStream ps)
  {
    ps.print(HexTool.toHex(value));
  }
  
  @Override
  public ElementParser createParser()
  {
    return new HexBinaryParser(this);
  }
  
  @Override
  protected void endElement(ElementParser parser) throws SAXException
  {
    value = ((HexBinaryParser) parser).getValue();
  }
  
  protected void checkLength(int l) throws SAXException
  {
    if (value.length != l)
    {
      throw new SAXException("Illegal length " + value.length);
    }
  }
  
  protected static class Parser extends ElementParser
  {
    private ByteArrayOutputStream bos = new ByteArrayOutputStream();
    /**
     * High nibble of a byte still waiting for its second digit, or -1 when none is pending. It
     * persists across characters calls because SAX may split text anywhere.
     */
    private int lastNibble = -1;
    
    protected Parser()
    {
      super(0);
    }
    
    @Override
    protected void characters(char[] content, int offset, int length) throws SAXException
    {
      length += offset;
      try
      {
        while (offset < length)
        {
          // Whitespace is skipped even between the two digits of a byte. Example: "1F 2" then "a"
          // gives 0x1F, leaves 2 pending, and completes 0x2A. An IllegalArgumentException from the
          // digit conversion becomes a SAXException.
          char c = content[offset++];
          if (Character.isWhitespace(c))
            continue;
          int nibble = HexTool.charValue(c);
          if (lastNibble >= 0)
          {
            bos.write((lastNibble << 4) | nibble);
            lastNibble = -1;
          }
          else
          {
            lastNibble = nibble;
          }
        }
      }
      catch (IllegalArgumentException iae)
      {
        throw new SAXException(iae.getMessage());
      }
    }
    
    protected byte[] getValue() throws SAXException
    {
      // A leftover nibble means the text had an odd number of digits.
      if (lastNibble >= 0)
      {
        throw new SAXException("Odd number of nibbles");
      }
      return bos.toByteArray();
    }
    
    @Override
    protected EbicsElement endElement() throws SAXException
    {
      return new HexBinaryElement(getValue());
    }
  }
  
  /**
   * Writes the parsed bytes into an existing element instead of creating a new one, and forwards
   * attributes to that element.
   */
  protected static class HexBinaryParser extends HexBinaryElement.Parser
  {
    final HexBinaryElement element;
    
    public HexBinaryParser(HexBinaryElement element)
    {
      this.element = element;
    }
    
    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException
    {
      element.setAttributes(attributes);
    }
    
    @Override
    protected EbicsElement endElement() throws SAXException
    {
      element.endElement(this);
      return element;
    }
  }
}
