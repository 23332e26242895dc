/*
 * Lists the four bank code roles and turns their names into constants, reporting an unknown name
 * as a SAXException.
 */
package de.garvovio.ebics.schema.types;

import org.xml.sax.SAXException;

public enum BankCodeRole
{
    Originator, Recipient, Correspondent, Other;

    public static BankCodeRole get(String value) throws SAXException
    {
        try
        {
            // Matching is exact and case-sensitive, so "originator" is rejected; a null value
            // makes valueOf throw NullPointerException, which is not caught.
            return BankCodeRole.valueOf(value);
        }
        catch (IllegalArgumentException iae)
        {
            throw new SAXException("Illegal value for BankCodeRole: " + value);
        }
    }

}
