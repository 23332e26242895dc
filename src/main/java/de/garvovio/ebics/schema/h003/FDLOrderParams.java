/*
 * Order parameters made of an optional date range, any number of named parameters and a file
 * format. The version field decides the default namespace that addNamespaceDecls writes. The
 * FileFormat constructor fixes it to H003. The no-argument constructor leaves it null until,
 * during parsing, the first child in the parent's namespace supplies it. Children are accepted in
 * the order DateRange, Parameter entries, FileFormat, with indices 0 to 2, and equality ignores
 * the version.
 */
package de.garvovio.ebics.schema.h003;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.orders.DateRange;
import de.garvovio.ebics.schema.types.Parameter;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.xml.sax.SAXException;

public class FDLOrderParams extends EbicsRootElement
{
    private static final long serialVersionUID = 1L;
    public static final String NAME = "FDLOrderParams";

    private DateRange dateRange;

    private List<Parameter> parameters = new ArrayList<Parameter>();

    private FileFormat fileFormat;

    /**
     * Must be set before addNamespaceDecls runs, because that method dereferences it.
     */
    private ProtocolVersion version;

    /**
     * Used when parsing from XML; the version is taken from the namespace of the children.
     */
    public FDLOrderParams()
    {
        version = null;
    }

    /**
     * Constructs a new instance of FDLOrderParams with the given file format.
     *
     * @param fileFormat the file format
     */
    public FDLOrderParams(FileFormat fileFormat)
    {
        version = ProtocolVersion.H003;
        this.fileFormat = fileFormat;
    }

    public DateRange getDateRange()
    {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange)
    {
        this.dateRange = dateRange;
    }

    public List<Parameter> getParameters()
    {
        return parameters;
    }

    /**
     * Returns the value of the first parameter with that name, so a later duplicate is never
     * reached. No match gives Parameter.Value.EMPTY rather than null.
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

    /**
     * Keeps the given list itself, and later parsing appends Parameter entries to whichever list
     * is current.
     */
    public void setParameters(List<Parameter> parameters)
    {
        this.parameters = parameters;
    }

    public FileFormat getFileFormat()
    {
        return fileFormat;
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException
    {
        if (parser.isParentUri(uri))
        {
            if (version == null)
            {
                // Only the first accepted child sets the version. Later children do not change it.
                version = ProtocolVersion.fromNameSpace(uri);
            }
            if ("DateRange".equals(localName) && parser.allowChild(0))
            {
                return dateRange = new DateRange();
            }
            // Parameter can repeat, so the check also accepts staying at index 1. Each new entry
            // is appended to the list before its content is parsed.
            if ("Parameter".equals(localName) && parser.allowOrIsChild(-1, 1))
            {
                Parameter toReturn = new Parameter();
                parameters.add(toReturn);
                return toReturn;
            }
            if ("FileFormat".equals(localName) && parser.allowChild(-1, 2))
            {
                return fileFormat = new FileFormat();
            }
        }
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        parser.checkLastMandatory(2);
    }

    @Override
    protected void printValue(EbicsPrintStream ps)
    {
        ps.printOut("DateRange", dateRange);
        ps.printOut("Parameter", parameters);
        // printOut is called directly on fileFormat, so printing needs a file format, unlike the
        // other two children.
        fileFormat.printOut("FileFormat", ps);
    }

    @Override
    public String name()
    {
        return NAME;
    }

    @Override
    protected void addNamespaceDecls(EbicsPrintStream ps)
    {
        ps.addNamespaceDecl("", version.getNamespace());
    }

    @Override
    public int hashCode()
    {
        // Uses the same three fields as equals and leaves out version, so a parsed copy and a
        // built one with the same content compare and hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dateRange == null) ? 0 : dateRange.hashCode());
        result = prime * result + ((fileFormat == null) ? 0 : fileFormat.hashCode());
        result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof FDLOrderParams))
        {
            return false;
        }
        FDLOrderParams other = (FDLOrderParams) obj;
        return Objects.equals(dateRange, other.dateRange) &&
                Objects.equals(fileFormat, other.fileFormat) &&
                Objects.equals(parameters, other.parameters);
    }
}
