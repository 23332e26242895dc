/*
 * Holds the order-type filter of these parameters in one of two forms chosen by protocol version.
 * Up to version 4 it is an OrderTListType under an OrderTypes element; from version 5 it is a list
 * of ServiceType under ServiceFilter elements. Both forms share one Object field, so the getters
 * cast it, and printValue, hashCode and equals branch on what it holds.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.h005.ServiceType;
import de.garvovio.ebics.schema.types.OrderTListType;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.xml.sax.SAXException;

public class HVUOrderParams extends EbicsElement {

    private static final long serialVersionUID = 1L;
    // OrderTListType up to H004, list of ServiceType from H005 on
    private Object orderTypes;

    public HVUOrderParams() {
    }

    public HVUOrderParams(OrderTListType orderTypes) {
        this.orderTypes = orderTypes;
    }

    /**
     * Valid only while the field holds an OrderTListType or null; it returns null when nothing is
     * set.
     */
    public OrderTListType getOrderTypes() {
        return (OrderTListType) this.orderTypes;
    }

    @SuppressWarnings("unchecked")
    public List<ServiceType> getServiceFilters() {
        // A null field is replaced by a new empty list, so this call also fixes the object to the
        // version 5 form.
        if (orderTypes == null) {
            this.orderTypes = new ArrayList<ServiceType>();
        }
        return (List<ServiceType>) orderTypes;
    }

    @Override
    public void printValue(EbicsPrintStream ps) {
        if (orderTypes instanceof OrderTListType) {
            ((OrderTListType) orderTypes).printOut("OrderTypes", ps);
        } else if (orderTypes != null) {
            // Reached only for a list; a null field prints nothing.
            ps.printElements(null, "ServiceFilter", getServiceFilters());
        }
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
        if (!parser.isParentUri(uri)) {
            return null;
        }
        // For example, two ServiceFilter elements in a version 5 namespace produce a two-item
        // list. The same elements under version 4 return null and are not taken as children.
        int pv = ProtocolVersion.fromNameSpace(uri).getVersion();
        if (pv <= 4) {
            if (localName.equals("OrderTypes") && parser.allowChild(0)) {
                OrderTListType toReturn = new OrderTListType();
                this.orderTypes = toReturn;
                return toReturn;
            }
        } else if (localName.equals("ServiceFilter") && parser.allowOrIsChild(0)) {
            ServiceType toReturn = new ServiceType();
            getServiceFilters().add(toReturn);
            return toReturn;
        }
        return null;
    }

    @Override
    public String name() {
        return "HVUOrderParams";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((orderTypes == null) ? 0 : (orderTypes instanceof OrderTListType ? getOrderTypes().hashCode() : getServiceFilters().hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HVUOrderParams)) {
            return false;
        }
        HVUOrderParams other = (HVUOrderParams) obj;
        // Compares the held objects, so an OrderTListType never equals a list, and null equals
        // only null.
        return Objects.equals(orderTypes, other.orderTypes);
    }

}
