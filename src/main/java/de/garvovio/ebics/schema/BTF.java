/*
 * Holds the parts of a service description (service name, message name with variant, version and
 * format, service option, scope and container) and converts them between the schema's
 * RestrictedServiceType, a compact string and this object's fields. The compact string starts with
 * a three-character service name and the message name, then each optional part behind its own
 * prefix character in a fixed order. fromString and rstFromString parse that string through a
 * small tokenizer, and both toString forms build it. The toAlternateString variants produce the
 * same string with a global scope written out or left implicit.
 */
package de.garvovio.ebics.schema;

import de.garvovio.ebics.schema.h005.ContainerFlagType;
import de.garvovio.ebics.schema.h005.ContainerStringType;
import de.garvovio.ebics.schema.h005.MessageType;
import de.garvovio.ebics.schema.h005.NumStringType;
import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.h005.ScopeStringType;
import de.garvovio.ebics.schema.h005.ServiceNameStringType;
import de.garvovio.ebics.schema.h005.ServiceOptionStringType;
import de.garvovio.util.StringUtils;

import java.io.Serializable;

public class BTF implements Serializable {

    /**
     * The six prefixes are consecutive characters from '(' to '-', which lets the tokenizer test
     * for any of them with a single range check; a part's value cannot contain any of them without
     * being split.
     */
    private static final char VARIANT_PREFIX = '(';
    private static final char CONTAINER_PREFIX = ')';
    private static final char FORMAT_PREFIX = '*';
    private static final char OPTION_PREFIX = '+';
    private static final char VERSION_PREFIX = ',';
    private static final char SCOPE_PREFIX = '-';

    private static final long serialVersionUID = 1L;

    /**
     * Every field except serviceName and msgName is normalised by its setter so that an empty
     * string is stored as null; that keeps an empty part and an absent part equal in equals,
     * hashCode and the string forms.
     */
    private String container;

    private String scope;
    private String serviceName, serviceOption;
    private String msgName, msgFormat, msgVersion, msgVariant;

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        if (container != null && container.length() == 0) {
            container = null;
        }
        this.container = container;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceOption() {
        return serviceOption;
    }

    public void setServiceOption(String serviceOption) {
        if (serviceOption != null && serviceOption.length() == 0) {
            serviceOption = null;
        }
        this.serviceOption = serviceOption;
    }

    public String getMsgName() {
        return msgName;
    }

    public void setMsgName(String msgName) {
        this.msgName = msgName;
    }

    public String getMsgFormat() {
        return msgFormat;
    }

    public void setMsgFormat(String msgFormat) {
        if (msgFormat != null && msgFormat.length() == 0) {
            msgFormat = null;
        }
        this.msgFormat = msgFormat;
    }

    public String getMsgVariant() {
        return msgVariant;
    }

    public void setMsgVariant(String msgVariant) {
        if (msgVariant != null && msgVariant.length() == 0) {
            msgVariant = null;
        }
        this.msgVariant = msgVariant;
    }

    public String getMsgVersion() {
        return msgVersion;
    }

    public void setMsgVersion(String msgVersion) {
        if (msgVersion != null && msgVersion.length() == 0) {
            msgVersion = null;
        }
        this.msgVersion = msgVersion;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        if (scope != null && scope.length() == 0) {
            scope = null;
        }
        this.scope = scope;
    }

    /**
     * A null argument clears every field through the chained assignment. Otherwise the service and
     * message names are taken as mandatory and the optional parts are read through
     * SimpleStringElement.getValue. Only the scope passes through its setter, so here only an
     * empty scope is turned into null.
     */
    public void setService(RestrictedServiceType rst) {
        if (rst == null) {
            scope =
                    msgVariant =
                            msgVersion =
                                    msgFormat =
                                            msgName =
                                                    serviceOption =
                                                            serviceName =
                                                                    container =
                                                                            null;
        } else {
            serviceName = rst.getServiceName().getValue();
            MessageType mt = rst.getMsgName();
            msgName = mt.getValue();
            msgFormat = SimpleStringElement.getValue(mt.getFormat());
            msgVersion = SimpleStringElement.getValue(mt.getVersion());
            msgVariant = SimpleStringElement.getValue(mt.getVariant());
            setScope(SimpleStringElement.getValue(rst.getScope()));
            serviceOption = SimpleStringElement.getValue(rst.getServiceOption());
            // The container value sits one level deeper, inside the container flag's type element,
            // so it is read only when the flag is present.
            container =
                    rst.getContainer() != null ? rst.getContainer().getContainerType().getValue() : null;
        }
    }

