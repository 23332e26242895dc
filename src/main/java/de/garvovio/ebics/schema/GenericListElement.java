/*
 * Supplies ListElement with entries made by reflection: each parsed token gets a new instance of
 * the class given at construction, which needs an accessible no-argument constructor.
 */
package de.garvovio.ebics.schema;

/**
 * List whose entries are created from their class's no-argument constructor.
 */
public class GenericListElement<T extends SimpleStringElement> extends ListElement<T>
{
  private static final long serialVersionUID = 1L;
  
  private final Class<T> entryClass;
  
  public GenericListElement(Class<T> entryClass)
  {
    this.entryClass = entryClass;
  }
  
  @Override
  protected T createSubElement()
  {
    try
    {
      // Both reflection failures are rethrown unchecked, so createSubElement needs no throws
      // clause.
      return entryClass.newInstance();
    }
    catch (InstantiationException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
  }
}
