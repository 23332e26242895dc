/*
 * Closed set of transfer directions, Download and Upload, whose constants register themselves in
 * INSTANCES; parsed text is checked against that map unless BE_TOLERANT is set.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.io.InvalidObjectException;
import java.util.HashMap;

import org.xml.sax.SAXException;

public class TransferType extends SimpleStringElement
{
  private static final long serialVersionUID = 1L;

  /**
   * Declared before the constants because their constructors register into it during class
   * initialization.
   */
  private static final HashMap<String, TransferType> INSTANCES = new HashMap<String, TransferType>();

  /**
   * Global, mutable switch: when true, endElement accepts any string, but readResolve still
   * rejects unregistered values on deserialization.
   */
  public static boolean BE_TOLERANT = false;
  
  public static final TransferType DOWNLOAD = new TransferType("Download");
  public static final TransferType UPLOAD = new TransferType("Upload");

  public TransferType()
  {
  }

  private TransferType(String value)
  {
    super(value);
    INSTANCES.put(value, this);
  }

  private Object readResolve() throws InvalidObjectException
  {
    TransferType t = INSTANCES.get(value);
    if (t == null)
      throw new InvalidObjectException("Illegal TransferType " + value);
    return t;
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException
  {
    StringParser p = (SimpleStringElement.StringParser) parser;
    value = p.getCondensed();
    if (!BE_TOLERANT)
    {
      TransferType t = INSTANCES.get(value); 
      if (t == null)
        throw new SAXException("Illegal TransferType " + value);
    }
  }
}
