/*
 * Hex-encoded binary element whose value is passed to checkLength with 16 once the inherited
 * end-of-element handling has filled it; values built with the byte-array constructor do not go
 * through that check.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.HexBinaryElement;

import org.xml.sax.SAXException;

public class TransactionID
    extends HexBinaryElement
{
  private static final long serialVersionUID = 1L;

  public TransactionID()
  {
  }

  public TransactionID(byte[] value)
  {
    super(value);
  }

  @Override
  protected void endElement(ElementParser parser)
      throws SAXException
  {
    super.endElement(parser);
    checkLength(16);
  }
}
