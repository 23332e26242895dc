/*
 * SAX parse error carrying a caller-supplied message plus the locator's absolute character offset,
 * copied at construction.
 */
package de.garvovio.util.xml;

import org.xml.sax.SAXParseException;

public class GarbageAtEndException extends SAXParseException {

  private static final long serialVersionUID = 1L;

  private final int absPosition;
  
  GarbageAtEndException(String message, MyLocator locator) {
    super(message, locator);
    this.absPosition=locator.getAbsPosition();
  }

  public int getAbsPosition() {
    return absPosition;
  }
  
}
