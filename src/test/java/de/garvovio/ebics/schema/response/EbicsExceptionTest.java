/*
 * Checks the messages built from EBICS return codes. An exception's message joins the code and its
 * text with a colon. A code whose wording differs by protocol version gives that version's text
 * through getInstanceFor. An extra message passed to the exception constructor is appended after
 * the text, in brackets.
 */
package de.garvovio.ebics.schema.response;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.ReturnCode;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class EbicsExceptionTest {

    @Test
    void messageCarriesTheTextOfTheReturnCode() {
        // The no-argument exception constructors pick their own return code, so the class alone
        // decides which code and text appear in the message.
        assertEquals("061001:Authentication signature error", new AuthenticationFailedException().getMessage());
        assertEquals("090005:No data available for download", new NoDownloadDataAvailableException().getMessage());
        // A code whose meaning changed between versions has a text per version
        assertEquals("Subscriber lacks authorisation for the order type",
                AuthenticatedReturnCode.EBICS_AUTHORISATION_ORDER_TYPE_FAILED.getText(Locale.ROOT));
        // The text is looked up on the instance for H005 that getInstanceFor returns, not on the
        // constant itself, so it is the wording for that version.
        assertEquals("Order already final",
                AuthenticatedReturnCode.EBICS_ORDERID_ALREADY_EXISTS.getInstanceFor(ProtocolVersion.H005).getText(Locale.ROOT));
        // A message given to the exception follows the text in brackets
        assertEquals("061099:Internal EBICS error (disk full)", new EbicsException(ReturnCode.EBICS_INTERNAL_ERROR, "disk full").getMessage());
    }
}
