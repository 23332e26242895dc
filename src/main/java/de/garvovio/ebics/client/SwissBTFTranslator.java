/*
 * Builds a fixed table that links three-letter order types to BTF service descriptions and offers
 * lookups in both directions. The constructor fills the table through the inherited add(), one row
 * per order type. One shared instance, created in the static initializer, backs the static
 * conversion methods and the two published order-type collections. The string methods parse or
 * format BTF text through inherited helpers and return null whenever no row matches.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.request.OrderType;

import java.util.Collection;
import java.util.Collections;

/**
 * Translates between Swiss order types and BTF service definitions.
 */
public class SwissBTFTranslator extends BTFTranslatorBase {
    
    /**
     * Read-only views over the key sets of the shared instance's fetch and send maps, so they list
     * the order types those maps hold.
     */
    public final static Collection<OrderType> STANDARD_FETCH_ORDER_TYPES;
    public final static Collection<OrderType> STANDARD_SEND_ORDER_TYPES;
    /**
     * The shared instance behind every static method.
     */
    private static final SwissBTFTranslator translator;
    
    static {
        // Assigned first, because the two collections below are views taken from its maps.
        translator = new SwissBTFTranslator();
        STANDARD_FETCH_ORDER_TYPES =
            Collections.unmodifiableCollection(translator.fetchOt2Btf.keySet());
        STANDARD_SEND_ORDER_TYPES =
            Collections.unmodifiableCollection(translator.sendOt2Btf.keySet());
    }
    
