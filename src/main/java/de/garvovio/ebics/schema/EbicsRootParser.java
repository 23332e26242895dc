/*
 * Document-level parser that accepts one child only: the given element, when its local name
 * matches and, unless namespace is null, its URI matches too. Parsing of that child is handed to
 * element.createParser(). At the end, checkLastMandatory(0) requires that the child appeared.
 */
package de.garvovio.ebics.schema;

import org.xml.sax.SAXException;

public class EbicsRootParser extends ElementParser
{
  private final EbicsElement element;
  private final String namespace;
  
  public EbicsRootParser(String namespace, EbicsElement element)
  {
    this.namespace = namespace;
    this.element = element;
  }
  
  @Override
  protected ElementParser createChild(String uri, String localName, String qName) throws SAXException
  {
    if (((namespace == null || namespace.equals(uri)) && localName.equals(element.name()) && allowChild(0)))
    {
      return element.createParser();
    }
    return null;
  }
  
  @Override
  protected EbicsElement endElement() throws SAXException
  {
    checkLastMandatory(0);
    return element;
  }
}
