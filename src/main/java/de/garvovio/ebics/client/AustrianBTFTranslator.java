/*
 * Maps Austrian BTF service descriptors to EBICS order types and back, with one table for uploads
 * and one for downloads. The constructor fills the inherited maps through add, and one shared
 * instance backs the static lookup methods and the two exported key collections. The string
 * lookups parse their input with convertFromStringToBTF, so malformed text raises
 * IllegalArgumentException, while a well-formed but unmapped service yields null.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.request.OrderType;

import java.util.Collection;
import java.util.Collections;

public class AustrianBTFTranslator extends BTFTranslatorBase {

    /**
     * All order types which can be requested to fetch files from the bank
     */
    public static final Collection<OrderType> STANDARD_FETCH_ORDER_TYPES;

    /**
     * All order types which can be requested to send files to the bank
     */
    public static final Collection<OrderType> STANDARD_SEND_ORDER_TYPES;

    /**
     * The shared instance must exist before the static block reads its maps; static initializers
     * run in textual order, so this declaration has to stay above that block.
     */
    private static final AustrianBTFTranslator translator = new AustrianBTFTranslator();

    static {
        // Collections.unmodifiableCollection gives a read-only view of the key set rather than a
        // copy.
        STANDARD_FETCH_ORDER_TYPES = Collections.unmodifiableCollection(translator.fetchOt2Btf.keySet());

        STANDARD_SEND_ORDER_TYPES = Collections.unmodifiableCollection(translator.sendOt2Btf.keySet());
    }

    /**
     * Entries marked U go to the send maps and D to the fetch maps. A duplicate descriptor within
     * one direction would make addSend or addFetch throw IllegalStateException here, which would
     * abort class initialization.
     */
    public AustrianBTFTranslator() {
        add("SCT", "AT", null, "pain.001", null, U, "CCT");
        // The scope and option render as "SCT:AT:URG_pain.001" for CCU, while the line above gives
        // "SCT:AT_pain.001" for CCT.
        add("SCT", "AT", "URG", "pain.001", null, U, "CCU");
        add("SCI", "AT", null, "pain.001", null, U, "CIP");
        add("SDD", "AT", "COR", "pain.008", null, U, "CDD");
        add("SDD", "AT", "B2B", "pain.008", null, U, "CDB");
        add("XCT", "AT", null, "pain.001", null, U, "AXZ");
        add("RFT", "AT", null, "mt101", null, U, "RFT");

        add("EOP", "AT", null, "mt940", null, D, "STA");
        add("STM", "AT", null, "mt942", null, D, "VKM");
        // With a container the BTF text for C53 becomes "EOP:AT_camt.053_ZIP".
        add("EOP", "AT", null, "camt.053", "ZIP", D, "C53");
        add("STM", "AT", null, "camt.054", "ZIP", D, "C54");
        add("STM", "AT", null, "camt.052", "ZIP", D, "C52");
        add("EOP", "AT", null, "pdf", "ZIP", D, "BKA");
        add("REP", "BIL", null, "camt.086", "ZIP", D, "C86");
        add("REP", "AT", "SCT", "pain.002", "ZIP", D, "CRZ");
        add("REP", "AT", "SDD", "pain.002", "ZIP", D, "CDZ");
        add("OTH", "BIL", "DKI", "misc.", null, D, "DKI");
    }

    /**
     * convertFrom upper-cases the service name and scope and lower-cases the message name, so
     * differently cased text that the pattern accepts resolves to the same descriptor built in the
     * constructor. Null is returned when no upload mapping exists.
     */
    public static String getSendOrderTypeFromBTF(String btfString) throws IllegalArgumentException {
        RestrictedServiceType rst = convertFromStringToBTF(btfString).getService();
        if (rst != null) {
            OrderType ot = translator.convertSend(rst);
            if (ot != null)
                return ot.getValue();
        }
        return null;
    }

    public static String getFetchOrderTypeFromBTF(String btfString) throws IllegalArgumentException {
        RestrictedServiceType rst = convertFromStringToBTF(btfString).getService();

        if (rst != null) {
            OrderType ot = translator.convertFetch(rst);
            if (ot != null)
                return ot.getValue();
        }
        return null;
    }

    /**
     * Works in the reverse direction, from order type to rendered BTF text, and returns null when
     * the order type has no upload entry.
     */
    public static String getBTFFromSendOrderType(OrderType ot) {
        RestrictedServiceType rst = translator.convertSend(ot);
        if (rst != null)
            return convertToString(rst);
        return null;
    }

    public static String getBTFFromFetchOrderType(OrderType ot) {
        RestrictedServiceType rst = translator.convertFetch(ot);
        if (rst != null)
            return convertToString(rst);
        return null;
    }
}
