/*
 * Root element of the H000 host-version response: a SystemReturnCode followed by VersionNumber
 * entries. Each entry pairs a numeric version with an H-prefixed ProtocolVersion attribute.
 * Parsing fills in the return code and appends version numbers to the list in document order, and
 * printValue writes them back in the same order. The query methods scan that list to find whether
 * a protocol version is offered and which one is the highest.
 */
package de.garvovio.ebics.schema.h000;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;

/**
 * The response of an EbicsHEVRequest.
 */
public class EbicsHEVResponse extends EbicsRootElement
{
    private static final long serialVersionUID = 1L;

    private SystemReturnCode systemReturnCode;

    /**
     * The no-argument constructor creates this list empty for parsing. The other constructor
     * stores the caller's list as it is, so later changes to that list show through.
     */
    private final List<VersionNumber> versionNumbers;

    public EbicsHEVResponse()
    {
        versionNumbers = new ArrayList<EbicsHEVResponse.VersionNumber>();
    }

    public EbicsHEVResponse(SystemReturnCode systemReturnCode, List<VersionNumber> versionNumbers)
    {
        this.systemReturnCode = systemReturnCode;
        this.versionNumbers = versionNumbers;
    }

    @Override
    public void addNamespaceDecls(EbicsPrintStream ps)
    {
        ps.addNamespaceDecl("", EbicsHEVRequest.NS);
    }

    @Override
    public String name()
    {
        return "ebicsHEVResponse";
    }

    public SystemReturnCode getSystemReturnCode()
    {
        return systemReturnCode;
    }

    /**
     * Returns all version numbers contained in the response.
     *
     * @return all version numbers
     */
    public List<VersionNumber> getVersionNumbers()
    {
        return versionNumbers;
    }

    public boolean canH003()
    {
        return can(ProtocolVersion.H003);
    }

    public boolean canH004()
    {
        return can(ProtocolVersion.H004);
    }

    public boolean canH005()
    {
        return can(ProtocolVersion.H005);
    }

    public boolean can(ProtocolVersion pv)
    {
        // Compares the exact string, for example 'H004', with each entry's attribute. An empty
        // list gives false.
        String pvs = pv.getValue();
        for (VersionNumber vn : versionNumbers)
        {
            if (vn.getProtocolVersion().equals(pvs))
            {
                return true;
            }
        }
        return false;
    }

    public de.garvovio.ebics.schema.types.ProtocolVersion getMaxVersion()
    {
        // Starting from H002 makes that the result when the list is empty or holds nothing higher.
        // The comparison is plain string order, which ranks versions correctly while they are 'H'
        // plus three digits, as parsed attributes are checked to be. For example, H003, H005, H004
        // gives H005.
        String toReturn = "H002";
        for (VersionNumber vn : versionNumbers)
        {
            if (vn.getProtocolVersion().compareTo(toReturn) > 0)
            {
                toReturn = vn.getProtocolVersion();
            }
        }
        return de.garvovio.ebics.schema.types.ProtocolVersion.getInstance(toReturn);
    }

    @Override
    public void printValue(EbicsPrintStream ps)
    {
        systemReturnCode.printOut("SystemReturnCode", ps);
        ps.printOut("VersionNumber", versionNumbers);
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException
    {
        if (EbicsHEVRequest.NS.equals(uri))
        {
            if (localName.equals("SystemReturnCode") && parser.allowChild(0))
            {
                return systemReturnCode = new SystemReturnCode();
            }
            // The first test lets further VersionNumber elements follow one another once the
            // parser already stands at child index 1. Each one is appended to the list before its
            // content is parsed.
            if (localName.equals("VersionNumber") && (parser.getCurrentChild() == 1 || parser.allowChild(1)))
            {
                VersionNumber vn = new VersionNumber();
                versionNumbers.add(vn);
                return vn;
            }
        }
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        parser.checkLastMandatory(0);
    }

    public static class VersionNumber extends SimpleStringElement
    {
        private static final long serialVersionUID = 1L;

        /**
         * Two digits, a dot and two digits, for example '02.50'. It is checked against the
         * condensed text.
         */
        private static final Pattern VERSION_NUMBER_PATTERN = Pattern.compile("[0-9]{2}[.][0-9]{2}");

        private static final Pattern PROTOCOL_VERSION_PATTERN = Pattern.compile("H\\d{3}");

        private String protocolVersion;

        VersionNumber()
        {
        }

        public VersionNumber(String version, String protocolVersion)
        {
            super(version);
            this.protocolVersion = protocolVersion;
        }

        public String getProtocolVersion()
        {
            return protocolVersion;
        }

        @Override
        public void addAttributes(EbicsPrintStream ps)
        {
            ps.addAttribute("ProtocolVersion", protocolVersion);
        }

        @Override
        protected void endElement(ElementParser parser) throws SAXException
        {
            value = ((Parser) parser).getCondensed();
            parser.checkPattern(value, VERSION_NUMBER_PATTERN);
        }

        @Override
        protected void setAttributes(EbicsAttributes attributes) throws SAXException
        {
            // A missing attribute is left to getMandatoryValue. A value that is present must be
            // 'H' followed by exactly three digits, for example 'H005', or parsing stops with a
            // SAXException.
            protocolVersion = attributes.getMandatoryValue("ProtocolVersion");
            if (!PROTOCOL_VERSION_PATTERN.matcher(protocolVersion).matches())
            {
                throw new SAXException("Illegal protocol version: " + protocolVersion);
            }
        }
    }
}
