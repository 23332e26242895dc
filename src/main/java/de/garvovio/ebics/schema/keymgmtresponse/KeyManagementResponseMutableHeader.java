/*
 * Holds the mutable part of a key-management response header: an optional order ID, a return code
 * and a report text. The locale constructor derives the report text from the return code for
 * responses built locally. Parsing fills the fields through createChild in the order OrderID,
 * ReturnCode, ReportText, which is also the order printValue writes them in.
 */
package de.garvovio.ebics.schema.keymgmtresponse;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.ReportText;
import de.garvovio.ebics.schema.types.ReturnCode;

import java.util.Locale;

import org.xml.sax.SAXException;

public class KeyManagementResponseMutableHeader extends EbicsElement {

        private static final long serialVersionUID = 1L;
        
        private ReturnCode returnCode;
        private ReportText reportText;
        private OrderID orderID;

        public KeyManagementResponseMutableHeader() { }
        public KeyManagementResponseMutableHeader(Locale locale, ReturnCode returnCode) {
            this.returnCode = returnCode;
            this.reportText = ReportText.getReportFor(locale, returnCode);
        }

        public ReportText getReportText() {
                return reportText;
        }

        public ReturnCode getReturnCode() {
            return returnCode;
        }

        @Override
        public void printValue(EbicsPrintStream ps) {
            // orderID stays null unless parsed or set through setOrderID, and it is written
            // through the stream rather than by the element itself, unlike the two mandatory
            // fields.
            ps.printOut("OrderID", orderID);
            returnCode.printOut("ReturnCode", ps);
            reportText.printOut("ReportText", ps);
        }

        @Override
        protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
            if (parser.isParentUri(uri)) {
                // OrderID is accepted only when the element's namespace maps to protocol version 4
                // or higher, so parsing H002 and H003 documents yields no order ID.
                if (localName.equals("OrderID") && ProtocolVersion.fromNameSpace(uri).getVersion() >= 4 && parser.allowChild(0))
                    return orderID = new OrderID();
                // ReturnCode is allowed with -1 as well as its own index 1, as OrderID at index 0
                // may be absent; its protocol version comes from the namespace.
                if (localName.equals("ReturnCode") && parser.allowChild(-1, 1))
                    return returnCode = new ReturnCode(ProtocolVersion.fromNameSpace(uri));
                if (localName.equals("ReportText") && parser.allowChild(2))
                    return reportText = new ReportText();
            }
            return null;
        }

        @Override
        protected void endElement(ElementParser parser) throws SAXException {
            // Parsing fails unless ReportText at index 2 was reached.
            parser.checkLastMandatory(2);
        }
        
        public OrderID getOrderID() {
            return orderID;
        }
        
        public void setOrderID(OrderID orderID) {
            this.orderID = orderID;
        }
}
