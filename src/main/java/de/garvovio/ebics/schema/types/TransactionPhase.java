/*
 * Closed set of transaction phase strings: each constant registers itself in INSTANCES, and both
 * deserialization and XML parsing accept only registered values. Parsing fills a separate instance
 * made by the public constructor; it is not swapped for the registered constant.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.io.InvalidObjectException;
import java.util.HashMap;

import org.xml.sax.SAXException;

public class TransactionPhase extends SimpleStringElement
{
  private static final long serialVersionUID = 1L;

  /**
   * Must be declared before the constants, since their constructors put into it during class
   * initialization, when a later field would still be null.
   */
  private static final HashMap<String, TransactionPhase> INSTANCES = new HashMap<String, TransactionPhase>();

  public static final TransactionPhase INITIALIZATION = new TransactionPhase("Initialisation");
  public static final TransactionPhase TRANSFER = new TransactionPhase("Transfer");
  public static final TransactionPhase RECEIPT = new TransactionPhase("Receipt");

  public TransactionPhase()
  {
  }

  private TransactionPhase(String value)
  {
    super(value);
    INSTANCES.put(value, this);
  }

  /**
   * Swaps a deserialized copy for the registered constant with the same value.
   */
  private Object readResolve() throws InvalidObjectException
  {
    TransactionPhase t = INSTANCES.get(value);
    if (t == null)
      throw new InvalidObjectException("Illegal TransactionPhase " + value);
    return t;
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException
  {
    StringParser p = (SimpleStringElement.StringParser) parser;
    value = p.getCondensed();
    if (INSTANCES.get(value) == null)
      throw new SAXException("Illegal TransactionPhase " + value);
  }
}
