/*
 * Models one order entry of an HVZ response. It adds a digest, availability flags, totals,
 * currency and first-order details to the fields inherited from OrderDetails, and both reads and
 * writes the entry as XML. Reading runs through createChild, which maps each child element to a
 * field by its name, the namespace's protocol version and a position index. endElement then calls
 * parser.checkLastMandatory with OriginatorInfo's index. Writing runs through printValue, which
 * emits children in the same order as those indices. The nested FirstOrderInfo, TotalAmount and
 * AccountInfo classes follow the same createChild/printValue pattern for their own children.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.BooleanElement;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.IntegerElement;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.h003.FileFormat;
import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.h005.String255Type;
import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.types.AccountNumber;
import de.garvovio.ebics.schema.types.AmountValue;
import de.garvovio.ebics.schema.types.BankCode;
import de.garvovio.ebics.schema.types.CurrencyBase;
import de.garvovio.ebics.schema.types.DataDigest;
import de.garvovio.ebics.schema.types.NationalAccountNumber;
import de.garvovio.ebics.schema.types.NationalBankcode;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.math.BigDecimal;

import org.xml.sax.SAXException;

public class HVZOrderDetails extends OrderDetails {
  private static final long serialVersionUID = 1L;

  /**
   * Optional: printValue writes DataDigest only when this is set.
   */
  protected DataDigest dataDigest;

  /**
   * orderDataAvailable and orderDetailsAvailable are printed without a null check, so an instance
   * must have both set before printing, as the two full constructors do.
   */
  protected BooleanElement orderDataAvailable;

  protected BooleanElement orderDetailsAvailable;

  // 7: 可能不存在
  protected IntegerElement totalOrders;

  /**
   * TotalAmount, Currency and FirstOrderInfo are each printed only when non-null, and are filled
   * only by the parser or by their setters.
   */
  protected TotalAmount totalAmount;

  protected CurrencyBase currency;

  protected FirstOrderInfo firstOrderInfo;

  /**
   * Used by HVZResponseOrderData when parsing; all fields start null and are filled by
   * createChild.
   */
  @Deprecated
  public HVZOrderDetails() {
    super();
  }

  /**
   * Passing an OrderType makes isH004AndBelow true, so printValue writes OrderType and FileFormat
   * instead of Service.
   */
  public HVZOrderDetails(OrderType orderType, OrderID orderID, DataDigest dataDigest, BooleanElement orderDataAvailable, IntegerElement orderDataSize, BooleanElement orderDetailsAvailable,
      HVUSigningInfo signingInfo, HVUOriginatorInfo originatorInfo) {
    super(orderType, orderID, orderDataSize, signingInfo, originatorInfo);
    this.orderDataAvailable = orderDataAvailable;
    this.dataDigest = dataDigest;
    this.orderDetailsAvailable = orderDetailsAvailable;
  }

  /**
   * The RestrictedServiceType goes into the shared orderType field, so printValue writes a Service
   * element and no FileFormat.
   */
  public HVZOrderDetails(RestrictedServiceType service, OrderID orderID, DataDigest dataDigest, BooleanElement orderDataAvailable, IntegerElement orderDataSize, BooleanElement orderDetailsAvailable,
      HVUSigningInfo signingInfo, HVUOriginatorInfo originatorInfo) {
    super(service, orderID, orderDataSize, signingInfo, originatorInfo);
    this.orderDataAvailable = orderDataAvailable;
    this.dataDigest = dataDigest;
    this.orderDetailsAvailable = orderDetailsAvailable;
  }

  public IntegerElement getTotalOrders() {
    return totalOrders;
  }

  public void setTotalOrders(IntegerElement totalOrders) {
    this.totalOrders = totalOrders;
  }

  public TotalAmount getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(TotalAmount totalAmount) {
    this.totalAmount = totalAmount;
  }

  public CurrencyBase getCurrency() {
    return currency;
  }

  public void setCurrency(CurrencyBase currency) {
    this.currency = currency;
  }

  public FirstOrderInfo getFirstOrderInfo() {
    return firstOrderInfo;
  }

  public void setFirstOrderInfo(FirstOrderInfo firstOrderInfo) {
    this.firstOrderInfo = firstOrderInfo;
  }

  public DataDigest getDataDigest() {
    return dataDigest;
  }

  public BooleanElement getOrderDataAvailable() {
    return orderDataAvailable;
  }

  public BooleanElement getOrderDetailsAvailable() {
    return orderDetailsAvailable;
  }

  /**
   * The output order matches the positions createChild checks: OrderType 0, FileFormat 1, OrderID
   * 2, DataDigest 3, and so on up to OriginatorInfo 13 and AdditionalOrderInfo 14. Reordering
   * lines here breaks that match when the output is parsed back.
   */
  @Override
  public void printValue(EbicsPrintStream ps) {
    if (orderType instanceof OrderType) {
      orderType.printOut("OrderType", ps);
      ps.printOut("FileFormat", fileFormat);
    } else {
      orderType.printOut("Service", ps);
    }
    orderID.printOut("OrderID", ps);
    if (dataDigest != null) {
      dataDigest.printOut("DataDigest", ps);
    }
    orderDataAvailable.printOut("OrderDataAvailable", ps);
    orderDataSize.printOut("OrderDataSize", ps);
    orderDetailsAvailable.printOut("OrderDetailsAvailable", ps);
    if (totalOrders != null) {
      totalOrders.printOut("TotalOrders", ps);
    }
    if (totalAmount != null) {
      totalAmount.printOut("TotalAmount", ps);
    }
    if (currency != null) {
      currency.printOut("Currency", ps);
    }
    if (firstOrderInfo != null) {
      firstOrderInfo.printOut("FirstOrderInfo", ps);
    }
    signingInfo.printOut("SigningInfo", ps);
    ps.printOut("SignerInfo", signers);
    originatorInfo.printOut("OriginatorInfo", ps);
    ps.printOut("AdditionalOrderInfo", additionalOrderInfo);
  }

  /**
   * Returns the object that takes a child element's content, or null to decline it. Each accepted
   * element is also stored in its field, so the returned object and the field are the same
   * instance.
   */
  @Override
  protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
    if (!parser.isParentUri(uri))
      return null;
    // Up to version 4, position 0 is OrderType, with FileFormat at 1. Above 4, position 0 is
    // Service, with AdditionalOrderInfo at 14. Example: for version 3, FileFormat fails the pv >=
    // 4 test and is declined, while version 4 accepts it.
    int pv = ProtocolVersion.fromNameSpace(uri).getVersion();
    if (pv <= 4) {
      if (localName.equals("OrderType") && parser.allowChild(0)) {
        return (orderType = new OrderType());
      } else if (localName.equals("FileFormat") && pv >= 4 && parser.allowChild(1)) {
        return (fileFormat = new FileFormat());
      }
    } else {
      if (localName.equals("Service") && parser.allowChild(0)) {
        return (orderType = new RestrictedServiceType());
      } else if (localName.equals("AdditionalOrderInfo") && parser.allowChild(14)) {
        return (additionalOrderInfo = new String255Type());
      }
    }
    if (localName.equals("OrderType") && parser.allowChild(0)) {
      return (orderType = new OrderType());
    } else if (localName.equals("FileFormat") && pv >= 4 && parser.allowChild(1)) {
      return (fileFormat = new FileFormat());
    } else if (localName.equals("OrderID") && parser.allowChild(0, 2)) {
      return (orderID = new OrderID());
    } else if (localName.equals("DataDigest") && parser.allowChild(3)) {
      return (dataDigest = new DataDigest());
    } else if (localName.equals("OrderDataAvailable") && parser.allowChild(4)) {
      return (orderDataAvailable = new BooleanElement());
    } else if (localName.equals("OrderDataSize") && parser.allowChild(5)) {
      return (orderDataSize = new IntegerElement());
    } else if (localName.equals("OrderDetailsAvailable") && parser.allowChild(6)) {
      return (orderDetailsAvailable = new BooleanElement());
    } else if (localName.equals("TotalOrders") && parser.allowChild(7)) {
      return (totalOrders = new IntegerElement());
    } else if (localName.equals("TotalAmount") && parser.allowChild(6, 8)) {
      return (totalAmount = new TotalAmount());
    } else if (localName.equals("Currency") && parser.allowChild(7, 9)) {
      return (currency = new CurrencyBase());
    } else if (localName.equals("FirstOrderInfo") && parser.allowChild(6, 10)) {
      return (firstOrderInfo = new FirstOrderInfo());
    } else if (localName.equals("SigningInfo") && parser.allowChild(6, 11)) {
      return (signingInfo = new HVUSigningInfo());
    } else if (localName.equals("SignerInfo") && parser.allowOrIsChild(12)) {
      SignerInfo toReturn;
      signers.add(toReturn = new SignerInfo());
      return toReturn;
    } else if (localName.equals("OriginatorInfo") && parser.allowChild(11, 13)) {
      return (originatorInfo = new HVUOriginatorInfo());
    }
    return null;
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException {
    // 13 is the position this class gives OriginatorInfo. The base class passes 6 for the same
    // element in its shorter numbering, which is why this method is overridden.
    parser.checkLastMandatory(13);
  }

  /**
   * Holds OrderPartyInfo at position 0 and AccountInfo at position 1; printValue hands both to
   * ps.printOut as they stand.
   */
  public static class FirstOrderInfo extends EbicsElement {
    private static final long serialVersionUID = 1L;

    private SimpleStringElement orderPartyInfo;

    private AccountInfo accountInfo;

    @Override
    public void printValue(EbicsPrintStream ps) {
      ps.printOut("OrderPartyInfo", orderPartyInfo);
      ps.printOut("AccountInfo", accountInfo);
    }

    public AccountInfo getAccountInfo() {
      return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
      this.accountInfo = accountInfo;
    }

    public SimpleStringElement getOrderPartyInfo() {
      return orderPartyInfo;
    }

    public void setOrderPartyInfo(SimpleStringElement orderPartyInfo) {
      this.orderPartyInfo = orderPartyInfo;
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
      if (!parser.isParentUri(uri))
        return null;
      if ("OrderPartyInfo".equals(localName) && parser.allowChild(0)) {
        return (orderPartyInfo = new SimpleStringElement());
      } else if ("AccountInfo".equals(localName) && parser.allowChild(-1, 1)) {
        return (accountInfo = new AccountInfo());
      }
      return null;
    }

  }

  /**
   * An amount that carries an optional isCredit attribute beside the value held by AmountValue.
   */
  public static class TotalAmount extends AmountValue {
    private static final long serialVersionUID = 1L;

    private BooleanElement credit;

    @Deprecated
    private TotalAmount() {

    }

    public TotalAmount(BigDecimal value) {
      super(value);
    }

    public BooleanElement isCredit() {
      return credit;
    }

    public void setCredit(BooleanElement credit) {
      this.credit = credit;
    }

    /**
     * An amount with no credit flag produces no isCredit attribute; otherwise the attribute holds
     * the BooleanElement's text.
     */
    @Override
    protected void addAttributes(EbicsPrintStream ps) {
      if (credit != null) {
        ps.addAttribute("isCredit", credit.toString());
      }
    }

    /**
     * Reads isCredit into a BooleanElement, replacing any earlier value of credit.
     */
    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException {
      credit = attributes.setValue("isCredit", BooleanElement.class);
    }
  }

  /**
   * Holds up to two account numbers and up to two bank codes. Each field's runtime type decides
   * which element name printValue uses.
   */
  public static class AccountInfo extends EbicsElement {
    private static final long serialVersionUID = 1L;
    SimpleStringElement accountNumber;
    SimpleStringElement accountNumber2;

    SimpleStringElement bankCode;
    SimpleStringElement bankCode2;

    @Deprecated
    public AccountInfo() {
      super();
    }

    /**
     * accountNumber is the one child printed without a null check, so this constructor supplies
     * it; the bank codes are set later through setters.
     */
    public AccountInfo(SimpleStringElement accountNumber) {
      this.accountNumber = accountNumber;
    }

    public SimpleStringElement getAccountNumber2() {
      return accountNumber2;
    }

    public void setAccountNumber2(SimpleStringElement accountNumber2) {
      this.accountNumber2 = accountNumber2;
    }

    public SimpleStringElement getBankCode2() {
      return bankCode2;
    }

    public void setBankCode2(SimpleStringElement bankCode2) {
      this.bankCode2 = bankCode2;
    }

    public SimpleStringElement getAccountNumber() {
      return accountNumber;
    }

    public SimpleStringElement getBankCode() {
      return bankCode;
    }

    public void setBankCode(SimpleStringElement bankCode) {
      this.bankCode = bankCode;
    }

    /**
     * Any account number that is not an AccountNumber is written as NationalAccountNumber, and any
     * bank code that is not a BankCode is written as NationalBankCode.
     */
    @Override
    public void printValue(EbicsPrintStream ps) {
      if (accountNumber instanceof AccountNumber) {
        accountNumber.printOut("AccountNumber", ps);
      } else {
        accountNumber.printOut("NationalAccountNumber", ps);
      }
      if (accountNumber2 != null) {
        if (accountNumber2 instanceof AccountNumber) {
          accountNumber2.printOut("AccountNumber", ps);
        } else {
          accountNumber2.printOut("NationalAccountNumber", ps);
        }
      }
      if (bankCode != null) {
        if (bankCode instanceof BankCode) {
          bankCode.printOut("BankCode", ps);
        } else {
          bankCode.printOut("NationalBankCode", ps);
        }
      }
      if (bankCode2 != null) {
        if (bankCode2 instanceof BankCode) {
          bankCode2.printOut("BankCode", ps);
        } else {
          bankCode2.printOut("NationalBankCode", ps);
        }
      }
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
      if (!parser.isParentUri(uri))
        return null;
      // When parser.allowChild(0) accepts the element, it fills accountNumber. Otherwise, if
      // position 1 is allowed, it fills accountNumber2. The national variant below uses the same
      // positions.
      if (localName.equals("AccountNumber")) {
        if (parser.allowChild(0)) {
          return (accountNumber = new AccountNumber());
        } else if (parser.allowChild(1)) {
          return (accountNumber2 = new AccountNumber());
        }
      }
      if (localName.equals("NationalAccountNumber")) {
        if (parser.allowChild(0)) {
          return (accountNumber = new NationalAccountNumber());
        } else if (parser.allowChild(1)) {
          return (accountNumber2 = new NationalAccountNumber());
        }
      }
      // Bank codes follow the same pattern at positions 2 and 3, filling bankCode first and
      // bankCode2 second.
      if (localName.equals("BankCode")) {
        if (parser.allowChild(0, 2)) {
          return (bankCode = new BankCode());
        } else if (parser.allowChild(3)) {
          return (bankCode2 = new BankCode());
        }
      }
      if (localName.equals("NationalBankCode")) {
        if (parser.allowChild(0, 2)) {
          return (bankCode = new NationalBankcode());
        } else if (parser.allowChild(3)) {
          return (bankCode2 = new NationalBankcode());
        }
      }
      return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
      ProtocolVersion pv = ProtocolVersion.fromNameSpace(parser.getParentUri());
      // Below H005, compareTo is negative and the index passed is 2, the first bank code's
      // position. From H005 on it is 0, the first account's position.
      parser.checkLastMandatory(pv.compareTo(ProtocolVersion.H005) < 0 ? 2 : 0);
    }

  }
}
