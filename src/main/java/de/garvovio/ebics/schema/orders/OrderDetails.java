/*
 * Base model for one order entry, extended by HVZOrderDetails, covering order type or service,
 * order ID, data size, signing info, signers and originator. The orderType field holds either an
 * OrderType or a RestrictedServiceType. Its runtime type decides which getters return values and
 * which element names printValue writes. createChild maps child elements to fields by name,
 * protocol version and position index, and endElement passes OriginatorInfo's position as the last
 * mandatory one.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.BTF;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.IntegerElement;
import de.garvovio.ebics.schema.h003.FileFormat;
import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.h005.String255Type;
import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class OrderDetails extends EbicsElement {
  private static final long serialVersionUID = 1L;

  /**
   * Typed as EbicsElement so one field can carry an OrderType or a RestrictedServiceType; see
   * isH004AndBelow.
   */
  protected EbicsElement orderType;

  protected FileFormat fileFormat;

  protected OrderID orderID;

  protected IntegerElement orderDataSize;

  protected HVUSigningInfo signingInfo;

  /**
   * Final and never replaced: createChild appends one SignerInfo per element, and getSigners hands
   * out this same list.
   */
  protected final List<SignerInfo> signers = new ArrayList<SignerInfo>();

  protected HVUOriginatorInfo originatorInfo;
  protected String255Type additionalOrderInfo;

  @Deprecated
  public OrderDetails() {
    super();
  }

  public OrderDetails(OrderType orderType, OrderID orderID, IntegerElement orderDataSize, HVUSigningInfo signingInfo, HVUOriginatorInfo originatorInfo) {
    super();
    this.orderType = orderType;
    this.orderID = orderID;
    this.orderDataSize = orderDataSize;
    this.signingInfo = signingInfo;
    this.originatorInfo = originatorInfo;
  }

  public OrderDetails(RestrictedServiceType service, OrderID orderID, IntegerElement orderDataSize, HVUSigningInfo signingInfo, HVUOriginatorInfo originatorInfo) {
    super();
    this.orderType = service;
    this.orderID = orderID;
    this.orderDataSize = orderDataSize;
    this.signingInfo = signingInfo;
    this.originatorInfo = originatorInfo;
  }

  public final IntegerElement getOrderDataSize() {
    return orderDataSize;
  }

  public final OrderID getOrderID() {
    return orderID;
  }

  /**
   * Returns null when orderType holds a service, so callers check isH004AndBelow first or use
   * getOrderTypeOrServiceAsString.
   */
  public final OrderType getOrderType() {
    if (isH004AndBelow()) {
      return (OrderType) orderType;
    } else
      return null;
  }

  /**
   * Decided only by the runtime type of orderType; a null orderType also yields false.
   */
  public final boolean isH004AndBelow() {
    return orderType instanceof OrderType;
  }

  public RestrictedServiceType getService() {
    if (!isH004AndBelow()) {
      return (RestrictedServiceType) orderType;
    } else
      return null;
  }

  /**
   * With an OrderType the result is its getValue(); with a RestrictedServiceType the service is
   * turned into text by BTF.toString.
   */
  public String getOrderTypeOrServiceAsString() {
    if (isH004AndBelow()) {
      return getOrderType().getValue();
    } else {
      return BTF.toString(getService());
    }
  }

  public final HVUOriginatorInfo getOriginatorInfo() {
    return originatorInfo;
  }

  public final List<SignerInfo> getSigners() {
    return signers;
  }

  public final HVUSigningInfo getSigningInfo() {
    return signingInfo;
  }

  public FileFormat getFileFormat() {
    return fileFormat;
  }

  public void setFileFormat(FileFormat fileFormat) {
    this.fileFormat = fileFormat;
  }

  public String255Type getAdditionalOrderInfo() {
    return additionalOrderInfo;
  }

  public void setAdditionalOrderInfo(String255Type additionalOrderInfo) {
    this.additionalOrderInfo = additionalOrderInfo;
  }

  /**
   * Writes children in position order: OrderType 0, FileFormat 1, OrderID 2, OrderDataSize 3,
   * SigningInfo 4, SignerInfo 5, OriginatorInfo 6, AdditionalOrderInfo 7, matching createChild.
   * orderID, orderDataSize, signingInfo and originatorInfo are dereferenced without null checks,
   * so they must be set.
   */
  @Override
  protected void printValue(EbicsPrintStream ps) {
    if (orderType instanceof OrderType) {
      orderType.printOut("OrderType", ps);
      ps.printOut("FileFormat", fileFormat);
    } else {
      orderType.printOut("Service", ps);
    }
    orderID.printOut("OrderID", ps);
    orderDataSize.printOut("OrderDataSize", ps);
    signingInfo.printOut("SigningInfo", ps);
    ps.printOut("SignerInfo", signers);
    originatorInfo.printOut("OriginatorInfo", ps);
    ps.printOut("AdditionalOrderInfo", additionalOrderInfo);
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
    if (!parser.isParentUri(uri))
      return null;
    // When fromNameSpace returns null, both branches below run, so either OrderType/FileFormat or
    // Service/AdditionalOrderInfo is accepted.
    ProtocolVersion pv = ProtocolVersion.fromNameSpace(uri);
    if (pv == null || pv.getVersion() <= 4) {
      if (localName.equals("OrderType") && parser.allowChild(0)) {
        return (orderType = new OrderType());
      } else if (localName.equals("FileFormat") && (pv == null || pv.getVersion() >= 4) && parser.allowChild(1)) {
        return (fileFormat = new FileFormat());
      }
    }
    if (pv == null || pv.getVersion() > 4) {
      if (localName.equals("Service") && parser.allowChild(0)) {
        return (orderType = new RestrictedServiceType());
      } else if (localName.equals("AdditionalOrderInfo") && parser.allowChild(7)) {
        return (additionalOrderInfo = new String255Type());
      }
    }
    // Children common to every version. Where allowChild gets two numbers, the second is the
    // element's own position.
    if (localName.equals("OrderID") && parser.allowChild(0, 2)) {
      return (orderID = new OrderID());
    } else if (localName.equals("OrderDataSize") && parser.allowChild(3)) {
      return (orderDataSize = new IntegerElement());
    } else if (localName.equals("SigningInfo") && parser.allowChild(4)) {
      return (signingInfo = new HVUSigningInfo());
    } else if (localName.equals("SignerInfo") && parser.allowOrIsChild(5)) {
      SignerInfo toReturn;
      signers.add(toReturn = new SignerInfo());
      return toReturn;
    } else if (localName.equals("OriginatorInfo") && parser.allowChild(4, 6)) {
      return (originatorInfo = new HVUOriginatorInfo());
    }
    return null;
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException {
    // Position 6 is OriginatorInfo. HVZOrderDetails overrides this with 13 because its extra
    // children shift the numbering.
    parser.checkLastMandatory(6);
  }

}
