package de.garvovio.ebics.schema;

import java.util.Base64;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Binary value written as Base64 text.
 */
public class Base64Element extends EbicsElement
{
  private static final long serialVersionUID = 1L;
  protected byte[] value;
  
  public Base64Element()
  {
  }
  
  public Base64Element(byte[] value)
  {
    this.value = value;
  }
  
  public byte[] getValue()
  {
    return value;
  }
  
  /**
   * Without a value the element stays empty, as DataTransfer writes a SignatureData without
   * signatures.
   */
  @Override
  protected void printValue(EbicsPrintStream ps)
  {
    if (value != null)
      ps.print(Base64.getEncoder().encodeToString(value));
  }
  
  @Override
  public ElementParser createParser()
  {
    return new Parser(this);
  }
  
  /**
   * Collects the text without white space, decodes it into the element's value and then hands the
   * end of the element to the element itself.
   */
  protected static class Parser extends ElementParser
  {
    private final Base64Element element;
    private final StringBuilder sb = new StringBuilder();
    
    /**
     * The value stays null until the end tag; super(0) is passed as it stands.
     */
    protected Parser(Base64Element element)
    {
      super(0);
      this.element = element;
    }
    
    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException
    {
      element.setAttributes(attributes);
    }
    
    @Override
    protected void characters(char[] content, int offset, int length)
    {
      for (int end = offset + length; offset < end; offset++)
      {
        // White space is dropped because the basic decoder rejects it, so Base64 text broken over
        // several lines still decodes.
        if (!Character.isWhitespace(content[offset]))
          sb.append(content[offset]);
      }
    }
    
    @Override
    protected EbicsElement endElement() throws SAXException
    {
      try
      {
        // Decoding waits for the end tag because the text may arrive in several characters calls.
        // An empty element decodes to an empty array, not to null.
        element.value = Base64.getDecoder().decode(sb.toString());
      }
      catch (IllegalArgumentException iae)
      {
        // The locator makes the error point at the element's place in the document.
        throw new SAXParseException("Invalid Base64 content in " + element.getClass().getName() + ": " + iae.getMessage(), locator);
      }
      element.endElement(this);
      return element;
    }
  }
}
