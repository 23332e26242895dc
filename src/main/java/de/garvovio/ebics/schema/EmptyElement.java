/*
 * Element that admits no child elements, since its final createChild returns null for every child;
 * INSTANCE is a shared instance.
 */
package de.garvovio.ebics.schema;

import org.xml.sax.SAXException;

public class EmptyElement extends EbicsElement
{
  private static final long serialVersionUID = 1L;
  
  public static final EmptyElement INSTANCE = new EmptyElement();
  
  protected EmptyElement()
  {
  }
  
  @Override
  protected final EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException
  {
    return null;
  }
}
