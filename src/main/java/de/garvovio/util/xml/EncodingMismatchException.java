/*
 * SAX parse error for a declared encoding that conflicts with the autodetected one. The declared
 * name is stored as the base message, and the autodetected name and the locator's absolute offset
 * are kept alongside.
 */
package de.garvovio.util.xml;

import org.xml.sax.SAXParseException;

public class EncodingMismatchException extends SAXParseException {

  private static final long serialVersionUID = 1L;
  
  private final String autoEncoding;
  private final int absPosition;
  
  EncodingMismatchException(String newEncoding, String autoEncoding, MyLocator locator) {
    super(newEncoding, locator);
    this.autoEncoding=autoEncoding;
    this.absPosition=locator.getAbsPosition();
  }
  
  public String getNewEncoding() {
    // Returns the raw stored name, bypassing the text built by the overridden getMessage.
    return super.getMessage();
  }
  
  public String getAutoEncoding() {
    return autoEncoding;
  }
  
  public String getMessage() {
    return "encoding: "+super.getMessage()+" is not compatible with autodetected encoding "+autoEncoding;
  }

  public int getAbsPosition() {
    return absPosition;
  }
  
}