    public RestrictedServiceType getService() {
        // No service element can be built without both names, so either one being empty returns
        // null; each optional part is attached only when non-empty, mirroring the nulls produced
        // by the setters.
        if (StringUtils.isEmpty(serviceName) || StringUtils.isEmpty(msgName)) {
            return null;
        }
        MessageType mt = new MessageType(msgName);
        RestrictedServiceType toReturn =
                new RestrictedServiceType(new ServiceNameStringType(serviceName), mt);
        if (!StringUtils.isEmpty(serviceOption)) {
            toReturn.setServiceOption(new ServiceOptionStringType(serviceOption));
        }
        if (!StringUtils.isEmpty(scope)) {
            toReturn.setScope(new ScopeStringType(scope));
        }
        if (!StringUtils.isEmpty(msgFormat)) {
            mt.setFormat(new MessageType.MessageType_L1(msgFormat));
        }
        if (!StringUtils.isEmpty(msgVersion)) {
            mt.setVersion(new NumStringType(msgVersion));
        }
        if (!StringUtils.isEmpty(msgVariant)) {
            mt.setVariant(new NumStringType(msgVariant));
        }
        if (!StringUtils.isEmpty(container)) {
            toReturn.setContainer(new ContainerFlagType(new ContainerStringType(container)));
        }
        return toReturn;
    }

    /**
     * Skips absent parts entirely, so a missing optional element adds neither its prefix nor a
     * value.
     */
    private static void append(StringBuilder sb, SimpleStringElement s, char delim) {
        if (s == null) {
            return;
        }
        sb.append(delim).append(s.getValue());
    }

    /**
     * Writes the parts in the order the parsers expect them: service name and message name with no
     * separator, then variant, version, format, option, scope and container, each behind its
     * prefix. For example, service ABC, message msg, variant 2 and option opt give ABCmsg(2+opt.
     */
    public static String toString(RestrictedServiceType rst) {
        if (rst == null) {
            return null;
        }
        StringBuilder toReturn = new StringBuilder(45);
        toReturn.append(rst.getServiceName().getValue());
        MessageType mt = rst.getMsgName();
        toReturn.append(mt.getValue());
        append(toReturn, mt.getVariant(), VARIANT_PREFIX);
        append(toReturn, mt.getVersion(), VERSION_PREFIX);
        append(toReturn, mt.getFormat(), FORMAT_PREFIX);
        append(toReturn, rst.getServiceOption(), OPTION_PREFIX);
        append(toReturn, rst.getScope(), SCOPE_PREFIX);
        if (rst.getContainer() != null) {
            append(toReturn, rst.getContainer().getContainerType(), CONTAINER_PREFIX);
        }
        return toReturn.toString();
    }

    /**
     * Produces the other spelling of the same service when its scope is global: an absent scope is
     * written out as GLB, while an explicit GLB scope is left out, because the scope is appended
     * only in the absent case. With any other scope the given btf1 string is returned unchanged,
     * and a null service also returns btf1.
     */
    public static String toAlternateString(RestrictedServiceType rst, String btf1) {
        if (rst == null) {
            return btf1;
        }
        if (rst.getScope() != null && !"GLB".equals(rst.getScope().getValue())) {
            return btf1; // BTF1 und BTF2 sind in der Benutzung identisch, wenn der scope nicht GLB ist
        }
        StringBuilder toReturn = new StringBuilder(45);
        toReturn.append(rst.getServiceName().getValue());
        MessageType mt = rst.getMsgName();
        toReturn.append(mt.getValue());
        append(toReturn, mt.getVariant(), VARIANT_PREFIX);
        append(toReturn, mt.getVersion(), VERSION_PREFIX);
        append(toReturn, mt.getFormat(), FORMAT_PREFIX);
        append(toReturn, rst.getServiceOption(), OPTION_PREFIX);
        // Reached only when the scope is absent or GLB, and only the absent case appends, so
        // ABCmsg becomes ABCmsg-GLB and ABCmsg-GLB becomes ABCmsg.
        if (rst.getScope() == null) {
            append(toReturn, "GLB", SCOPE_PREFIX);
        }
        if (rst.getContainer() != null) {
            append(toReturn, rst.getContainer().getContainerType(), CONTAINER_PREFIX);
        }
        return toReturn.toString();
    }