    /**
     * Each new instance builds its own copy of the same table.
     */
    public SwissBTFTranslator() {
        // Each row gives the service name, scope, option, message name and container of a BTF
        // service (null where absent), then a direction constant and the order type; the rows that
        // pass D come first.
        add("STM", "DE", null, "camt.052", "ZIP", D, "C52");
        add("EOP", "DE", null, "camt.053", "ZIP", D, "C53");
        // The service and option, not the message name alone, pick the order type: camt.054 maps
        // to C54 under DE; under CH it maps to Z54, ZS4, ZS7, ZE1/ZE2 (XISR), ZQR/ZQ2 (XQRR),
        // ZRF/ZR2 (XSCR), ZS3/ZS6 (XDDD) and ZS2 (XDCI); and it maps to ZZ4 under BIL.
        add("STM", "DE", null, "camt.054", "ZIP", D, "C54");
        // The pain.002 rows differ by scope and option: GLB/SDD gives CDZ, CGI/XCH gives XG2, CH
        // gives Z01, and BIL with CH003Z02 to CH003Z04 gives Z02 to Z04, the last of these without
        // a container.
        add("PSR", "GLB", "SDD", "pain.002", "ZIP", D, "CDZ");
        // mt940 appears three times: scope DE gives STA, CH gives ZK3, and BIL with option
        // CH001IMG and a ZIP container gives ZZ9.
        add("EOP", "DE", null, "mt940", null, D, "STA");
        add("STM", "DE", null, "mt942", null, D, "VKM");
        add("PSR", "CGI", "XCH", "pain.002", "ZIP", D, "XG2");
        add("PSR", "CH", null, "pain.002", "ZIP", D, "Z01");
        add("PSR", "BIL", "CH003Z02", "pain.002", "ZIP", D, "Z02");
        add("PSR", "BIL", "CH003Z03", "pain.002", "ZIP", D, "Z03");
        add("PSR", "BIL", "CH003Z04", "pain.002", null, D, "Z04");
        add("STM", "CH", null, "camt.052", "ZIP", D, "Z52");
        add("EOP", "CH", null, "camt.053", "ZIP", D, "Z53");
        add("REP", "CH", null, "camt.054", "ZIP", D, "Z54");
        add("PSR", "GLB", null, "mt195", null, D, "Z95");
        add("PSR", "GLB", null, "mt196", null, D, "Z96");
        add("FCX", "GLB", null, "mt300", null, D, "ZAA");
        add("FCX", "GLB", null, "mt305", null, D, "ZAB");
        add("FCX", "GLB", null, "mt330", null, D, "ZAD");
        add("FCX", "GLB", null, "mt350", null, D, "ZAE");
        add("STR", "GLB", null, "mt515", null, D, "ZAG");
        add("SSM", "GLB", null, "mt535", "ZIP", D, "ZAH");
        add("SES", "GLB", null, "mt544", null, D, "ZAI");
        add("SES", "GLB", null, "mt545", null, D, "ZAJ");
        add("SES", "GLB", null, "mt546", null, D, "ZAK");
        add("SES", "GLB", null, "mt547", null, D, "ZAL");
        add("SES", "GLB", null, "mt548", null, D, "ZAM");
        add("SEV", "GLB", null, "mt566", null, D, "ZAN");
        add("FCX", "GLB", "SDD", "mt320", null, D, "ZAU");
        add("SSM", "GLB", null, "mt536", "ZIP", D, "ZAV");
        add("SES", "GLB", null, "mt599", null, D, "ZAW");
        add("PMC", "GLB", "XCH", "mt600", null, D, "ZAX");
        add("EOP", "GLB", null, "mt950", "ZIP", D, "ZAY");
        add("INV", "BIL", "CH003ZD2", "inv.rep", null, D, "ZD2");
        add("INV", "BIL", "CH003ZD3", "reg.status", null, D, "ZD3");
        add("INV", "BIL", "CH003ZD4", "inv.status", null, D, "ZD4");
        add("INV", "BIL", "CH003ZD5", "lookup.rep", null, D, "ZD5");
        add("DAR", "CH", null, "documents", "ZIP", D, "ZDF");
        add("EOP", "CH", "XISR", "camt.054", "ZIP", D, "ZE1");
        add("STM", "CH", "XISR", "camt.054", "ZIP", D, "ZE2");
        add("INV", "CH", null, "ebill.rcvd", null, D, "ZEB");
        add("STM", "GLB", null, "mt900", null, D, "ZK1");
        add("STM", "GLB", null, "mt910", null, D, "ZK2");
        add("EOP", "CH", null, "mt940", null, D, "ZK3");
        add("STR", "GLB", null, "mt506", null, D, "ZM1");
        add("STR", "GLB", null, "mt509", null, D, "ZM2");
        add("STR", "GLB", null, "mt513", null, D, "ZM3");
        add("SES", "GLB", null, "mt516", null, D, "ZM4");
        add("SSM", "GLB", null, "mt537", "ZIP", D, "ZM5");
        add("SEV", "GLB", null, "mt564", null, D, "ZM6");
        add("SEV", "GLB", null, "mt568", null, D, "ZM7");
        add("SES", "GLB", null, "mt590", "ZIP", D, "ZM8");
        add("PMC", "GLB", null, "mt601", null, D, "ZM9");
        add("PMC", "GLB", null, "mt608", null, D, "ZMA");
        add("REP", "GLB", null, "mt941", "ZIP", D, "ZMB");
        add("REP", "GLB", null, "mt990", null, D, "ZMC");
        add("STM", "CH", "XQRR", "camt.054", "ZIP", D, "ZQ2");
        add("EOP", "CH", "XQRR", "camt.054", "ZIP", D, "ZQR");
        add("STM", "CH", "XSCR", "camt.054", "ZIP", D, "ZR2");
        add("EOP", "CH", "XSCR", "camt.054", "ZIP", D, "ZRF");
        add("REP", "CH", "XDCI", "camt.054", "ZIP", D, "ZS2");
        add("EOP", "CH", "XDDD", "camt.054", "ZIP", D, "ZS3");
        add("EOP", "CH", null, "camt.054", "ZIP", D, "ZS4");
        add("STM", "CH", "XDDD", "camt.054", "ZIP", D, "ZS6");
        add("STM", "CH", null, "camt.054", "ZIP", D, "ZS7");
        add("INV", "BIL", "CH001ZYB", "yllwb.rcvd", null, D, "ZYB");
        add("EOP", "BIL", "CH001IMG", "camt.053", "ZIP", D, "ZZ3");
        add("REP", "BIL", "CH001IMG", "camt.054", "ZIP", D, "ZZ4");
        add("EOP", "BIL", "CH001IMG", "mt940", "ZIP", D, "ZZ9");
        // From here on the rows pass U instead of D; mt506 therefore appears on both sides, as ZM1
        // with D and as XD2 and XD5 with U.
        add("SDD", "GLB", "COR", "pain.008", null, U, "CDD");
        add("RFT", "GLB", null, "mt101", null, U, "RFT");
        add("SDD", "GLB", "B2B", "pain.008", null, U, "SDD");
        add("INV", "BIL", "CH003XD2", "mt506", "ZIP", U, "XD2");
        add("INV", "BIL", "CH003XD5", "mt506", null, U, "XD5");
        add("MCT", "CH", null, "pain.001", null, U, "XE2");
        add("SDD", "CH", null, "pain.008", null, U, "XE3");
        add("SDD", "CH", "XB2B", "pain.008", null, U, "XE4");
        add("SCT", "GLB", null, "pain.001", null, U, "XET");
        add("MCT", "CGI", "XCH", "pain.001", null, U, "XG1");
        add("DDD", "CH", null, "ta875", null, U, "XL1");
        add("DDD", "CH", "XB2B", "ta875", null, U, "XL2");
        add("DDD", "CH", null, "pain.008", null, U, "XL3");
        add("DDD", "CH", "XB2B", "pain.008", null, U, "XL4");
        add("DDD", "BIL", "CH001COR", "pain.008", null, U, "XL5");
        add("DDD", "BIL", "CH001B2B", "pain.008", null, U, "XL6");
        add("MCT", "BIL", "CH000ZA1", "pain.001", null, U, "YE1");
        add("MCT", "BIL", "CH000ZA4", "pain.001", null, U, "YE4");
        add("MCT", "BIL", "CH000ZA5", "pain.001", null, U, "YE5");
        add("MCT", "BIL", "CH000ZA6", "pain.001", null, U, "YE6");
        add("RFT", "GLB", null, "mt192", null, U, "Z92");
        
    }
    
