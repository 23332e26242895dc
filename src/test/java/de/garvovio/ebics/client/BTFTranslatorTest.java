/*
 * Checks the mapping between order types or file formats and BTF services for Austrian, Swiss and
 * French banks, the colon and underscore string form of a service and its compact form, and that
 * conflicting mappings and malformed strings are refused.
 */
package de.garvovio.ebics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.ebics.schema.BTF;
import de.garvovio.ebics.schema.h003.FileFormat;
import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.request.OrderType;

import org.junit.jupiter.api.Test;

class BTFTranslatorTest {

    @Test
    void ordertypesAndServicesTranslateBothWays() {
        assertEquals("CCT", AustrianBTFTranslator.getSendOrderTypeFromBTF("SCT:AT_pain.001"));
        // Case does not matter, and the URG option picks CCU instead of CCT.
        assertEquals("CCU", AustrianBTFTranslator.getSendOrderTypeFromBTF("sct:at:urg_PAIN.001"));
        assertEquals("C53", AustrianBTFTranslator.getFetchOrderTypeFromBTF("EOP:AT_camt.053_ZIP"));
        // A send service has no fetch order type, so the lookup gives null rather than throwing.
        assertNull(AustrianBTFTranslator.getFetchOrderTypeFromBTF("SCT:AT_pain.001"));
        assertEquals("REP:AT:SDD_pain.002_ZIP", AustrianBTFTranslator.getBTFFromFetchOrderType(new OrderType("CDZ")));
        assertTrue(AustrianBTFTranslator.STANDARD_SEND_ORDER_TYPES.contains(new OrderType("RFT")));

        assertEquals("Z53", SwissBTFTranslator.getFetchOrderTypeFromBTF("EOP:CH_camt.053_ZIP"));
        assertEquals("EOP:CH_camt.053_ZIP", SwissBTFTranslator.getBTFFromFetchOrderType(new OrderType("Z53")));
        // Z53 is mapped only for fetching, so the send direction gives null.
        assertNull(SwissBTFTranslator.getBTFFromSendOrderType(new OrderType("Z53")));

        FrenchBTFTranslator french = new FrenchBTFTranslator();
        // French mappings start from file formats: the psr format becomes a PSR service with
        // variant 001, version 03 and format XML.
        RestrictedServiceType psr = french.convertFetch(new FileFormat("pain.002.001.03.psr"));
        assertEquals("PSR:FR_pain.002:001:03:XML", BTFTranslatorBase.convertToString(psr));
        assertEquals(new FileFormat("pain.002.001.03.psr"), french.convertFetch(BTFTranslatorBase.convertFrom("PSR:FR_pain.002:001:03:XML")));
        assertEquals(new FileFormat("camt.xxx.br25240.ard"), french.convertFetch(BTFTranslatorBase.convertFrom("ARD:BIL_br25240")));
        assertEquals(new FileFormat("acmt.02z.001.01.asw"), french.convertFetch(BTFTranslatorBase.convertFrom("ASW:FR_acmt.02z:001:01:XML")));
        assertEquals("VCT:FR_vcom160", french.convertSend(new FileFormat("pain.xxx.vcom160.vct")).toString());
        // a message variant without version and format
        RestrictedServiceType variantOnly = BTFTranslatorBase.convertFrom("REP:BIL:CH001IMG_camt.054:002_ZIP");
        assertEquals("002", variantOnly.getMsgName().getVariant().getValue());
        assertEquals("REP:BIL:CH001IMG_camt.054:002_ZIP", BTFTranslatorBase.convertToString(variantOnly));

        // the compact string form of a service
        RestrictedServiceType service = BTFTranslatorBase.convertFrom("SDD:AT:COR_pain.008:001:02:XML_ZIP");
        String compact = BTF.toString(service);
        // The compact form joins service and message name, puts variant and version in parentheses
        // with *format, +COR and -AT, then appends the container.
        assertEquals("SDDpain.008(001,02*XML+COR-AT)ZIP", compact);
        // The compact form parses back to an equal service, through rstFromString as well as
        // fromString.
        assertEquals(service, BTF.rstFromString(compact));
        assertEquals(compact, BTF.fromString(compact).toString());
        assertEquals(service, BTF.fromString(compact).getService());
        // With no second field before the underscore, the alternate form writes -GLB.
        assertEquals("SCTpain.001-GLB", BTF.toAlternateString(BTFTranslatorBase.convertFrom("SCT_pain.001"), "x"));
        // Null arguments leave empty fields that keep their colons up to the last field given; the
        // null container adds no underscore.
        assertEquals("SCT::URG_pain.001:::XML", BTFTranslatorBase.convert("SCT", null, "URG", "pain.001", null, null, "XML", null));
    }

    @Test
    void clashesAndMalformedStringsAreRefused() {
        AustrianBTFTranslator translator = new AustrianBTFTranslator();
        RestrictedServiceType cct = translator.convertSend(new OrderType("CCT"));
        // CCT's service is already taken, so mapping it to another order type throws instead of
        // overwriting.
        assertThrows(IllegalStateException.class, () -> translator.addSend(new OrderType("XYZ"), cct));
        assertEquals(new OrderType("CCT"), translator.convertSend(cct));
        assertNull(translator.convertSend(new OrderType("XYZ")));
        // the same mapping added again keeps both directions
        assertEquals(cct, translator.addSend(new OrderType("CCT"), BTFTranslatorBase.convertFrom("SCT:AT_pain.001")));
        assertEquals(new OrderType("CCT"), translator.convertSend(cct));
        RestrictedServiceType c53 = translator.convertFetch(new OrderType("C53"));
        translator.addFetch(new OrderType("C53"), c53);
        assertEquals(new OrderType("C53"), translator.convertFetch(c53));
        // a new service for an order type frees the old one
        RestrictedServiceType other = BTFTranslatorBase.convertFrom("EOP:AT_camt.053:001:08_ZIP");
        // The return value is the very object replaced, which then has no reverse mapping.
        assertSame(c53, translator.addFetch(new OrderType("C53"), other));
        assertNull(translator.convertFetch(c53));
        assertEquals(new OrderType("C53"), translator.convertFetch(other));

        FrenchBTFTranslator french = new FrenchBTFTranslator();
        RestrictedServiceType vct = french.convertSend(new FileFormat("pain.xxx.vcom160.vct"));
        assertThrows(IllegalStateException.class, () -> french.addSend(new FileFormat("other"), vct));

        // Each string is refused by isBTFString and makes the lookup throw
        // IllegalArgumentException, unlike a valid but unmapped string, which gives null.
        for (String malformed : new String[] { "SCT", "SCTpain.001", "SC_pain.001", "SCT:AT_pain.001:1", "SCT_pain.001_ZIPX" }) {
            assertFalse(BTFTranslatorBase.isBTFString(malformed), malformed);
            assertThrows(IllegalArgumentException.class, () -> AustrianBTFTranslator.getSendOrderTypeFromBTF(malformed), malformed);
        }
        assertThrows(IllegalArgumentException.class, () -> SwissBTFTranslator.getFetchOrderTypeFromBTF("EOP/CH/camt.053"));
    }
}
