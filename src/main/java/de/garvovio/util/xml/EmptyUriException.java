/*
 * SAX parse error for an empty namespace URI that also keeps the locator's absolute character
 * offset, copied when the exception is created.
 */
package de.garvovio.util.xml;

import org.xml.sax.SAXParseException;

public class EmptyUriException extends SAXParseException {

  private static final long serialVersionUID = 1L;

  private final int absPosition;
  
  EmptyUriException(MyLocator locator) {
    super("Namespace must not be empty", locator);
    this.absPosition=locator.getAbsPosition();
  }

  public int getAbsPosition() {
    return absPosition;
  }
  
}
