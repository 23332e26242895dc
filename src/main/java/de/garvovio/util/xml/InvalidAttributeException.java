/*
 * SAX parse error whose stored message is the text passed in as prefix. getPrefix returns that raw
 * text, getMessage puts "Invalid Attribute: " before it, and the absolute offset is copied from
 * the locator.
 */
package de.garvovio.util.xml;

import org.xml.sax.SAXParseException;

public class InvalidAttributeException extends SAXParseException {

  private static final long serialVersionUID = 1L;

  private final int absPosition;
  
  InvalidAttributeException(String prefix, MyLocator locator) {
    super(prefix, locator);
    this.absPosition=locator.getAbsPosition();
  }
  
  public String getPrefix() {
    return super.getMessage();
  }
  
  public String getMessage() {
    return "Invalid Attribute: "+super.getMessage();
  }

  public int getAbsPosition() {
    return absPosition;
  }
  
}
