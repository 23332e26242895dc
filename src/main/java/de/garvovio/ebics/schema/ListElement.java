package de.garvovio.ebics.schema;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * An xs:list of simple values, written as the entries' values separated by one space.
 */
public abstract class ListElement<T extends SimpleStringElement> extends EbicsElement
{
  private static final long serialVersionUID = 1L;
  
  private final List<T> list;
  
  protected ListElement()
  {
    this.list = new ArrayList<T>();
  }
  
  /**
   * The given list is kept as the backing list, so entries parsed later are added to it.
   */
  protected ListElement(List<T> list)
  {
    this.list = list;
  }
  
  /**
   * Gives a new, empty entry for each token that is parsed.
   */
  protected abstract T createSubElement();
  
  public List<T> getList()
  {
    return list;
  }
  
  @Override
  protected void printValue(EbicsPrintStream ps)
  {
    for (int i = 0; i < list.size(); i++)
    {
      if (i > 0)
        ps.print(' ');
      list.get(i).printValue(ps);
    }
  }
  
  @Override
  public ElementParser createParser()
  {
    return new Parser(this);
  }
  
  @Override
  public int hashCode()
  {
    return list.hashCode();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ListElement))
      return false;
    // Only the entries count, so two lists with equal entries are equal whatever else the elements
    // hold.
    return list.equals(((ListElement<?>) obj).list);
  }
  
  /**
   * Splits the condensed text on spaces and hands each token to a new entry's own parser, so the
   * entry's checks apply to every token; the entries are added to the element's list.
   */
  private static class Parser extends SimpleStringElement.Parser
  {
    private final ListElement<?> element;
    
    Parser(ListElement<?> element)
    {
      this.element = element;
    }
    
    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException
    {
      element.setAttributes(attributes);
    }
    
    @Override
    protected EbicsElement endElement() throws SAXException
    {
      String s = getCondensed();
      // An empty string split on a space would give one empty token, so empty text yields no
      // entries at all.
      if (s.length() > 0)
      {
        for (String token : s.split(" "))
          element.parseEntry(token, locator);
      }
      element.endElement(this);
      return element;
    }
  }
  
  private void parseEntry(String token, Locator locator) throws SAXException
  {
    // A token that fails its entry's checks throws before it is added, so the list never holds a
    // rejected entry.
    T entry = createSubElement();
    ElementParser parser = entry.createParser();
    // Each entry parser gets the list's locator, so an error in a token points at the list
    // element.
    parser.setLocator(locator);
    char[] v = token.toCharArray();
    parser.characters(v, 0, v.length);
    parser.endElement();
    list.add(entry);
  }
}
