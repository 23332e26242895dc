/*
 * Describes one permission of a user in two shapes that depend on the protocol version. Up to
 * version 4 it holds an OrderTypes list, plus a FileFormat from version 4 on. From version 5 it
 * holds an AdminOrderType with a Service. Both shapes share the fields orderTypes and fileFormat,
 * so printValue and the getters tell them apart by runtime type, while createChild picks the shape
 * from the version of the incoming namespace. An optional AccountID, MaxAmount and
 * AuthorisationLevel attribute complete either shape.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.ListElement;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.Token;
import de.garvovio.ebics.schema.h003.FileFormat;
import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.types.OrderTListType;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import org.xml.sax.SAXException;

public class UserPermission extends EbicsElement
{
  private static final long     serialVersionUID = 1L;

  /**
   * Holds either a ListElement of order types or a single OrderType. getOrderTypes and
   * getAdminOrderType cast without checking, so calling the one that does not match throws
   * ClassCastException.
   */
  private EbicsElement          orderTypes;

  /**
   * Holds either a FileFormat or a RestrictedServiceType, set through setFileFormat or setService,
   * and each setter overwrites the other.
   */
  private EbicsElement          fileFormat;

  private Token                 account;

  private Amount                maxAmount;

  private String                authorisationLevel;

  @Deprecated
  public UserPermission()
  {
  }

  public UserPermission(ListElement<? extends SimpleStringElement> orderTypes, Token account,
      Amount maxAmount, String authorisationLevel)
  {
    this.orderTypes = orderTypes;
    this.account = account;
    this.maxAmount = maxAmount;
    this.authorisationLevel = authorisationLevel;
  }

  public UserPermission(OrderType adminOrderType, Token account, Amount maxAmount,
      String authorisationLevel)
  {
    this.orderTypes = adminOrderType;
    this.account = account;
    this.maxAmount = maxAmount;
    this.authorisationLevel = authorisationLevel;
  }

  public Token getAccount()
  {
    return account;
  }

  public String getAuthorisationLevel()
  {
    return authorisationLevel;
  }

  public Amount getMaxAmount()
  {
    return maxAmount;
  }

  @SuppressWarnings("unchecked")
  public ListElement<? extends SimpleStringElement> getOrderTypes()
  {
    return (ListElement<? extends SimpleStringElement>) orderTypes;
  }

  public OrderType getAdminOrderType()
  {
    return (OrderType) orderTypes;
  }

  public FileFormat getFileFormat()
  {
    return (FileFormat) fileFormat;
  }

  public void setFileFormat(FileFormat fileFormat)
  {
    this.fileFormat = fileFormat;
  }

  public RestrictedServiceType getService()
  {
    return (RestrictedServiceType) fileFormat;
  }

  public void setService(RestrictedServiceType service)
  {
    this.fileFormat = service;
  }

  @Override
  protected void addAttributes(EbicsPrintStream ps)
  {
    if (authorisationLevel != null)
      ps.addAttribute("AuthorisationLevel", authorisationLevel);
  }

  @Override
  public void printValue(EbicsPrintStream ps)
  {
    // An OrderType selects the newer element names. Anything else, including the list type, is
    // written under the older names.
    if (orderTypes instanceof OrderType) {
      orderTypes.printOut("AdminOrderType", ps);
      ps.printOut("Service", fileFormat);
    }
    else {
      orderTypes.printOut("OrderTypes", ps);
      ps.printOut("FileFormat", fileFormat);
    }
    if (account != null)
      account.printOut("AccountID", ps);
    if (maxAmount != null)
      maxAmount.printOut("MaxAmount", ps);
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri,
      String localName, String raw) throws SAXException
  {
    if (parser.isParentUri(uri)) {
      // The version comes from the child's namespace. For example, a namespace that maps to
      // version 3 takes the first branch but is not offered FileFormat, which there needs exactly
      // version 4.
      int pv = de.garvovio.ebics.schema.types.ProtocolVersion.fromNameSpace(uri)
          .getVersion();
      if (pv <= 4) {
        if (localName.equals("OrderTypes") && parser.allowChild(0))
          return orderTypes = new OrderTListType();
        if (localName.equals("FileFormat") && pv >= 4 && parser.allowChild(1))
          return fileFormat = new FileFormat();
      }
      else {
        if (localName.equals("AdminOrderType") && parser.allowChild(0))
          return orderTypes = new OrderType();
        if (localName.equals("Service") && parser.allowChild(1))
          return fileFormat = new RestrictedServiceType();
      }
      // These two tests run for every version, so both shapes accept AccountID and MaxAmount.
      if (localName.equals("AccountID") && parser.allowChild(0, 2))
        return account = new Token();
      if (localName.equals("MaxAmount") && parser.allowChild(0, 3))
        return maxAmount = new Amount();
    }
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
    // The value is stored as is, so addAttributes writes it back only when it is not null.
    authorisationLevel = attributes.getValue("AuthorisationLevel");
    super.setAttributes(attributes);
  }
}
