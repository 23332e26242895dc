/*
 * Parse error for an input byte sequence that could not be decoded, holding those bytes exactly as
 * they were passed in.
 */
package de.garvovio.util.xml;

public class MalformedInputException extends SAXPointException {

  private static final long serialVersionUID = 1L;

  private final byte[] errorBytes;

  MalformedInputException(byte[] errorBytes, MyLocator locator) {
    super("Invalid Input sequence", locator);
    this.errorBytes = errorBytes;
  }

  public byte[] getErrorBytes() {
    return errorBytes;
  }

}
