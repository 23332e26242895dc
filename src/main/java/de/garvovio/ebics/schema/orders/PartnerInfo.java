/*
 * Groups one partner's address, bank, account and order descriptions. When parsed, AccountInfo and
 * OrderInfo children are appended in document order to the two lists. The getters return those
 * lists themselves, so callers share and can change them. The two find methods scan the lists in
 * order and return the first match or null.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.TransferType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class PartnerInfo extends EbicsElement {

  private static final long serialVersionUID = 1L;

  /**
   * Package-visible, so other classes in this package can read and assign them directly.
   */
  AddressInfo addressInfo;
  BankInfo bankInfo;

  final List<AccountInfo> accounts = new ArrayList<>();
  final List<OrderInfo> orders = new ArrayList<>();

  @Deprecated
  public PartnerInfo() {
    super();
  }

  public PartnerInfo(AddressInfo addressInfo, BankInfo bankInfo) {

      this.addressInfo = addressInfo;
      this.bankInfo = bankInfo;
  }

  public List<AccountInfo> getAccounts() {
    return this.accounts;
  }

  public AddressInfo getAddressInfo() {
      return addressInfo;
  }

  public BankInfo getBankInfo() {
    return this.bankInfo;
}

  /**
   * Compares the order type's string value first. A null type accepts the first entry with that
   * order type. Otherwise the entry's transferType must also be non-null and equal. Example: an
   * admin-style entry with no transfer type is skipped whenever a type is given. Every stored
   * OrderInfo needs an order type, because getValue is called on it.
   */
  public OrderInfo findOrderInfo(String orderType, TransferType type) {

    for(OrderInfo orderInfo : this.orders) {
      if(orderInfo.getOrderType().getValue().equals(orderType)) {
        if(type == null) {
          return orderInfo;
        } else if(orderInfo.getTransferType() != null && orderInfo.getTransferType().equals(type)) {
          return orderInfo;
        }
      }
    }

    return null;
  }

  public AccountInfo findAccountInfo(String bankcode, String accountNumber) {

    for(AccountInfo account : this.accounts) {
      // The account number is compared before the bank code. Accounts without a bank code never
      // match, even if the number is equal.
      if(account.getAccountNumber().getValue().equals(accountNumber) && account.getBankCode() != null && account.getBankCode().getValue().equals(bankcode)) {
        return account;
      }

    }

    return null;
  }

  public List<OrderInfo> getOrders() {
    return orders;
  }

  @Override
  public void printValue(EbicsPrintStream ps) {
    // Both addressInfo and bankInfo must be set before printing, because printOut is called on
    // them directly.
    this.addressInfo.printOut("AddressInfo", ps);
    this.bankInfo.printOut("BankInfo", ps);
    ps.printOut("AccountInfo", this.accounts);
    ps.printOut("OrderInfo", this.orders);
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
    if(!parser.isParentUri(uri)) {
      return null;
    }

    if("AddressInfo".equals(localName) && parser.allowChild(0)) {
      return this.addressInfo = new AddressInfo();
    } else if("BankInfo".equals(localName) && parser.allowChild(1)) {
      return this.bankInfo = new BankInfo();
    } else if("AccountInfo".equals(localName) && parser.allowOrIsChild(2)) {
      AccountInfo toReturn = new AccountInfo();
      this.accounts.add(toReturn);
      return toReturn;
    } else if("OrderInfo".equals(localName) && parser.allowOrIsChild(1,3)) {
      OrderInfo toReturn = new OrderInfo();
      this.orders.add(toReturn);
      return toReturn;
    }
    return null;
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException {
    // On close the parser is checked against 3, the number OrderInfo uses.
    parser.checkLastMandatory(3);
  }

}
