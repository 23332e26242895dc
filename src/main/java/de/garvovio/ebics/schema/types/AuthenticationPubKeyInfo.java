/*
 * Extends the public key info element with one AuthenticationVersion child. The child is printed
 * after the inherited content and is recognised during parsing only after the parent has declined
 * the element. endElement then requires the child to be present.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;

public class AuthenticationPubKeyInfo extends PubKeyInfo
{
    private static final long serialVersionUID = 1L;
    private AuthenticationVersion authenticationVersion;
    
    public AuthenticationPubKeyInfo() { }

    public AuthenticationPubKeyInfo(AuthenticationVersion authenticationVersion)
    {
        this.authenticationVersion = authenticationVersion;
    }
    
    public AuthenticationVersion getAuthenticationVersion()
    {
        return authenticationVersion;
    }

    @Override
    public void printValue(EbicsPrintStream ps)
    {
        super.printValue(ps);
        // authenticationVersion must not be null here; the no-argument constructor leaves it null
        // until parsing fills it in.
        authenticationVersion.printOut("AuthenticationVersion", ps);
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException
    {
        // The superclass gets the first chance at each child; a non-null result means the element
        // belonged to PubKeyInfo.
        EbicsElement e = super.createChild(parser, uri, localName, qName);
        if (e != null) return e;
        if (parser.isParentUri(uri))
        {
            if (localName.equals("AuthenticationVersion") && parser.allowChild(0, 2))
            {
                // The new element is stored in the field and also returned, so the parser fills
                // the same object that printValue prints later.
                return authenticationVersion = new AuthenticationVersion();
            }
        }
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        parser.checkLastMandatory(2);
    }

}
