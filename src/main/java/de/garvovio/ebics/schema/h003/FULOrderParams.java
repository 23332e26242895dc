/*
 * Order parameters made of any number of named parameters followed by a file format. As in
 * FDLOrderParams, version chooses the default namespace. The FileFormat constructor sets it to
 * H003, and when parsing it comes from the first child in the parent's namespace. Parameter
 * entries are child index 0 and FileFormat is index 1.
 */
package de.garvovio.ebics.schema.h003;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.Parameter;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class FULOrderParams extends EbicsRootElement
{
    private static final long serialVersionUID = 1L;
    public static final String NAME = "FULOrderParams";
    private List<Parameter> parameters = new ArrayList<Parameter>();
    private FileFormat fileFormat;
    private ProtocolVersion version;

    /**
     * Used when parsing from XML; the version is taken from the namespace of the children.
     */
    public FULOrderParams()
    {
        version = null;
    }

    /**
     * Constructs a new instance of FULOrderParams.
     */
    public FULOrderParams(FileFormat fileFormat)
    {
        version = ProtocolVersion.H003;
        this.fileFormat = fileFormat;
    }

    public List<Parameter> getParameters()
    {
        return parameters;
    }

    /**
     * Returns the first matching parameter's value, or Parameter.Value.EMPTY when no name matches.
     */
    public Parameter.Value getParameter(String name)
    {
        for (Parameter p : parameters)
        {
            if (name.equals(p.getName().getValue()))
            {
                return p.getValue();
            }
        }
        return Parameter.Value.EMPTY;
    }

    public void setParameters(List<Parameter> parameters)
    {
        this.parameters = parameters;
    }

    public FileFormat getFileFormat()
    {
        return fileFormat;
    }

    @Override
    public String name()
    {
        return NAME;
    }

    @Override
    public void addNamespaceDecls(EbicsPrintStream ps)
    {
        // Dereferences version, so a parsed instance must have seen at least one accepted child
        // first.
        ps.addNamespaceDecl("", version.getNamespace());
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException
    {
        if (parser.isParentUri(uri))
        {
            if (version == null)
            {
                version = ProtocolVersion.fromNameSpace(uri);
            }
            // Repeated Parameter elements stay at index 0, and each new one is appended to the
            // current list.
            if ("Parameter".equals(localName) && parser.allowOrIsChild(0))
            {
                Parameter toReturn = new Parameter();
                parameters.add(toReturn);
                return toReturn;
            }
            if ("FileFormat".equals(localName) && parser.allowChild(-1, 1))
            {
                return fileFormat = new FileFormat();
            }
        }
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        parser.checkLastMandatory(1);
    }

    @Override
    protected void printValue(EbicsPrintStream ps)
    {
        ps.printOut("Parameter", parameters);
        // Calls printOut on fileFormat directly, so a file format must be set before printing.
        fileFormat.printOut("FileFormat", ps);
    }
}
