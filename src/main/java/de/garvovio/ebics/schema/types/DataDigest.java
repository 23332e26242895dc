/*
 * Holds a Base64 data digest tagged with a SignatureVersion, whose handling depends on the
 * protocol version taken from the namespace. At protocol version 2 the attribute is ignored on
 * reading and A004 is used, and it is not written under the H002 namespace. Later versions write
 * it, and from version 5 on reading requires it.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;

import org.xml.sax.SAXException;

public class DataDigest extends Base64Element
{
    private static final long serialVersionUID = 1L;
    private SignatureVersion signatureVersion;
    
    /**
     * @deprecated use the DataDigest(byte[] value,  SignatureVersion signatureVersion) instead
     */
    @Deprecated
    public DataDigest()
    {
    }
       
    public DataDigest(byte[] value, SignatureVersion signatureVersion)
    {
        super(value);
        this.signatureVersion = signatureVersion;
    }
    
    public SignatureVersion getSignatureVersion()
    {
        return signatureVersion;
    }
    
    @Override
    public void addAttributes(EbicsPrintStream ps)
    {
        // Under the H002 default namespace the attribute is left out; everywhere else the third
        // argument is false exactly when the version is A004.
        if (!ps.getNamespaceURI("").equals(ProtocolVersion.H002.getNamespace()))
        {
            ps.addAttribute("SignatureVersion", signatureVersion.getValue(), !signatureVersion.equals(SignatureVersion.A004));
        }
    }

    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException
    {
        ProtocolVersion pv = ProtocolVersion.fromNameSpace(attributes.getParentUri()); // may be null
        // When the parent namespace maps to no known protocol, version 4 is assumed, so the
        // attribute is optional with A004 as its default.
        int version = 4;
        if (pv != null)
        {
            version = pv.getVersion();
        }
        if (version == 2)
        {
            signatureVersion = SignatureVersion.A004;
        }
        else
        {
            String s;
            // For versions 3 and 4 a missing attribute falls back to A004; from version 5 on it is
            // mandatory.
            if (version < 5)
            {
                s = attributes.getValueWithDefault("SignatureVersion", "A004");
            }
            else
            {
                s = attributes.getMandatoryValue("SignatureVersion");
            }
            signatureVersion = new SignatureVersion(s);
        }
    }
}
