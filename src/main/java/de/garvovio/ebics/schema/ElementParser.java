/*
 * Base class for SAX-driven parsers of single elements. currentChild holds the position of the
 * last accepted child, starting at -1, and the allowChild variants use it to enforce schema order.
 * Finished children go into the children array, and checkLastMandatory verifies that required
 * children appeared. By default text other than whitespace is rejected and attributes are ignored.
 */
package de.garvovio.ebics.schema;

import java.util.regex.Pattern;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class ElementParser
{
  protected Locator locator;
  protected int currentChild = -1;
  protected final EbicsElement[] children;
  String parentUri;
  
  protected ElementParser()
  {
    this.children = null;
  }
  
  protected ElementParser(int numberOfChildren)
  {
    // A count of zero or less leaves children null, so endChild must not be called on such a
    // parser.
    this.children = numberOfChildren > 0 ? new EbicsElement[numberOfChildren] : null;
  }
  
  public int getCurrentChild()
  {
    return currentChild;
  }
  
  public boolean isParentUri(String uri)
  {
    return uri.equals(parentUri);
  }
  
  public String getParentUri()
  {
    return parentUri;
  }
  
  protected String getName()
  {
    return getClass().getName();
  }
  
  public Locator getLocator()
  {
    return locator;
  }
  
  public void setLocator(Locator locator)
  {
    this.locator = locator;
  }
  
  protected void characters(char[] ch, int start, int length) throws SAXException
  {
    // By default only white space is accepted as text content.
    for (int i = start + length; --i >= start; )
    {
      if (!Character.isWhitespace(ch[i]))
      {
        throw new SAXException("Parser '" + getClass().getName() + "' does not accept text content");
      }
    }
  }
  
  protected ElementParser createChild(String uri, String localName, String qName) throws SAXException
  {
    return null;
  }
  
  /**
   * Accepts only the position directly after the current one. Example: with currentChild 1,
   * allowChild(2) succeeds and sets 2, but allowChild(3) fails, so position 2 cannot be skipped.
   */
  public boolean allowChild(int position)
  {
    if (currentChild != position - 1)
    {
      return false;
    }
    currentChild = position;
    return true;
  }
  
  /**
   * Also succeeds when the position equals the current one, which lets a child repeat.
   */
  public boolean allowOrIsChild(int position)
  {
    return currentChild == position || allowChild(position);
  }
  
  /**
   * Example: with lastMandatoryChild 2 and currentChild 1, it throws with "(1<2)" and the locator
   * position.
   */
  public void checkLastMandatory(int lastMandatoryChild) throws SAXParseException
  {
    if (currentChild >= lastMandatoryChild)
      return; // ok
    throw new SAXParseException("Mandatory element missing in " + getName() + ": (" + currentChild + '<' + lastMandatoryChild + ')', locator);
  }
  
  boolean isSubsequenceParser()
  {
    return false;
  }
  
  /**
   * Allows skipping optional children: it succeeds once every position up to lastMandatoryPosition
   * has been reached and position lies beyond the current one. Example: currentChild 1 and
   * allowChild(1, 3) give 3.
   */
  public boolean allowChild(int lastMandatoryPosition, int position)
  {
    if (currentChild >= lastMandatoryPosition && currentChild < position)
    {
      currentChild = position;
      return true;
    }
    return false;
  }
  
  /**
   * Like the two-argument allowChild, but position may also equal the current one.
   */
  public boolean allowOrIsChild(int lastMandatoryPosition, int position)
  {
    if (currentChild >= lastMandatoryPosition && currentChild <= position)
    {
      currentChild = position;
      return true;
    }
    return false;
  }
  
  /**
   * Stores into the slot chosen by the last successful allowChild call.
   */
  protected void endChild(EbicsElement element)
  {
    children[currentChild] = element;
  }
  
  protected void setAttributes(EbicsAttributes attributes) throws SAXException
  {
    
  }
  
  protected abstract EbicsElement endElement() throws SAXException;
  
  /**
   * The whole value must match the pattern, not just a part of it.
   */
  public void checkPattern(String value, Pattern pattern) throws SAXException
  {
    if (pattern.matcher(value).matches())
      return; // ok
    throw new SAXException(getClass().getName() + ": Unmatched value '" + value + "' for " + pattern.pattern());
  }
}
