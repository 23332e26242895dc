/*
 * Models a receipt element that holds one ReceiptCode child and a fixed authenticate attribute set
 * to "true". Output writes that attribute and then the code. Parsing creates the ReceiptCode when
 * it arrives in the parent namespace, rejects any other authenticate value, and checks at the end
 * that the mandatory child was seen.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.ReceiptCode;

import org.xml.sax.SAXException;

public class TransferReceipt extends EbicsElement
{
  private static final long serialVersionUID = 1L;

  private ReceiptCode              receiptCode;

  public TransferReceipt()
  {
  }

  public TransferReceipt(ReceiptCode receiptCode)
  {
    this.receiptCode = receiptCode;
  }

  public ReceiptCode getReceiptCode()
  {
    return receiptCode;
  }

  @Override
  protected void addAttributes(EbicsPrintStream ps)
  {
    ps.addAttribute("authenticate", "true");
  }

  @Override
  public void printValue(EbicsPrintStream ps)
  {
    // receiptCode must be set before printing, either by the constructor or by a parse.
    receiptCode.printOut("ReceiptCode", ps);
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri,
      String localName, String raw) throws SAXException
  {
    if (parser.isParentUri(uri) && localName.equals("ReceiptCode")
        && parser.allowChild(0))
      return receiptCode = new ReceiptCode();
    return null;
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException
  {
    parser.checkLastMandatory(0);
  }

  @Override
  protected void setAttributes(EbicsAttributes attributes) throws SAXException
  {
    // Parsing fails through checkFixed unless the incoming attribute carries the same fixed value
    // that addAttributes writes.
    attributes.checkFixed("authenticate", "true");
  }
}
