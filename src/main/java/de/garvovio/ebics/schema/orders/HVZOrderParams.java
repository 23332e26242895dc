/*
 * Holds the filter parameters of an HVZ request in one untyped field whose content depends on
 * protocol version. Up to version 4 the field holds an OrderTListType read from an OrderTypes
 * element. Above version 4 it holds a list of ServiceType entries read from repeated ServiceFilter
 * elements. createChild fills the field, printValue writes back whichever form it holds, and
 * equals and hashCode compare the held value.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.h005.ServiceType;
import de.garvovio.ebics.schema.types.OrderTListType;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.xml.sax.SAXException;

public class HVZOrderParams extends EbicsElement {
  private static final long serialVersionUID = 1L;

  /**
   * Holds either an OrderTListType or a List<ServiceType>. Both getters cast it without checking
   * the type.
   */
  private Object orderTypes;

  public HVZOrderParams() {

  }

  public HVZOrderParams(OrderTListType orderTypes) {
    this.orderTypes = orderTypes;
  }

  public OrderTListType getOrderTypes() {
    return (OrderTListType) orderTypes;
  }

  /**
   * When the field is null, this creates and stores an empty list, which switches a fresh instance
   * to the ServiceFilter form. Callers add filters to the returned list directly.
   */
  public List<ServiceType> getServiceFilters() {
    if (this.orderTypes == null) {
      this.orderTypes = new ArrayList<ServiceType>();
    }
    return (List<ServiceType>) orderTypes;
  }

  @Override
  public void printValue(EbicsPrintStream ps) {
    // A null field prints nothing.
    if (orderTypes instanceof OrderTListType) {
      ((OrderTListType) orderTypes).printOut("OrderTypes", ps);
    } else if (orderTypes != null) {
      ps.printElements(null, "ServiceFilter", getServiceFilters());
    }
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
    if (!parser.isParentUri(uri))
      return null;
    int pv = ProtocolVersion.fromNameSpace(uri).getVersion();
    if (pv <= 4) {
      if (localName.equals("OrderTypes") && parser.allowChild(0)) {
        OrderTListType toReturn;
        this.orderTypes = toReturn = new OrderTListType();
        return toReturn;
      }
    } else if (localName.equals("ServiceFilter") && parser.allowOrIsChild(0)) {
      ServiceType toReturn;
      getServiceFilters().add(toReturn = new ServiceType());
      return toReturn;
    }
    return null;
  }

  @Override
  public String name() {
    return "HVZOrderParams";
  }

  /**
   * With a null field the result is 31 (31 * 1 + 0); otherwise it is 31 plus the held value's
   * hash.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((orderTypes == null) ? 0 : (orderTypes instanceof OrderTListType) ? getOrderTypes().hashCode() : getServiceFilters().hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof HVZOrderParams))
      return false;
    HVZOrderParams other = (HVZOrderParams) obj;
    return Objects.equals(orderTypes, other.orderTypes);
  }
}
