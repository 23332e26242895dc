/*
 * Describes one account to authorise in a pre-validation. It holds one or two account numbers, one
 * or two bank codes, an optional holder and amount, and Currency and Description attributes. The
 * account and bank fields are typed as SimpleStringElement. The concrete subclass decides which
 * element name printValue writes, and when parsing the element name decides which subclass is
 * created. currency defaults to EUR and is never left null by the setter or by parsing.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.types.AccountNumber;
import de.garvovio.ebics.schema.types.BankCode;
import de.garvovio.ebics.schema.types.NationalAccountNumber;
import de.garvovio.ebics.schema.types.NationalBankcode;
import de.garvovio.util.Currency;

import org.xml.sax.SAXException;

public class PreValidationAccountAuth extends EbicsElement {

  private static final long serialVersionUID = 1L;

  /**
   * The default currency. It is also the reference that decides whether the Currency attribute is
   * flagged on output.
   */
  private static final Currency EUR = Currency.getInstance("EUR");

  SimpleStringElement accountNumber;
  /**
   * Second, optional slots. printValue skips them when null.
   */
  SimpleStringElement accountNumber2;

  SimpleStringElement bankCode;
  SimpleStringElement bankCode2;

  Currency currency = EUR;
  SimpleStringElement accountHolder;

  String description = null;
  Amount amount;

  public PreValidationAccountAuth() {
  }

  /**
   * Sets only the first account number and bank code. Both are required by printValue, which calls
   * printOut on them without a null check.
   */
  public PreValidationAccountAuth(SimpleStringElement accountNumber, SimpleStringElement bankCode) {
    this.accountNumber = accountNumber;
    this.bankCode = bankCode;
  }

  public SimpleStringElement getAccountHolder() {
    return this.accountHolder;
  }

  public void setAccountHolder(SimpleStringElement accountHolder) {
    this.accountHolder = accountHolder;
  }

  public SimpleStringElement getAccountNumber2() {
    return this.accountNumber2;
  }

  /**
   * The setters take only AccountNumber and BankCode, so a national second value can only arrive
   * through parsing.
   */
  public void setAccountNumber2(AccountNumber accountNumber2) {
    this.accountNumber2 = accountNumber2;
  }

  public SimpleStringElement getBankCode2() {
    return this.bankCode2;
  }

  public void setBankCode2(BankCode bankCode2) {
    this.bankCode2 = bankCode2;
  }

  public Currency getCurrency() {
    return this.currency;
  }

  public void setCurrency(Currency currency) {
    // A null currency falls back to EUR, so addAttributes can always call getCurrencyCode.
    this.currency = (currency == null ? EUR : currency);
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public SimpleStringElement getAccountNumber() {
    return accountNumber;
  }

  public SimpleStringElement getBankCode() {
    return this.bankCode;
  }

  public Amount getAmount() {
    return amount;
  }

  public void setAmount(Amount amount) {
    this.amount = amount;
  }

  @Override
  protected void addAttributes(EbicsPrintStream ps) {
    // The flag is true only when the currency is not EUR. On reading, an absent attribute falls
    // back to EUR, so an EUR value survives a write-and-read cycle either way.
    ps.addAttribute("Currency", this.currency.getCurrencyCode(), !EUR.equals(this.currency));
    if(this.description != null) {
      ps.addAttribute("Description", this.description);
    }
  }

  @Override
  public void printValue(EbicsPrintStream ps) {
    // Anything that is not an AccountNumber, including a plain SimpleStringElement, is written as
    // NationalAccountNumber.
    if(this.accountNumber instanceof AccountNumber) {
      this.accountNumber.printOut("AccountNumber", ps);
    } else {
      this.accountNumber.printOut("NationalAccountNumber", ps);
    }
    if(this.accountNumber2 != null) {
      if(this.accountNumber2 instanceof AccountNumber) {
        this.accountNumber2.printOut("AccountNumber", ps);
      } else {
        this.accountNumber2.printOut("NationalAccountNumber", ps);
      }
    }

    // Same rule for bank codes: any other type is written as NationalBankCode.
    if(this.bankCode instanceof BankCode) {
      this.bankCode.printOut("BankCode", ps);
    } else {
      this.bankCode.printOut("NationalBankCode", ps);
    }
    if(this.bankCode2 != null) {
      if(this.bankCode2 instanceof BankCode) {
        this.bankCode2.printOut("BankCode", ps);
      } else {
        this.bankCode2.printOut("NationalBankCode", ps);
      }
    }

    ps.printOut("AccountHolder", this.accountHolder);

    ps.printOut("Amount",this.amount);
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
    if(!parser.isParentUri(uri)) {
      return null;
    }

    // The parser is asked about number 0 first, then 1. Whichever it accepts decides the slot: 0
    // fills accountNumber and 1 fills accountNumber2. If neither is accepted, the checks below do
    // not match this name, so the result is null.
    if(localName.equals("AccountNumber")) {
      if(parser.allowChild(0)) {
        return this.accountNumber = new AccountNumber();
      } else if(parser.allowChild(1)) {
          return this.accountNumber2 = new AccountNumber();
      }
    }
    if(localName.equals("NationalAccountNumber")) {
      if(parser.allowChild(0)) {
        return this.accountNumber = new NationalAccountNumber();
      } else if(parser.allowChild(1)) {
          return this.accountNumber2 = new NationalAccountNumber();
      }
    }
    // The first bank code is accepted over the range 0 to 2, and the second only at 3.
    if(localName.equals("BankCode")) {
      if(parser.allowChild(0, 2)) {
        return this.bankCode = new BankCode();
      } else if(parser.allowChild(3)) {
          return this.bankCode2 = new BankCode();
      }
    }
    if(localName.equals("NationalBankCode")) {
      if(parser.allowChild(0, 2)) {
        return this.bankCode = new NationalBankcode();
      } else if(parser.allowChild(3)) {
          return this.bankCode2 = new NationalBankcode();
      }
    }

    // AccountHolder uses number 4 and Amount uses 5. Both accept a lower bound of 2.
    if(localName.equals("AccountHolder") && parser.allowChild(2, 4)) {
     return this.accountHolder = new SimpleStringElement();
    } else if("Amount".equals(localName) && parser.allowChild(2, 5)) {
      return this.amount = new Amount();
    }
    return null;
  }

  @Override
  protected void setAttributes(EbicsAttributes attributes) throws SAXException {
    // The attribute value is passed directly to Currency.getInstance. A missing attribute becomes
    // "EUR".
    this.currency = Currency.getInstance(attributes.getValueWithDefault("Currency", "EUR"));
    this.description = attributes.getValue("Description");
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException {
    // On close the parser is checked against 2, the number the first bank code uses.
    parser.checkLastMandatory(2);
  }
}