    /**
     * Parses the compact string into a RestrictedServiceType. The first three characters always
     * become the service name, so the input must be at least that long. The message name runs from
     * there to the first prefix character.
     */
    public static RestrictedServiceType rstFromString(String s) {
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        MiniTokenizer t = new MiniTokenizer(s);
        MessageType mt = new MessageType(t.nextString());
        RestrictedServiceType toReturn =
                new RestrictedServiceType(new ServiceNameStringType(s.substring(0, 3)), mt);
        // Each check consumes one part only if the tokenizer's last delimiter is its prefix.
        // Because the checks run in the fixed order, a part out of that order ends the parse and
        // the rest is dropped: ABCmsg+opt(2 yields option opt and no variant.
        if (t.delim == VARIANT_PREFIX) {
            mt.setVariant(new NumStringType(t.nextString()));
        }
        if (t.delim == VERSION_PREFIX) {
            mt.setVersion(new NumStringType(t.nextString()));
        }
        if (t.delim == FORMAT_PREFIX) {
            mt.setFormat(new MessageType.MessageType_L1(t.nextString()));
        }
        if (t.delim == OPTION_PREFIX) {
            toReturn.setServiceOption(new ServiceOptionStringType(t.nextString()));
        }
        if (t.delim == SCOPE_PREFIX) {
            toReturn.setScope(new ScopeStringType(t.nextString()));
        }
        if (t.delim == CONTAINER_PREFIX) {
            toReturn.setContainer(new ContainerFlagType(new ContainerStringType(t.nextString())));
        }
        return toReturn;
    }

    /**
     * Parses the same way as rstFromString but stores the strings straight into the fields,
     * bypassing the setters. A trailing prefix with nothing after it, as in ABCmsg(, therefore
     * stores an empty variant rather than null.
     */
    public static BTF fromString(String s) {
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        MiniTokenizer t = new MiniTokenizer(s);
        BTF toReturn = new BTF();
        toReturn.msgName = t.nextString();
        toReturn.serviceName = s.substring(0, 3);
        if (t.delim == VARIANT_PREFIX) {
            toReturn.msgVariant = t.nextString();
        }
        if (t.delim == VERSION_PREFIX) {
            toReturn.msgVersion = t.nextString();
        }
        if (t.delim == FORMAT_PREFIX) {
            toReturn.msgFormat = t.nextString();
        }
        if (t.delim == OPTION_PREFIX) {
            toReturn.serviceOption = t.nextString();
        }
        if (t.delim == SCOPE_PREFIX) {
            toReturn.scope = t.nextString();
        }
        if (t.delim == CONTAINER_PREFIX) {
            toReturn.container = t.nextString();
        }
        return toReturn;
    }

    /**
     * Walks the compact string from index 3, just past the service name. delim records which
     * prefix ended the token last returned, or a space once the end was reached, and the parsers
     * use it to decide which part comes next.
     */
    private static class MiniTokenizer {

        private final String s;
        private char delim;

        private int pos;

        private MiniTokenizer(String s) {
            this.s = s;
            pos = 3;
        }

