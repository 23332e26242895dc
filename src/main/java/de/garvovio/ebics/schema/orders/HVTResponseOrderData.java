/*
 * Root element of a response that lists order entries after a NumOrderInfos count. The entries
 * come either from parsing, which fills orderInfos, or from an Enumeration given to the
 * constructor, which is read lazily and at most once. getOrderInfos drains the enumeration into
 * the list. printValue, if the list is still empty, streams the enumeration straight to output
 * without keeping the entries.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.IntegerElement;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.SAXException;

public class HVTResponseOrderData extends EbicsRootElement {

    private static final long serialVersionUID = 1L;
    
    private final ProtocolVersion version;
    private IntegerElement numOrderInfos;
    private final List<HVTOrderInfo> orderInfos = new ArrayList<>();
    /**
     * Transient, so it is not serialized; it is set to null once consumed.
     */
    private transient Enumeration<HVTOrderInfo> orderInfosE = null;

    @Deprecated
    public HVTResponseOrderData(ProtocolVersion protocolVersion) {
        this.version = protocolVersion;
    }

    public HVTResponseOrderData(ProtocolVersion protocolVersion, IntegerElement numOrderInfos, Enumeration<HVTOrderInfo> orderInfosE) {
        this.version = protocolVersion;
        this.numOrderInfos = numOrderInfos;
        this.orderInfosE = orderInfosE;
    }

    public IntegerElement getNumOrderInfos() {
        return numOrderInfos;
    }

    public List<HVTOrderInfo> getOrderInfos() {
        // For example, with an enumeration of three entries, the first call copies all three and
        // later calls return the same list.
        if (orderInfos.isEmpty() && orderInfosE != null) {
            while (orderInfosE.hasMoreElements()) {
                this.orderInfos.add(orderInfosE.nextElement());
            }
            orderInfosE = null;
        }
        return orderInfos;
    }

    @Override
    public void addNamespaceDecls(EbicsPrintStream ps) {
        // Binds the version's namespace as the default, which the child elements inherit.
        ps.addNamespaceDecl("", version.getNamespace());
    }

    @Override
    public String name() {
        return "HVTResponseOrderData";
    }

    @Override
    public void printValue(EbicsPrintStream ps) {
        // numOrderInfos must be set, since there is no null check.
        numOrderInfos.printOut("NumOrderInfos", ps);
        // If printValue streams the enumeration, the entries are not kept. A later getOrderInfos
        // then returns an empty list and a second print writes no OrderInfo, so call getOrderInfos
        // first when the entries are needed again.
        if (!orderInfos.isEmpty()) {
            ps.printOut("OrderInfo", orderInfos);
        } else if (orderInfosE != null) {
            while (orderInfosE.hasMoreElements()) {
                ps.printOut("OrderInfo", orderInfosE.nextElement());
            }
            orderInfosE = null;
        }
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
        if (parser.isParentUri(uri)) {
            if (localName.equals("NumOrderInfos") && parser.allowChild(0)) {
                return numOrderInfos = new IntegerElement();
            } else if (localName.equals("OrderInfo") && parser.allowOrIsChild(1)) {
                HVTOrderInfo toReturn = new HVTOrderInfo();
                orderInfos.add(toReturn);
                return toReturn;
            }
        }
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
        parser.checkLastMandatory(1);
    }

}