    /**
     * Gets the according send order type from a btf string.
     * @param btf a valid BTF string
     * @return the order type string, or null if there is none
     * @throws IllegalArgumentException
     */
    public static String getSendOrderTypeFromBTF(String btf) throws IllegalArgumentException {
        // Parsing is left to the inherited convertFromStringToBTF; a null service returns null
        // before any lookup in the shared table.
        RestrictedServiceType rst = convertFromStringToBTF(btf).getService();
        if (rst == null)
            return null;
        // A service with no send row gives null rather than an exception.
        OrderType ot = translator.convertSend(rst);
        return ot != null ? ot.getValue() : null;
    }
    
    /**
     * Gets the according fetch order type from a btf string.
     * @param btf a valid BTF string
     * @return the order type string, or null if there is none
     * @throws IllegalArgumentException
     */
    public static String getFetchOrderTypeFromBTF(String btf) throws IllegalArgumentException {
        // Same steps as the send variant, but the lookup is on the fetch side.
        RestrictedServiceType rst = convertFromStringToBTF(btf).getService();
        if (rst == null)
            return null;
        OrderType ot = translator.convertFetch(rst);
        return ot != null ? ot.getValue() : null;
    }

    /**
     * Gets the according BTF string from a send order type
     * @param ot the order type
     * @return the according BTF string, or null if there is none
     */
    public static String getBTFFromSendOrderType(OrderType ot) {
        // Goes the other way, from order type to service, which the inherited convertToString
        // formats back into a BTF string; the result is null when the order type has no send row.
        RestrictedServiceType rst = translator.convertSend(ot);
        return rst != null ? convertToString(rst) : null;
    }

    /**
     * Gets the according BTF string from a fetch order type
     * @param ot the order type
     * @return the according BTF string, or null if there is none
     */
    public static String getBTFFromFetchOrderType(OrderType ot) {
        // Fetch-side counterpart; for example, the Z53 order type gives the string form of its
        // row's service (EOP, CH, camt.053, ZIP).
        RestrictedServiceType rst = translator.convertFetch(ot);
        return rst != null ? convertToString(rst) : null;
    }
    
}
