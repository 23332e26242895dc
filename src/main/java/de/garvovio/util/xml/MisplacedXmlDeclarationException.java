/*
 * SAX parse error with a fixed message, for an XML declaration that is not at the start of the
 * document.
 */
package de.garvovio.util.xml;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

public class MisplacedXmlDeclarationException extends SAXParseException {
  
  public MisplacedXmlDeclarationException(Locator locator) {
    super("XML declaration must be located at the start of the document", locator);
  }

  private static final long serialVersionUID = 1L;
  
}
