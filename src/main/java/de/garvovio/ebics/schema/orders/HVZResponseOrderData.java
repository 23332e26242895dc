/*
 * Root element holding a list of HVZOrderDetails, one per OrderDetails child. It is written under
 * the default namespace of the protocol version given at construction. Parsing appends each new
 * entry to the list and ends by calling parser.checkLastMandatory(0), the position of
 * OrderDetails.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class HVZResponseOrderData extends EbicsRootElement {
  private static final long serialVersionUID = 1L;
  private final ProtocolVersion version;
  private final List<HVZOrderDetails> orders = new ArrayList<HVZOrderDetails>();

  public HVZResponseOrderData(ProtocolVersion protocolVersion) {
    this.version = protocolVersion;
  }

  /**
   * Returns the live list, so entries added to it are printed by printValue.
   */
  public List<HVZOrderDetails> getOrders() {
    return orders;
  }

  @Override
  public void addNamespaceDecls(EbicsPrintStream ps) {
    ps.addNamespaceDecl("", version.getNamespace());
  }

  @Override
  public String name() {
    return "HVZResponseOrderData";
  }

  @Override
  public void printValue(EbicsPrintStream ps) {
    ps.printOut("OrderDetails", orders);
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
    // Only OrderDetails in the parent namespace is accepted. allowOrIsChild lets it repeat, and
    // each occurrence adds an entry built with the no-argument constructor.
    if (parser.isParentUri(uri) && localName.equals("OrderDetails") && parser.allowOrIsChild(0)) {
      HVZOrderDetails toReturn;
      orders.add(toReturn = new HVZOrderDetails());
      return toReturn;
    }
    return null;
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException {
    parser.checkLastMandatory(0);
  }
}