        /**
         * Searches from pos + 1, so a token is at least one character long unless pos is already
         * at the end. Trace for ABCmsg(2,5+opt: the calls return msg with delim '(', then 2 with
         * ',', then 5 with '+', then opt with a space.
         */
        public String nextString() {
            for (int i = pos + 1; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c >= VARIANT_PREFIX && c <= SCOPE_PREFIX) {
                    delim = c;
                    String toReturn = s.substring(pos, i);
                    pos = i + 1;
                    return toReturn;
                }
            }
            // No further prefix, so the rest of the string is the token; the space delimiter
            // matches none of the prefix checks, which ends the parse.
            delim = ' ';
            return s.substring(pos);
        }
    }

    private static void append(StringBuilder sb, String s, char delim) {
        if (s == null) {
            return;
        }
        sb.append(delim).append(s);
    }

    /**
     * Builds the same compact string as the static toString from the fields, and returns null when
     * a name is missing, because the string always begins with both names.
     */
    @Override
    public String toString() {
        if (serviceName == null || msgName == null) {
            return null;
        }
        StringBuilder toReturn = new StringBuilder(45);
        toReturn.append(serviceName);
        toReturn.append(msgName);
        append(toReturn, msgVariant, VARIANT_PREFIX);
        append(toReturn, msgVersion, VERSION_PREFIX);
        append(toReturn, msgFormat, FORMAT_PREFIX);
        append(toReturn, serviceOption, OPTION_PREFIX);
        append(toReturn, scope, SCOPE_PREFIX);
        append(toReturn, container, CONTAINER_PREFIX);
        return toReturn.toString();
    }

    /**
     * Field-based counterpart of the static toAlternateString with the same GLB rule; a missing
     * name also falls back to btf1.
     */
    public String toAlternateString(String btf1) {
        if (serviceName == null || msgName == null) {
            return btf1;
        }
        if (scope != null && !"GLB".equals(scope)) {
            return btf1; // BTF1 und BTF2 sind in der Benutzung identisch, wenn der scope nicht GLB ist
        }
        StringBuilder toReturn = new StringBuilder(45);
        toReturn.append(serviceName);
        toReturn.append(msgName);
        append(toReturn, msgVariant, VARIANT_PREFIX);
        append(toReturn, msgVersion, VERSION_PREFIX);
        append(toReturn, msgFormat, FORMAT_PREFIX);
        append(toReturn, serviceOption, OPTION_PREFIX);
        if (scope == null) {
            append(toReturn, "GLB", SCOPE_PREFIX);
        }
        append(toReturn, container, CONTAINER_PREFIX);
        return toReturn.toString();
    }

    /**
     * Covers the same eight fields as equals, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((container == null) ? 0 : container.hashCode());
        result = prime * result + ((msgFormat == null) ? 0 : msgFormat.hashCode());
        result = prime * result + ((msgName == null) ? 0 : msgName.hashCode());
        result = prime * result + ((msgVariant == null) ? 0 : msgVariant.hashCode());
        result = prime * result + ((msgVersion == null) ? 0 : msgVersion.hashCode());
        result = prime * result + ((scope == null) ? 0 : scope.hashCode());
        result = prime * result + ((serviceName == null) ? 0 : serviceName.hashCode());
        result = prime * result + ((serviceOption == null) ? 0 : serviceOption.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BTF other = (BTF) obj;
        if (container == null) {
            if (other.container != null) {
                return false;
            }
        } else if (!container.equals(other.container)) {
            return false;
        }
        if (msgFormat == null) {
            if (other.msgFormat != null) {
                return false;
            }
        } else if (!msgFormat.equals(other.msgFormat)) {
            return false;
        }
        if (msgName == null) {
            if (other.msgName != null) {
                return false;
            }
        } else if (!msgName.equals(other.msgName)) {
            return false;
        }
        if (msgVariant == null) {
            if (other.msgVariant != null) {
                return false;
            }
        } else if (!msgVariant.equals(other.msgVariant)) {
            return false;
        }
        if (msgVersion == null) {
            if (other.msgVersion != null) {
                return false;
            }
        } else if (!msgVersion.equals(other.msgVersion)) {
            return false;
        }
        if (scope == null) {
            if (other.scope != null) {
                return false;
            }
        } else if (!scope.equals(other.scope)) {
            return false;
        }
        if (serviceName == null) {
            if (other.serviceName != null) {
                return false;
            }
        } else if (!serviceName.equals(other.serviceName)) {
            return false;
        }
        if (serviceOption == null) {
            if (other.serviceOption != null) {
                return false;
            }
        } else if (!serviceOption.equals(other.serviceOption)) {
            return false;
        }
        return true;
    }
}
