/*
 * Extends the HVD order parameters with a mandatory OrderFlags element and any number of Parameter
 * elements after the inherited children. Parsing and printing defer to the superclass first, so
 * the inherited fields come before the two added ones. equals and hashCode also build on the
 * superclass result.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.types.Parameter;
import de.garvovio.ebics.schema.types.PartnerID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.xml.sax.SAXException;

/**
 * HVDOrderParams +OrderFlags +Parameter*
 */
public class HVTOrderParams extends HVDOrderParams {

    private static final long serialVersionUID = 1L;

    private HVTOrderFlags orderFlags;
    private List<Parameter> parameters;

    @Deprecated
    public HVTOrderParams() {
        // The parser appends Parameter entries to this list, so the deprecated parsing constructor
        // needs a growable list.
        this.parameters = new ArrayList<>();
    }

    public HVTOrderParams(PartnerID partnerID, OrderType orderType, OrderID orderID, HVTOrderFlags orderFlags) {
        super(partnerID, orderType, orderID);
        this.orderFlags = orderFlags;
        // Collections.emptyList is immutable, so Parameter values must be supplied through
        // setParameters.
        this.parameters = Collections.emptyList();
    }

    public HVTOrderParams(PartnerID partnerID, RestrictedServiceType service, OrderID orderID, HVTOrderFlags orderFlags) {
        super(partnerID, service, orderID);
        this.orderFlags = orderFlags;
        this.parameters = Collections.emptyList();
    }

    public HVTOrderFlags getOrderFlags() {
        return orderFlags;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
    }

    @Override
    public void printValue(EbicsPrintStream ps) {
        super.printValue(ps);
        // orderFlags is used without a null check here, so it must be set before printing.
        orderFlags.printOut("OrderFlags", ps);
        ps.printOut("Parameter", parameters);
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
        // The superclass gets the first chance at each child. OrderFlags and Parameter are
        // considered only when it returns null.
        EbicsElement toReturn = super.createChild(parser, uri, localName, qName);
        if (toReturn != null) {
            return toReturn;
        }
    
        if (parser.isParentUri(uri)) {
            if (localName.equals("OrderFlags") && parser.allowChild(4)) {
                return orderFlags = new HVTOrderFlags();
            } else if (localName.equals("Parameter") && parser.allowOrIsChild(5)) {
                Parameter p = new Parameter();
                parameters.add(p);
                return p;
            }
        }
        
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
        // Index 4 is the OrderFlags slot in createChild and is passed to the parser's closing
        // check.
        parser.checkLastMandatory(4);
    }

    @Override
    public String name() {
        return "HVTOrderParams";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((orderFlags == null) ? 0 : orderFlags.hashCode());
        result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The superclass comparison runs before the type check. The repeated super.equals below
        // gives the same result.
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof HVTOrderParams)) {
            return false;
        }
        HVTOrderParams other = (HVTOrderParams) obj;
        return super.equals(obj) && Objects.equals(orderFlags, other.orderFlags) && Objects.equals(parameters, other.parameters);
    }

}
