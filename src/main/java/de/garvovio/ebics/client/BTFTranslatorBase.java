/*
 * Keeps bidirectional tables between EBICS order types and BTF service descriptors, separately for
 * uploads (send) and downloads (fetch), and converts descriptors to and from their colon and
 * underscore text form. Subclasses fill the tables through add, which builds a
 * RestrictedServiceType and routes it by direction to addSend or addFetch. Those methods keep each
 * pair of maps mirrored, so lookups in both directions agree. The static helpers parse text
 * against the shared BTF pattern and render descriptors or loose fields back to text, writing
 * empty slots so that each optional field keeps its position.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.BTF;
import de.garvovio.ebics.schema.h005.ContainerFlagType;
import de.garvovio.ebics.schema.h005.ContainerStringType;
import de.garvovio.ebics.schema.h005.MessageType;
import de.garvovio.ebics.schema.h005.NumStringType;
import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.h005.ScopeStringType;
import de.garvovio.ebics.schema.h005.ServiceNameStringType;
import de.garvovio.ebics.schema.h005.ServiceOptionStringType;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.util.StringUtils;
import de.garvovio.validation.RegularExpressions;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public abstract class BTFTranslatorBase {

    /**
     * In each direction the OrderType-to-descriptor map and the descriptor-to-OrderType map are
     * kept as inverses by the add and remove methods; writing to them directly would break that
     * pairing.
     */
    protected final Map<OrderType, RestrictedServiceType> sendOt2Btf = new HashMap<>();

    protected final Map<RestrictedServiceType, OrderType> sendBtf2Ot = new HashMap<>();

    protected final Map<OrderType, RestrictedServiceType> fetchOt2Btf = new HashMap<>();

    protected final Map<RestrictedServiceType, OrderType> fetchBtf2Ot = new HashMap<>();

    protected static final String SERVICE_PARTS_SEPERATOR = "_";

    protected static final String OPTIONAL_FIELDS_SEPERATOR = ":";

    /**
     * add tests only for 'U', so D or any other character files an entry under fetch.
     */
    protected static char D = 'D';

    protected static char U = 'U';

    public RestrictedServiceType convertFetch(OrderType ot) {
        return fetchOt2Btf.get(ot);
    }

    public OrderType convertFetch(RestrictedServiceType service) {
        return fetchBtf2Ot.get(service);
    }

    public RestrictedServiceType convertSend(OrderType ot) {
        return sendOt2Btf.get(ot);
    }

    public OrderType convertSend(RestrictedServiceType service) {
        return sendBtf2Ot.get(service);
    }

    /**
     * Binds ot to rst for downloads and returns the descriptor ot had before, or null. If rst
     * already belongs to another order type, the old owner is written back and
     * IllegalStateException is thrown, leaving both maps unchanged. Example: with C53 bound to X,
     * addFetch(C54, X) throws, while addFetch(C53, Y) returns X and removes X from the reverse
     * map.
     */
    public RestrictedServiceType addFetch(OrderType ot, RestrictedServiceType rst) {
        // The return value of put serves as the conflict check, which is why the conflicting entry
        // must be restored before the exception is thrown.
        OrderType removed = fetchBtf2Ot.put(rst, ot);
        if (removed != null && !removed.equals(ot)) {
            fetchBtf2Ot.put(rst, removed);
            throw new IllegalStateException("Mapping already exists to order type " + removed);
        }
        RestrictedServiceType replaced = fetchOt2Btf.put(ot, rst);
        // When the same rst is re-added for ot, replaced equals rst and the reverse entry just
        // written stays.
        if (replaced != null && !replaced.equals(rst))
            fetchBtf2Ot.remove(replaced);
        return replaced;
    }

    /**
     * Removes ot and its descriptor from both maps and returns that descriptor, or null when ot
     * was not mapped.
     */
    public RestrictedServiceType removeFetch(OrderType ot) {
        RestrictedServiceType removed = fetchOt2Btf.remove(ot);
        if (removed != null)
            fetchBtf2Ot.remove(removed);
        return removed;
    }

    /**
     * Has the same contract as addFetch, applied to the upload maps.
     */
    public RestrictedServiceType addSend(OrderType ot, RestrictedServiceType rst) {
        OrderType removed = sendBtf2Ot.put(rst, ot);
        if (removed != null && !removed.equals(ot)) {
            sendBtf2Ot.put(rst, removed);
            throw new IllegalStateException("Mapping already exists to order type " + removed);
        }
        RestrictedServiceType replaced = sendOt2Btf.put(ot, rst);
        if (replaced != null && !replaced.equals(rst))
            sendBtf2Ot.remove(replaced);
        return replaced;
    }

    public RestrictedServiceType removeSend(OrderType ot) {
        RestrictedServiceType removed = sendOt2Btf.remove(ot);
        if (removed != null)
            sendBtf2Ot.remove(removed);
        return removed;
    }

    /**
     * Builds a descriptor from one table row. A null scope, option or container is left unset, so
     * that field is absent both in lookups and in convertToString output. Exceptions from addSend
     * and addFetch propagate to the caller.
     */
    protected void add(String serviceName, String serviceScope, String serviceOption, String message,
            String containerType, char uploadDownload, String orderType) {
        RestrictedServiceType rst = new RestrictedServiceType(new ServiceNameStringType(serviceName),
                new MessageType(message));
        if (serviceScope != null)
            rst.setScope(new ScopeStringType(serviceScope));
        if (serviceOption != null)
            rst.setServiceOption(new ServiceOptionStringType(serviceOption));
        if (containerType != null) {
            rst.setContainer(new ContainerFlagType(new ContainerStringType(containerType)));
        }

        OrderType ot = new OrderType(orderType);
        if (uploadDownload == 'U') {
            addSend(ot, rst);
        } else {
            addFetch(ot, rst);
        }
    }

    /**
     * Also sets the message variant and version, each only when it is non-null. No message format
     * is set.
     */
    protected void add(String serviceName, String serviceScope, String serviceOption, String message, String variant,
            String version, String containerType, char uploadDownload, String orderType) {
        MessageType msgType = new MessageType(message);
        if (variant != null) {
            msgType.setVariant(new NumStringType(variant));
        }
        if (version != null) {
            msgType.setVersion(new NumStringType(version));
        }
        RestrictedServiceType rst = new RestrictedServiceType(new ServiceNameStringType(serviceName), msgType);
        if (serviceScope != null)
            rst.setScope(new ScopeStringType(serviceScope));
        if (serviceOption != null)
            rst.setServiceOption(new ServiceOptionStringType(serviceOption));
        if (containerType != null) {
            rst.setContainer(new ContainerFlagType(new ContainerStringType(containerType)));
        }

        OrderType ot = new OrderType(orderType);
        if (uploadDownload == 'U') {
            addSend(ot, rst);
        } else {
            addFetch(ot, rst);
        }
    }

    /**
     * Returns false for null instead of failing. Any other input is tested against the shared BTF
     * service pattern.
     */
    public static boolean isBTFString(String in){
        if(in == null){
            return false;
        }
        return RegularExpressions.BTF_SERVICE_PATTERN.matches(in);
    }

    /**
     * Parses by named groups. The service name, scope, option, format and container are
     * upper-cased and the message name is lower-cased, while variant and version are kept as
     * written. Optional groups that are empty or absent stay unset. Input that does not match
     * raises IllegalArgumentException quoting that input.
     */
    public static RestrictedServiceType convertFrom(String btfString) throws IllegalArgumentException {
        final Matcher m = RegularExpressions.BTF_SERVICE_PATTERN.getPattern().matcher(btfString);
        if (m.matches()) {
            final RestrictedServiceType service = new RestrictedServiceType(new ServiceNameStringType(m.group("serviceName").toUpperCase()),
                    new MessageType(m.group("msgName").toLowerCase()));
            if (!StringUtils.isEmpty(m.group("scope"))) {
                service.setScope(new ScopeStringType(m.group("scope").toUpperCase()));
            }
            if (!StringUtils.isEmpty(m.group("option"))) {
                service.setServiceOption(new ServiceOptionStringType(m.group("option").toUpperCase()));
            }
            if (!StringUtils.isEmpty(m.group("variant"))) {
                // Variant, version and format belong to the message type, not to the service.
                service.getMsgName().setVariant(new NumStringType(m.group("variant")));
            }
            if (!StringUtils.isEmpty(m.group("version"))) {
                service.getMsgName().setVersion(new NumStringType(m.group("version")));
            }
            if (!StringUtils.isEmpty(m.group("format"))) {
                service.getMsgName().setFormat(new MessageType.MessageType_L1(m.group("format").toUpperCase()));
            }
            if (!StringUtils.isEmpty(m.group("container"))) {
                service.setContainer(new ContainerFlagType(new ContainerStringType(m.group("container").toUpperCase())));
            }
            return service;
        } else {
            throw new IllegalArgumentException("The given input \"" + btfString + "\" does not match " +
                    "the BL-Syntax for formatting to BTF.");
        }
    }

    public static BTF convertFromStringToBTF(String btfString) {
        final BTF btf = new BTF();
        btf.setService(convertFrom(btfString));
        return btf;
    }

    /**
     * Renders loose fields as
     * name[:scope[:option]]_message[:variant[:version[:format]]][_container], treating null and
     * empty alike. Empty colons keep the slots of any skipped fields. Example: ("SCT", null,
     * "URG", "pain.001", null, "03", null, "ZIP") gives "SCT::URG_pain.001::03_ZIP".
     */
    public static String convert(String serviceName, String scope, String serviceOption, String message, String variant,
                                 String version, String format, String container) {
        StringBuilder btf = new StringBuilder(serviceName);
        if (scope != null && !scope.isEmpty()) {
            btf.append(OPTIONAL_FIELDS_SEPERATOR).append(scope);
        }
        if (serviceOption != null && !serviceOption.isEmpty()) {
            // This extra colon stands for the missing scope, so the option stays in the third
            // slot.
            if (scope == null || scope.isEmpty()) {
                btf.append(OPTIONAL_FIELDS_SEPERATOR);
            }
            btf.append(OPTIONAL_FIELDS_SEPERATOR).append(serviceOption);
        }
        btf.append(SERVICE_PARTS_SEPERATOR);
        btf.append(message);
        if (variant != null && !variant.isEmpty()) {
            btf.append(OPTIONAL_FIELDS_SEPERATOR).append(variant);
        }
        if (version != null && !version.isEmpty()) {
            if (variant == null || variant.isEmpty()) {
                btf.append(OPTIONAL_FIELDS_SEPERATOR);
            }
            btf.append(OPTIONAL_FIELDS_SEPERATOR).append(version);
        }
        if (format != null && !format.isEmpty()) {
            // When the format is given without a version, one placeholder colon is written, plus
            // another if the variant is also missing. For example, message "pain.001" with only
            // format "XML" becomes "pain.001:::XML".
            if (version == null || version.isEmpty()) {
                btf.append(OPTIONAL_FIELDS_SEPERATOR);
                if (variant == null || variant.isEmpty()) {
                    btf.append(OPTIONAL_FIELDS_SEPERATOR);
                }
            }
            btf.append(OPTIONAL_FIELDS_SEPERATOR).append(format);
        }
        if (container != null && !container.isEmpty()) {
            btf.append(SERVICE_PARTS_SEPERATOR).append(container);
        }

        // The self-check runs only when the JVM has assertions enabled; otherwise the string is
        // returned unchecked.
        assert isBTFString(btf.toString());
        return btf.toString();
    }

    /**
     * Uses the same layout as convert but reads from a descriptor. A field counts as absent only
     * when its wrapper or its value is null, so an empty value is still written. For example,
     * C53's descriptor yields "EOP:AT_camt.053_ZIP".
     */
    public static String convertToString(RestrictedServiceType r) {
        StringBuilder btf = new StringBuilder(r.getServiceName().getValue());
        ScopeStringType scope = r.getScope();
        ServiceOptionStringType serviceOption = r.getServiceOption();
        MessageType msg = r.getMsgName();
        NumStringType variant = msg.getVariant();
        NumStringType version = msg.getVersion();
        MessageType.MessageType_L1 format = msg.getFormat();

        if (scope != null && scope.getValue() != null) {
            btf.append(OPTIONAL_FIELDS_SEPERATOR).append(scope.getValue());
        }
        if (serviceOption != null && serviceOption.getValue() != null) {
            if (scope == null || scope.getValue() == null) {
                btf.append(OPTIONAL_FIELDS_SEPERATOR);
            }
            btf.append(OPTIONAL_FIELDS_SEPERATOR).append(serviceOption.getValue());
        }
        btf.append(SERVICE_PARTS_SEPERATOR);
        btf.append(msg.getValue());
        if (variant != null && variant.getValue() != null) {
            btf.append(OPTIONAL_FIELDS_SEPERATOR).append(variant.getValue());
        }
        if (version != null && version.getValue() != null) {
            if (variant == null || variant.getValue() == null) {
                btf.append(OPTIONAL_FIELDS_SEPERATOR);
            }
            btf.append(OPTIONAL_FIELDS_SEPERATOR).append(version.getValue());
        }
        if (format != null && format.getValue() != null) {
            if (version == null || version.getValue() == null) {
                btf.append(OPTIONAL_FIELDS_SEPERATOR);
                if (variant == null || variant.getValue() == null) {
                    btf.append(OPTIONAL_FIELDS_SEPERATOR);
                }
            }
            btf.append(OPTIONAL_FIELDS_SEPERATOR).append(format.getValue());
        }
        // The container part is written only when the flag, its type and that type's value are all
        // non-null.
        if (r.getContainer() != null && r.getContainer().getContainerType() != null
                && r.getContainer().getContainerType().getValue() != null) {
            btf.append(SERVICE_PARTS_SEPERATOR).append(r.getContainer().getContainerType().getValue());
        }

        assert isBTFString(btf.toString());
        return btf.toString();
    }    
}
