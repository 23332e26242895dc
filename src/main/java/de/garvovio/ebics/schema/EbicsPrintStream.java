/*
 * Turns EBICS element trees into SAX events for a ContentHandler. The handler either writes to an
 * OutputStream or is supplied by the caller. An element is opened with openElement and collects
 * attributes through addAttribute. It becomes a SAX startElement only at closeTag, and
 * closeElement ends it by popping a stack of open element states. Pretty mode emits newlines and
 * spaces as ordinary character events. Namespace prefixes live in two maps, prefix to URI and URI
 * to prefix. SAXExceptions are carried out of the print methods in an unchecked wrapper, and the
 * printOut entry points turn them back into IOException.
 */
package de.garvovio.ebics.schema;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class EbicsPrintStream
{
  private final static int INDENT_AMOUNT = 2;
  
  /**
   * Spaces printed before the next tag line; it grows by INDENT_AMOUNT for each open element.
   */
  int indent = 0;
  /**
   * True once a newline has been emitted since the last element was opened. openElement checks it
   * to avoid printing a second newline, and closeElement checks it to decide whether the end tag
   * needs indenting.
   */
  boolean printlnSeen;
  /**
   * Element whose start tag is still pending; while it is non-null, attributes may be added, and
   * closeTag resets it to null.
   */
  private State currentElement;
  /**
   * Attributes gathered for the pending start tag; they are cleared after each startElement call.
   */
  private final Attributes2Impl attributes = new Attributes2Impl();
  private final ContentHandler contentHandler;
  private final Map<String, String> namespaces = new HashMap<String, String>();
  private final Map<String, String> prefixes = new HashMap<String, String>();
  private final ArrayList<State> stack = new ArrayList<State>(10);
  /**
   * While true, print appends to attributeBuffer instead of sending characters, so an element's
   * printed value can be captured as an attribute string.
   */
  private boolean writeToBuffer = false;
  private final StringBuilder attributeBuffer = new StringBuilder();
  /**
   * Next generated prefix. The backquote, the character just before 'a', stands for the empty
   * default prefix, so successive increments yield "", "a", "b" for nested new namespaces.
   */
  private char nextPrefix = '`';
  
  private boolean pretty = true;
  
  public EbicsPrintStream(OutputStream os) throws IOException
  {
    this(new OutputContentHandler(os));
  }
  
  public EbicsPrintStream(ContentHandler contentHandler)
  {
    this.contentHandler = contentHandler;
  }
  
  public boolean isPretty()
  {
    return pretty;
  }
  
  public void setPretty(boolean pretty)
  {
    this.pretty = pretty;
  }
  
  /**
   * Emits a text-only element; closeTag runs before print so the text follows the finished start
   * tag.
   */
  public void printStringElement(String element, String value)
  {
    openElement(element);
    closeTag();
    print(value);
    closeElement();
  }
  
  /**
   * A parent's pending start tag is flushed first, because SAX needs startElement before any child
   * event. A newline is added unless one was just printed, and then the new state is pushed and
   * indented.
   */
  private void openElement(String uri, String localName, String prefix, String qName)
  {
    if (currentElement != null)
      closeTag();
    if (!printlnSeen)
      println();
    currentElement = new State(uri, localName, prefix, qName);
    stack.add(currentElement);
    printlnSeen = false;
    printIndent();
    indent += INDENT_AMOUNT;
  }
  
  public void openElement(String element)
  {
    // "ds:Signature" splits into prefix "ds" and local name "Signature", and the URI comes from
    // the namespaces map, which throws if the prefix is unknown. An unprefixed "Data" inside
    // ds:Signature inherits that element's URI and prefix and becomes "ds:Data". At top level it
    // falls back to the default namespace. Because the check is i > 0, a leading colon is not read
    // as a prefix.
    int i = element.indexOf(':');
    if (i > 0)
    {
      String prefix = element.substring(0, i);
      openElement(getNamespaceURI(prefix), element.substring(i + 1), prefix, element);
    }
    else if (stack.size() > 0)
    {
      State lastElement = stack.get(stack.size() - 1);
      openElement(lastElement.uri, element, lastElement.prefix, lastElement.prefix.length() > 0 ? lastElement.prefix + ':' + element : element);
    }
    else
    {
      openElement(getNamespaceURI(""), element, "", element);
    }
  }
  
  public void addAttribute(String qName, String value)
  {
    addAttribute(qName, value, true);
  }
  
  /**
   * The element's value is printed into attributeBuffer by toggling writeToBuffer, and the
   * captured text becomes the attribute value. The buffer is then emptied so the next capture
   * starts fresh. A null element adds nothing.
   */
  public void addAttribute(String qName, EbicsElement element)
  {
    if (element == null)
      return;
    writeToBuffer = true;
    element.printValue(this);
    writeToBuffer = false;
    addAttribute(qName, attributeBuffer.toString(), true);
    attributeBuffer.setLength(0);
  }
  
  /**
   * With no element, the default value is added but flagged as not specified.
   */
  public void addAttribute(String qName, EbicsElement element, String defaultValue)
  {
    if (element != null)
      addAttribute(qName, element);
    else
      addAttribute(qName, defaultValue, false);
  }
  
  /**
   * Only valid while a start tag is pending; a null value is skipped silently. Unprefixed names
   * get an empty namespace URI, while prefixed names are resolved through getNamespaceURI.
   */
  public void addAttribute(String qName, String value, boolean specified)
  {
    if (currentElement == null)
      throw new IllegalStateException("Element tag already closed");
    if (value == null)
      return;
    String localName;
    String namespaceURI;
    int i = qName.indexOf(':');
    if (i > 0)
    {
      localName = qName.substring(i + 1);
      namespaceURI = getNamespaceURI(qName.substring(0, i));
    }
    else
    {
      namespaceURI = "";
      localName = qName;
    }
    attributes.addAttribute(namespaceURI, localName, qName, "CDATA", value);
    if (!specified)
      attributes.setSpecified(attributes.getIndex(namespaceURI, localName), false);
  }
  
  /**
   * Does nothing when no start tag is pending, so callers may invoke it more than once.
   */
  public void closeTag()
  {
    if (currentElement != null)
    {
      try
      {
        contentHandler.startElement(currentElement.uri, currentElement.localName, currentElement.qName, attributes);
        attributes.clear();
        currentElement = null;
      }
      catch (SAXException se)
      {
        throw new SAXRuntimeException(se);
      }
    }
  }
  
  /**
   * The indent is reduced first so the end tag lines up with its start tag. If content was printed
   * and a newline followed it, the end tag is indented; if the start tag is still pending, it is
   * flushed now, giving an empty element. Example: root opens (0→2), child opens (2→4), child
   * closes (4→2) and a newline follows, root closes (2→0) with no newline after it.
   */
  public void closeElement()
  {
    indent -= INDENT_AMOUNT;
    if (currentElement == null)
    {
      if (printlnSeen)
        printIndent();
    }
    else
    {
      closeTag();
    }
    // Each closeElement must match an earlier openElement; otherwise removing from the empty stack
    // throws.
    State lastElement = stack.remove(stack.size() - 1);
    try
    {
      contentHandler.endElement(lastElement.uri, lastElement.localName, lastElement.qName);
    }
    catch (SAXException se)
    {
      throw new SAXRuntimeException(se);
    }
    if (indent > 0)
      println();
  }
  
  public void printIndent()
  {
    if (pretty)
      for (int i = indent; --i >= 0; )
        print(' ');
  }
  
  public void println()
  {
    if (pretty)
      print('\n');
    printlnSeen = true;
  }
  
  /**
   * One-element array reused by print(char) so that no array is allocated per character.
   */
  private final char[] ONE_CHAR = new char[1];
  
  public void print(char c)
  {
    ONE_CHAR[0] = c;
    print(ONE_CHAR);
  }
  
  public void print(String s)
  {
    print(s.toCharArray());
  }
  
  /**
   * During attribute capture the text goes to the buffer; otherwise it becomes a characters event.
   */
  public void print(char[] characters)
  {
    if (writeToBuffer)
    {
      attributeBuffer.append(characters);
    }
    else
    {
      try
      {
        contentHandler.characters(characters, 0, characters.length);
      }
      catch (SAXException se)
      {
        throw new SAXRuntimeException(se);
      }
    }
  }
  
  /**
   * Root elements declare their own namespaces. Any other element gets a default-namespace
   * declaration taken from namespace() or, when that is null, from a field named URI on its class,
   * read by reflection. Reflection failures are rethrown as RuntimeException.
   */
  public void printOutPossibleRoot(EbicsElement rootElement) throws IOException
  {
    try
    {
      if (rootElement instanceof EbicsRootElement)
      {
        printOut((EbicsRootElement) rootElement);
      }
      else
      {
        String namespace = rootElement.namespace();
        if (namespace == null)
        {
          Field uri = rootElement.getClass().getDeclaredField("URI");
          namespace = (String) uri.get(rootElement.getClass());
        }
        contentHandler.startDocument();
        addNamespaceDecl("", namespace);
        rootElement.printOut(rootElement.name(), this);
        contentHandler.endDocument();
      }
    }
    catch (SAXRuntimeException sre)
    {
      // t is the wrapped SAXException. If its cause is an IOException, for example from the
      // writing handler, that IOException is rethrown as is; otherwise t is wrapped in a new
      // IOException.
      Throwable t = sre.getCause();
      if (t.getCause() instanceof IOException)
        throw (IOException) t.getCause();
      IOException toThrow = new IOException("Unexpected SAXException");
      toThrow.initCause(t);
      throw toThrow;
    }
    catch (SAXException se)
    {
      IOException toThrow = new IOException("Unexpected SAXException");
      toThrow.initCause(se);
      throw toThrow;
    }
    catch (NoSuchFieldException nsf)
    {
      throw new RuntimeException(nsf);
    }
    catch (IllegalArgumentException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public void printOut(EbicsRootElement rootElement) throws IOException
  {
    try
    {
      contentHandler.startDocument();
      rootElement.addNamespaceDecls(this);
      rootElement.printOut(rootElement.name(), this);
      contentHandler.endDocument();
    }
    catch (SAXRuntimeException sre)
    {
      Throwable t = sre.getCause();
      if (t.getCause() instanceof IOException)
        throw (IOException) t.getCause();
      IOException toThrow = new IOException("Unexpected SAXException");
      toThrow.initCause(t);
      throw toThrow;
    }
    catch (SAXException se)
    {
      // A SAXException thrown directly by startDocument or endDocument may have no cause, hence
      // the null check.
      Throwable t = se.getCause();
      if (t != null && t.getCause() instanceof IOException)
        throw (IOException) t.getCause();
      IOException toThrow = new IOException("Unexpected SAXException");
      toThrow.initCause(se);
      throw toThrow;
    }
  }
  
  /**
   * If the URI has no prefix yet, a fresh one is allocated ("" first, then "a", "b"). It is
   * announced with startPrefixMapping and recorded for this element only. Afterwards the mapping
   * is ended, any URI it shadowed gets the prefix back, and nextPrefix is stepped back so siblings
   * reuse the same letter. A null uri hands printing to the element itself.
   */
  public void printElement(String uri, String localName, EbicsElement element)
  {
    if (element == null)
      return;
    if (uri == null)
    {
      element.printOut(localName, this);
      return;
    }
    
    String newPrefix = null;
    String qName = localName;
    String prefix = prefixes.get(uri);
    String oldUri = null;
    if (prefix == null)
    {
      // Need to add new Mapping
      if (nextPrefix == '`')
        newPrefix = "";
      else
        newPrefix = Character.toString(nextPrefix);
      nextPrefix++;
      prefix = newPrefix;
      
      try
      {
        contentHandler.startPrefixMapping(prefix, uri);
      }
      catch (SAXException se)
      {
        throw new SAXRuntimeException(se);
      }
      
      // put returns the URI previously bound to this prefix, which must be restored after the
      // element.
      oldUri = namespaces.put(prefix, uri);
      // The shadowed URI no longer stands under this prefix inside the element.
      if (oldUri != null)
        prefixes.remove(oldUri, prefix);
      prefixes.put(uri, prefix);
    }
    if (prefix.length() != 0)
      qName = prefix + ':' + localName;
    openElement(uri, localName, prefix, qName);
    element.addAttributes(this);
    closeTag();
    element.printValue(this);
    closeElement();
    if (newPrefix != null)
    {
      try
      {
        contentHandler.endPrefixMapping(prefix);
      }
      catch (SAXException se)
      {
        throw new SAXRuntimeException(se);
      }
      
      if (oldUri != null)
      {
        namespaces.put(newPrefix, oldUri);
        // The restored URI gets this prefix back only if no other prefix currently maps it.
        prefixes.putIfAbsent(oldUri, newPrefix);
      }
      else
        namespaces.remove(newPrefix);
      
      prefixes.remove(uri);
      nextPrefix--;
    }
  }
  
  /**
   * A null elementName prints only each element's value, without wrapper tags; otherwise each
   * element is printed under that name. Unlike printOut(String, List), a null list is not
   * tolerated.
   */
  public void printElements(String uri, String elementName, List<? extends EbicsElement> elements)
  {
    if (elementName == null)
    {
      for (EbicsElement element : elements)
      {
        element.printValue(this);
      }
    }
    else
    {
      for (EbicsElement element : elements)
      {
        element.printOut(elementName, this);
      }
    }
  }
  
  public void printOut(String elementName, EbicsElement element)
  {
    if (element != null)
      element.printOut(elementName, this);
  }
  
  public void printValue(EbicsElement element)
  {
    if (element != null)
      element.printValue(this);
  }
  
  public void printOut(String elementName, List<? extends EbicsElement> ebicsElements)
  {
    if (ebicsElements == null)
      return;
    for (EbicsElement element : ebicsElements)
    {
      element.printOut(elementName, this);
    }
  }
  
  /**
   * Sends the prefix mapping to the handler and records it in both maps, so that later prefixed
   * names resolve to this URI.
   */
  public void addNamespaceDecl(String prefix, String uri)
  {
    try
    {
      contentHandler.startPrefixMapping(prefix, uri);
    }
    catch (SAXException se)
    {
      throw new SAXRuntimeException(se);
    }
    namespaces.put(prefix, uri);
    prefixes.put(uri, prefix);
  }
  
  /**
   * Prints the element under the given name in a standalone document without adding any namespace
   * declarations. An IOException from creating the handler is rethrown unchecked.
   */
  public static byte[] toByteArray(String elementName, EbicsElement element)
  {
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      EbicsPrintStream eps = new EbicsPrintStream(bos);
      eps.contentHandler.startDocument();
      element.printOut(elementName, eps);
      eps.contentHandler.endDocument();
      return bos.toByteArray();
    }
    catch (IOException ioe)
    {
      throw new RuntimeException(ioe);
    }
    catch (SAXException se)
    {
      throw new RuntimeException("Unexpected SAXException", se);
    }
  }
  
  /**
   * Goes through printOutPossibleRoot, so the output includes namespace declarations.
   */
  public static byte[] toByteArray(EbicsElement element)
  {
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      EbicsPrintStream eps = new EbicsPrintStream(bos);
      eps.printOutPossibleRoot(element);
      return bos.toByteArray();
    }
    catch (IOException ioe)
    {
      throw new RuntimeException(ioe);
    }
  }
  /**
   * Name parts of an open element. They are kept on the stack so closeElement can emit the
   * matching endElement and unprefixed children can inherit uri and prefix.
   */
  private static class State
  {
    final String qName;
    final String prefix;
    final String uri;
    final String localName;
    
    public State(String uri, String localName, String prefix, String qName)
    {
      this.qName = qName;
      this.prefix = prefix;
      this.uri = uri;
      this.localName = localName;
    }
  }
  
  /**
   * An unknown empty prefix means no namespace and yields ""; an unknown non-empty prefix throws
   * IllegalArgumentException.
   */
  public String getNamespaceURI(String prefix)
  {
    String toReturn = namespaces.get(prefix);
    if (toReturn == null)
    {
      if (prefix.length() == 0)
        return "";
      else
        throw new IllegalArgumentException("Unknown namespace prefix=" + prefix);
    }
    return toReturn;
  }
  
  /**
   * Unchecked carrier that lets a SAXException pass through print methods that cannot declare it.
   */
  private static class SAXRuntimeException extends RuntimeException
  {
    private static final long serialVersionUID = 1L;
    
    SAXRuntimeException(Throwable t)
    {
      super(t);
    }
  }
}
