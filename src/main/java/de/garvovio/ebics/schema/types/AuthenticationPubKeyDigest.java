/*
 * Holds a Base64-encoded public key digest together with its hash Algorithm and an
 * AuthenticationVersion, both written as attributes and both required when parsed.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;

import org.xml.sax.SAXException;

public class AuthenticationPubKeyDigest extends Base64Element
{
    private static final long serialVersionUID = 1L;
    private String algorithm;
    private AuthenticationVersion version;

    public AuthenticationPubKeyDigest()
    {
    }

    public AuthenticationPubKeyDigest(byte[] digest, String algorithm, AuthenticationVersion version)
    {
        super(digest);
        this.algorithm = algorithm;
        this.version = version;
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public AuthenticationVersion getVersion()
    {
        return version;
    }

    @Override
    public void addAttributes(EbicsPrintStream ps)
    {
        ps.addAttribute("Algorithm", algorithm);
        // version must be set by the three-argument constructor or by parsing before this runs;
        // otherwise getValue is called on null.
        ps.addAttribute("Version", version.getValue());
    }

    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException
    {
        algorithm = attributes.getMandatoryValue("Algorithm");
        // The Version text goes through the checking constructor, so a value such as X2 instead of
        // X002 fails with SAXException.
        version = new AuthenticationVersion(attributes.getMandatoryValue("Version"));
    }
}
