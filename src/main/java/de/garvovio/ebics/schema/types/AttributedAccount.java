/*
 * Extends the HVZ account details with a Role attribute, an optional Description attribute and an
 * optional AccountHolder child. Parsing hands every other child to the HVZ account info, and
 * printing writes the inherited content before AccountHolder.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.orders.HVZOrderDetails;

import org.xml.sax.SAXException;

/**
 * Account of an order with its Role (Originator, Recipient, Charges or Other) and an optional
 * Description: account numbers and bank codes as in HVZ, then an optional AccountHolder.
 */
public class AttributedAccount extends HVZOrderDetails.AccountInfo
{
    private static final long serialVersionUID = 1L;
    private String role;
    private String description;
    private SimpleStringElement accountHolder;

    @SuppressWarnings("deprecation")
    public AttributedAccount()
    {
    }

    public String getRole()
    {
        return role;
    }

    public String getDescription()
    {
        return description;
    }

    public SimpleStringElement getAccountHolder()
    {
        return accountHolder;
    }

    @Override
    protected void addAttributes(EbicsPrintStream ps)
    {
        ps.addAttribute("Role", role);
        ps.addAttribute("Description", description);
    }

    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException
    {
        // Role is read with getMandatoryValue and Description with getValue, so only Role is
        // required; Description stays null when absent.
        role = attributes.getMandatoryValue("Role");
        description = attributes.getValue("Description");
    }

    @Override
    public void printValue(EbicsPrintStream ps)
    {
        super.printValue(ps);
        // AccountHolder is written last, after the account numbers and bank codes printed by
        // super.
        ps.printOut("AccountHolder", accountHolder);
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException
    {
        // Only an AccountHolder in the parent's namespace is taken here; everything else falls
        // through to the HVZ AccountInfo parsing.
        if (parser.isParentUri(uri) && "AccountHolder".equals(localName) && parser.allowChild(0, 4))
            return accountHolder = new SimpleStringElement();
        return super.createChild(parser, uri, localName, qName);
    }

    /**
     * Replaces the inherited endElement rather than extending it, so only the check below runs
     * when the account closes.
     */
    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        // Only the first account number is mandatory.
        parser.checkLastMandatory(0);
    }
}
