/*
 * Wraps an optional DateRange, the only child that is parsed or printed. name returns a fixed
 * element name. equals and hashCode both depend only on dateRange, so two instances with equal or
 * both-null ranges are equal and hash the same.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;

import java.util.Objects;

import org.xml.sax.SAXException;

public class StandardOrderParams extends EbicsElement {

  private static final long serialVersionUID = 1L;

  private DateRange dateRange;

  /**
   * Verfügbar zum Parsen.
   */
  @Deprecated
  public StandardOrderParams() {
  }

  public StandardOrderParams(DateRange dateRange) {
    super();
    this.dateRange = dateRange;
  }

  public DateRange getDateRange() {
    return this.dateRange;
  }

  @Override
  public void printValue(EbicsPrintStream ps) {
    // With no range, nothing is written inside the element.
    if(this.dateRange != null) {
      this.dateRange.printOut("DateRange", ps);
    }
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
    // Any other child, or one from another namespace, yields null.
    if(parser.isParentUri(uri) && localName.equals("DateRange") && parser.allowChild(0)) {
      return this.dateRange = new DateRange();
    }
    return null;
  }

  @Override
  public String name() {
    return "StandardOrderParams";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Example: a null range gives 31 * 1 + 0 = 31. A set range gives 31 plus its hash. This stays
    // consistent with equals, which also compares only dateRange.
    result = prime * result + ((this.dateRange == null) ? 0 : this.dateRange.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    // Uses instanceof, so a subclass instance with an equal range also compares equal. A null
    // argument gives false.
    if(!(obj instanceof StandardOrderParams)) {
      return false;
    }
    StandardOrderParams other = (StandardOrderParams)obj;
    return Objects.equals(this.dateRange, other.dateRange);
  }

}
