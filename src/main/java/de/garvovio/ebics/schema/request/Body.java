/*
 * Models a request body as a choice between a TransferReceipt and an initialisation body made of a
 * PreValidation and a DataTransfer. Body holds that choice in Body_C1. When parsing, Body creates
 * an empty Body_C1 on any of the three child names, and Body_C1 then decides the branch and builds
 * the matching element. Printing passes from Body straight to Body_C1.printValue.
 */
package de.garvovio.ebics.schema.request;

import de.garvovio.ebics.schema.ChoiceElement;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SequenceElement;
import de.garvovio.ebics.schema.orders.PreValidationRequest;
import de.garvovio.ebics.schema.orders.TransferReceipt;

import org.xml.sax.SAXException;

public class Body extends EbicsElement
{
  private static final long serialVersionUID = 1L;

  public static class Body_C1 extends ChoiceElement
  {
    private static final long serialVersionUID = 1L;

    Body_C1()
    {
    }

    public Body_C1(TransferReceipt tr)
    {
      // The TransferReceipt branch is stored under its element name. The initialisation branch
      // below is stored with a null name, and its own printValue writes the PreValidation and
      // DataTransfer names.
      super("TransferReceipt", tr);
    }

    public Body_C1(InitialisationBody initialisationBody)
    {
      super(null, initialisationBody);
    }

    public InitialisationBody getInitialisationBody()
    {
      return get(InitialisationBody.class);
    }

    public TransferReceipt getTransferReceipt()
    {
      return get(TransferReceipt.class);
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri,
        String localName, String raw) throws SAXException
    {
      if (parser.isParentUri(uri)) {
        // Either child name of the sequence opens the initialisation branch, so a body that starts
        // directly with DataTransfer still lands in InitialisationBody.
        if (("DataTransfer".equals(localName) || "PreValidation".equals(localName))
            && parser.allowChild(0))
          return setElement(null, new InitialisationBody());
        if ("TransferReceipt".equals(localName) && parser.allowChild(0))
          return setElement(localName, new TransferReceipt());
      }
      return null;
    }
  }

  public static class InitialisationBody extends SequenceElement
  {
    private static final long serialVersionUID = 1L;

    private PreValidationRequest      preValidation;

    private DataTransfer              dataTransfer;

    public InitialisationBody()
    {
    }

    public InitialisationBody(PreValidationRequest preValidation,
        DataTransfer dataTransfer)
    {
      this.preValidation = preValidation;
      this.dataTransfer = dataTransfer;
    }

    public DataTransfer getDataTransfer()
    {
      return dataTransfer;
    }

    public PreValidationRequest getPreValidation()
    {
      return preValidation;
    }

    @Override
    public void printValue(EbicsPrintStream ps)
    {
      ps.printOut("PreValidation", preValidation);
      ps.printOut("DataTransfer", dataTransfer);
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri,
        String localName, String raw) throws SAXException
    {
      // The else belongs to the inner if, so on a namespace mismatch both tests are skipped and
      // null is returned.
      if (parser.isParentUri(uri))
        if ("PreValidation".equals(localName) && parser.allowChild(0))
          return preValidation = new PreValidationRequest();
        else if ("DataTransfer".equals(localName) && parser.allowChild(-1, 1))
          return dataTransfer = new DataTransfer();
      return null;
    }

  }

  private Body_C1 c1;

  public Body()
  {
  }

  public Body(TransferReceipt tr)
  {
    c1 = new Body_C1(tr);
  }

  public Body(InitialisationBody initialisationBody)
  {
    c1 = new Body_C1(initialisationBody);
  }

  public TransferReceipt getTransferReceipt()
  {
    // Both getters return null while c1 is unset, as on a body made with the no-argument
    // constructor and not yet parsed.
    return c1 != null ? c1.getTransferReceipt() : null;
  }

  public InitialisationBody getInitialisationBody()
  {
    return c1 != null ? c1.getInitialisationBody() : null;
  }

  @Override
  protected void printValue(EbicsPrintStream ps)
  {
    if (c1 != null)
      c1.printValue(ps);
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri,
      String localName, String raw) throws SAXException
  {
    // This name test matches the one in Body_C1.createChild, so every name that creates the choice
    // here is one that Body_C1 can resolve.
    if (parser.isParentUri(uri)
        && (("DataTransfer".equals(localName)
            || "PreValidation".equals(localName) || "TransferReceipt"
            .equals(localName))) && parser.allowChild(0))
      return c1 = new Body_C1();
    return null;
  }
}
