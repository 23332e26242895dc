/*
 * Listener base class whose methods all do nothing, so a subclass overrides only the parser output
 * events it needs.
 */
package de.garvovio.util.xml;

import java.nio.CharBuffer;

public class OutputSAXListener {

  public OutputSAXListener() {
    super();
  }

  public void characters(char[] content, int start, int length) {
  }

  public void mode(CharMode mode) {
  }

  public void endDocument() {
  }

  public void ejectUnparsedTail(CharBuffer charBuffer) {
  }

  public void elementStart() {
  }

  public void contentStart() {
  }

  public void contentEnd() {
  }

  public void elementEnd() {
  }

  public void bomFound(byte[] bom) {
  }

}
