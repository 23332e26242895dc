/*
 * Holds one element's attributes for SAX consumers, together with the source ranges of each name
 * and value. addAttribute appends to a list, so an attribute's index is its list position. It also
 * registers the attribute in one map under its qName string and, when uri and localName are both
 * non-null, under a QName key. String and QName keys never equal each other, so both kinds share
 * the map. clear empties both collections for reuse, and every attribute reports type CDATA.
 */
package de.garvovio.util.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class OutputSAXAttributes implements Attributes {

  /**
   * Map key for namespace lookups, equal when both uri and localName match.
   */
  private static class QName {
    private final String uri;
    private final String localName;

    public QName(String uri, String localName) {
      this.uri = uri;
      this.localName = localName;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof QName)) {
        return false;
      }
      QName other = (QName) obj;
      return other.uri.equals(this.uri) && other.localName.equals(this.localName);
    }

    @Override
    public int hashCode() {
      // Rotating the local name's hash keeps a pair from hashing the same as the pair with the two
      // strings swapped, which plain XOR would do.
      return uri.hashCode() ^ Integer.rotateLeft(localName.hashCode(), 16);
    }
  }

  private static class Attribute {
    final int index;
    final String uri;
    final String localName;
    final String qName;
    final String value;
    final SourceInterval nameLocation;
    final SourceInterval valueLocation;

    private Attribute(int index, String uri, String localName, String qName, String value, SourceInterval nameLocation, SourceInterval valueLocation) {
      this.index = index;
      this.uri = uri;
      this.localName = localName;
      this.qName = qName;
      this.value = value;
      this.nameLocation = nameLocation;
      this.valueLocation = valueLocation;
    }
  }

  private final Map<Object, Attribute> attributesMap = new HashMap<>();
  private final List<Attribute> attributes = new ArrayList<>();

  /**
   * Returns -1 when no attribute has this qName; the value lookups below return null in the same
   * case.
   */
  public int getIndex(String qName) {
    Attribute attribute = attributesMap.get(qName);
    return attribute == null ? -1 : attribute.index;
  }

  public int getIndex(String uri, String localName) {
    Attribute attribute = attributesMap.get(new QName(uri, localName));
    return attribute == null ? -1 : attribute.index;
  }

  public int getLength() {
    return attributes.size();
  }

  public String getLocalName(int index) {
    return attributes.get(index).localName;
  }

  public String getQName(int index) {
    return attributes.get(index).qName;
  }

  public String getType(int index) {
    return "CDATA";
  }

  public String getType(String qName) {
    return "CDATA";
  }

  public String getType(String uri, String localName) {
    return "CDATA";
  }

  public String getURI(int index) {
    return attributes.get(index).uri;
  }

  public String getValue(int index) {
    return attributes.get(index).value;
  }

  public SourceInterval getNameLocation(int index) {
    return attributes.get(index).nameLocation;
  }

  public SourceInterval getValueLocation(int index) {
    return attributes.get(index).valueLocation;
  }

  public String getValue(String qName) {
    Attribute attribute = attributesMap.get(qName);
    return attribute == null ? null : attribute.value;
  }

  public String getValue(String uri, String localName) {
    Attribute attribute = attributesMap.get(new QName(uri, localName));
    return attribute == null ? null : attribute.value;
  }

  void clear() {
    attributes.clear();
    attributesMap.clear();
  }

  void addAttribute(String uri, String localName, String qName, String value, SourceInterval nameLocation, SourceInterval valueLocation) {
    Attribute attribute = new Attribute(attributes.size(), uri, localName, qName, value, nameLocation, valueLocation);
    attributes.add(attribute);
    // A repeated qName replaces the map entry, so name lookups find the later attribute while
    // index lookups still see both.
    attributesMap.put(qName, attribute);
    if (uri != null && localName != null) {
      attributesMap.put(new QName(uri, localName), attribute);
    }
  }

}
