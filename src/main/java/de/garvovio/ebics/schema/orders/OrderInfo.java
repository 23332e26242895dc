/*
 * Holds one order's description, filled by parsing through createChild and written back by
 * printValue. A single field holds either a FileFormat, read from namespaces up to version 4, or a
 * RestrictedServiceType, read from version 5 and up. isH005AndHigher tells the two apart by
 * runtime type. printValue picks between the two output layouts by whether transferType is set,
 * which only the version-4-and-lower parse path or the five-argument constructor can do.
 * numSigRequired falls back to a shared zero element and is written only when positive.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.IntegerElement;
import de.garvovio.ebics.schema.h003.FileFormat;
import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.types.OrderDescription;
import de.garvovio.ebics.schema.types.OrderFormat;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.TransferType;

import org.xml.sax.SAXException;

public class OrderInfo extends EbicsElement {

  private static final long serialVersionUID = 1L;

  /**
   * Shared by every instance that gets no signature count, so numSigRequired is never null and
   * printValue can call intValue without a check.
   */
  private static final IntegerElement ZERO = new IntegerElement(0L);

  private OrderType orderType;

  /**
   * Bis H004 wird hier FileFormat abgelegt,
   * ab H005 Service (RestrictedServiceType).
   */
  private EbicsElement fileFormat;

  private TransferType transferType;

  private OrderFormat orderFormat;

  private OrderDescription description;

  private IntegerElement numSigRequired;

  /**
   * Vor allem zum Parsen.
   */
  @Deprecated
  public OrderInfo() {
    // Keeps the non-null rule for parsed instances whose input has no NumSigRequired child.
    this.numSigRequired = ZERO;
  }

  public OrderInfo(OrderType orderType,
    TransferType transferType,
    OrderFormat orderFormat,
    OrderDescription description,
    IntegerElement numSigRequired) {
    super();
    this.orderType = orderType;
    this.transferType = transferType;
    this.orderFormat = orderFormat;
    this.description = description;
    // A null count becomes ZERO. printValue then omits NumSigRequired, because it writes only
    // values above 0.
    this.numSigRequired = numSigRequired != null ? numSigRequired : ZERO;
  }

  /**
   * Leaves transferType and orderFormat null, so printValue writes the AdminOrderType/Service
   * layout. The service is supplied separately through setService.
   */
  public OrderInfo(OrderType orderType,
    OrderDescription description,
    IntegerElement numSigRequired) {
    super();
    this.orderType = orderType;
    this.description = description;
    this.numSigRequired = numSigRequired != null ? numSigRequired : ZERO;
  }

  public OrderDescription getDescription() {
    return this.description;
  }

  public IntegerElement getNumSigRequired() {
    return this.numSigRequired;
  }

  public OrderFormat getOrderFormat() {
    return this.orderFormat;
  }

  public OrderType getOrderType() {
    return this.orderType;
  }

  public TransferType getTransferType() {
    return this.transferType;
  }

  /**
   * Both getters cast the shared field. Calling getFileFormat while it holds a
   * RestrictedServiceType, or getService while it holds a FileFormat, throws ClassCastException.
   * Check isH005AndHigher first.
   */
  public FileFormat getFileFormat() {
    return (FileFormat) this.fileFormat;
  }

  public void setFileFormat(FileFormat fileFormat) {
    this.fileFormat = fileFormat;
  }

  public RestrictedServiceType getService() {
    return (RestrictedServiceType) this.fileFormat;
  }

  public void setService(RestrictedServiceType service) {
    this.fileFormat = service;
  }

  /**
   * False both when the field is null and when it holds a FileFormat.
   */
  public final boolean isH005AndHigher() {
    return this.fileFormat instanceof RestrictedServiceType;
  }

  @Override
  public void printValue(EbicsPrintStream ps) {
    // The layout follows transferType, not the runtime type of fileFormat. Whoever builds the
    // object must keep the two consistent, or a FileFormat ends up written under the name Service.
    if(this.transferType != null) {
      this.orderType.printOut("OrderType", ps);
      ps.printOut("FileFormat", this.fileFormat);
      this.transferType.printOut("TransferType", ps);
      ps.printOut("OrderFormat", this.orderFormat);
    } else {
      this.orderType.printOut("AdminOrderType", ps);
      ps.printOut("Service", this.fileFormat);
    }

    this.description.printOut("Description", ps);

    // Example: the default 0 omits the element, while a count of 2 writes NumSigRequired.
    if(this.numSigRequired.intValue() > 0) {
      this.numSigRequired.printOut("NumSigRequired", ps);
    }
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
    // Children from a different namespace are not claimed and yield null.
    if(!parser.isParentUri(uri)) {
      return null;
    }

    // The namespace version picks the branch. Example: in a version 3 namespace, a FileFormat
    // child fails the pv >= 4 test and falls through to the shared tail, where it matches nothing
    // and yields null.
    int pv = ProtocolVersion.fromNameSpace(uri).getVersion();

    int lm;
    if(pv <= 4) {
      if(localName.equals("OrderType") && parser.allowChild(0)) {
        return this.orderType = new OrderType();
      } else if(localName.equals("FileFormat") && pv >= 4 && parser.allowChild(1)) {
        return this.fileFormat = new FileFormat();
      } else if(localName.equals("TransferType") && parser.allowChild(0, 2)) {
        return this.transferType = new TransferType();
      } else if(localName.equals("OrderFormat") && parser.allowChild(3)) {
        return this.orderFormat = new OrderFormat();
      }

      // lm is the lower bound passed with Description's number 4: 2 in the older layout and 0 in
      // the newer one.
      lm = 2;
    } else {
      if(localName.equals("AdminOrderType") && parser.allowChild(0)) {
          return this.orderType = new OrderType();
      } else if(localName.equals("Service") && parser.allowChild(1)) {
          return this.fileFormat = new RestrictedServiceType();
      }

      lm = 0;
    }

    if( localName.equals("Description") && parser.allowChild(lm, 4)) {
      return this.description = new OrderDescription();
    } else if(localName.equals("NumSigRequired") && parser.allowChild(5)) {
      return this.numSigRequired = new IntegerElement();
    }

    return null;
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException {
    // On close the parser is checked against 4, the number Description uses.
    parser.checkLastMandatory(4);
  }

}
