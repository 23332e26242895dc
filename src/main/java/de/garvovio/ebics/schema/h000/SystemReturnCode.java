/*
 * Pairs a return code with its report text inside the H000 response. Parsing accepts ReturnCode as
 * child 0 and ReportText as child 1 in the H000 namespace, and the closing tag checks the
 * mandatory children up to index 1. printValue writes both in that order and calls methods on
 * each, so both must be set.
 */
package de.garvovio.ebics.schema.h000;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.ReportText;
import de.garvovio.ebics.schema.types.ReturnCode;

import org.xml.sax.SAXException;

public class SystemReturnCode extends EbicsElement
{
    private static final long serialVersionUID = 1L;

    private ReturnCode returnCode;

    private ReportText reportText;

    public SystemReturnCode()
    {
    }

    public SystemReturnCode(ReturnCode returnCode, ReportText reportText)
    {
        this.returnCode = returnCode;
        this.reportText = reportText;
    }

    public ReturnCode getReturnCode()
    {
        return returnCode;
    }

    public ReportText getReportText()
    {
        return reportText;
    }

    @Override
    public void printValue(EbicsPrintStream ps)
    {
        returnCode.printOut("ReturnCode", ps);
        reportText.printOut("ReportText", ps);
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException
    {
        if (EbicsHEVRequest.NS.equals(uri))
        {
            if ("ReturnCode".equals(localName) && parser.allowChild(0))
            {
                // The return code is built for H004 whatever protocol versions the response lists.
                return returnCode = new ReturnCode(ProtocolVersion.H004);
            }
            if ("ReportText".equals(localName) && parser.allowChild(1))
            {
                return reportText = new ReportText();
            }
        }
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        parser.checkLastMandatory(1);
    }
}
