/*
 * Base for elements that may form a whole document: subclasses declare their namespaces in
 * addNamespaceDecls, which EbicsPrintStream.printOut calls before printing, and toString renders
 * the full document decoded as UTF-8.
 */
package de.garvovio.ebics.schema;

import java.io.UnsupportedEncodingException;

public abstract class EbicsRootElement extends EbicsElement
{
  private static final long serialVersionUID = 1L;
  
  @Deprecated
  protected EbicsRootElement()
  {
  }
  
  protected abstract void addNamespaceDecls(EbicsPrintStream ps);
  
  @Override
  public String toString()
  {
    try
    {
      return new String(EbicsPrintStream.toByteArray(this), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e);
    }
  }
}
