/*
 * Prefix and URI pair of a namespace declaration; compareTo orders pairs by prefix only and
 * ignores the URI.
 */
package de.garvovio.ebics.schema;

public class NamespaceDecl implements Comparable<NamespaceDecl>
{
  public final String prefix;
  public final String uri;
  
  public NamespaceDecl(String prefix, String uri)
  {
    this.prefix = prefix;
    this.uri = uri;
  }
  
  @Override
  public int compareTo(NamespaceDecl c)
  {
    return prefix.compareTo(c.prefix);
  }
}
