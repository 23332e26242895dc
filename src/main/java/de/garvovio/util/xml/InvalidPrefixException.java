/*
 * SAX parse error whose stored message is the undefined prefix. getPrefix returns it raw,
 * getMessage adds "Undefined prefix: ", and the locator's absolute offset is copied.
 */
package de.garvovio.util.xml;

import org.xml.sax.SAXParseException;

public class InvalidPrefixException extends SAXParseException {

  private static final long serialVersionUID = 1L;

  private final int absPosition;
  
  InvalidPrefixException(String prefix, MyLocator locator) {
    super(prefix, locator);
    this.absPosition=locator.getAbsPosition();
  }
  
  public String getPrefix() {
    return super.getMessage();
  }
  
  public String getMessage() {
    return "Undefined prefix: "+super.getMessage();
  }

  public int getAbsPosition() {
    return absPosition;
  }
  
}
