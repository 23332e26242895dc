/*
 * Models one order entry of a response's order data, read from XML and written back through the
 * EbicsElement parse and print hooks. One slot holds either an OrderFormat or a MessageType. The
 * protocol version taken from the namespace decides which of them is parsed or printed:
 * OrderFormat before version 5 and MsgName from version 5 on. createChild builds each child as its
 * element starts, storing single children in fields and appending repeated AccountInfo and
 * Description entries to their lists. printValue writes the children back in that same order, and
 * the nested MyAmount and MyDescription classes carry the attributes of the Amount and Description
 * elements.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.h005.MessageType;
import de.garvovio.ebics.schema.types.AmountValue;
import de.garvovio.ebics.schema.types.AttributedAccount;
import de.garvovio.ebics.schema.types.OrderFormat;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.XMLDate;
import de.garvovio.util.Currency;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * ResponseOrderData - OrderInfo
 */
public class HVTOrderInfo extends EbicsElement {

    private static final long serialVersionUID = 1L;
    
    /**
     * Holds an OrderFormat or a MessageType. Each typed getter returns null when the other kind is
     * stored, and each setter replaces whichever one was there.
     */
    private EbicsElement orderFormat;
    private final List<AttributedAccount> accountInfos = new ArrayList<>(2);
    private XMLDate executionDate;
    private MyAmount amount;
    private final List<MyDescription> descriptions = new ArrayList<>();

    /**
     * Used by the parser, which then fills amount and the other fields as child elements arrive.
     */
    @Deprecated
    public HVTOrderInfo() {
    }

    public HVTOrderInfo(MyAmount amount) {
        this.amount = amount;
    }

    public OrderFormat getOrderFormat() {
        return orderFormat instanceof OrderFormat ? (OrderFormat) orderFormat : null;
    }

    public void setOrderFormat(OrderFormat orderFormat) {
        this.orderFormat = orderFormat;
    }

    public MessageType getMsgName() {
        return orderFormat instanceof MessageType ? (MessageType) orderFormat : null;
    }

    public void setMsgName(MessageType msgName) {
        this.orderFormat = msgName;
    }

    public XMLDate getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(XMLDate executionDate) {
        this.executionDate = executionDate;
    }

    public List<MyDescription> getDescriptions() {
        return descriptions;
    }

    public List<AttributedAccount> getAccountInfos() {
        return accountInfos;
    }

    public MyAmount getAmount() {
        return amount;
    }

    @Override
    public void printValue(EbicsPrintStream ps) {
        // The version comes from the default namespace bound on the stream. A MessageType stored
        // while printing into a version 4 namespace, or an OrderFormat under version 5, is left
        // out without notice.
        int pv = ProtocolVersion.fromNameSpace(ps.getNamespaceURI("")).getVersion();
        if (pv < 5) {
            if (orderFormat instanceof OrderFormat) {
                orderFormat.printOut("OrderFormat", ps);
            }
        } else if (orderFormat instanceof MessageType) {
            orderFormat.printOut("MsgName", ps);
        }
        // The remaining children follow the fixed order AccountInfo, ExecutionDate, Amount,
        // Description that createChild also accepts.
        ps.printOut("AccountInfo", accountInfos);
        ps.printOut("ExecutionDate", executionDate);
        ps.printOut("Amount", amount);
        ps.printOut("Description", descriptions);
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException {
        if (!parser.isParentUri(uri)) {
            return null;
        }
        // Unlike printValue, the version here comes from the element's own namespace URI.
        int pv = ProtocolVersion.fromNameSpace(uri).getVersion();
        if (pv <= 4 ? "OrderFormat".equals(localName) && parser.allowChild(0) : "MsgName".equals(localName) && parser.allowChild(0)) {
            // The new object is stored in the shared slot and also returned so the parser can fill
            // it. For example, a version 5 MsgName yields a MessageType, for which getOrderFormat
            // then reports null.
            return orderFormat = pv <= 4 ? new OrderFormat() : new MessageType();
        } else if ("AccountInfo".equals(localName) && (parser.allowChild(-1, 1) || parser.allowChild(2) || parser.allowChild(3))) {
            // Each AccountInfo appends a new entry, so repeated elements accumulate in document
            // order.
            AttributedAccount toReturn = new AttributedAccount();
            accountInfos.add(toReturn);
            return toReturn;
        } else if ("ExecutionDate".equals(localName) && parser.allowChild(2, 4)) {
            return executionDate = new XMLDate();
        } else if ("Amount".equals(localName) && parser.allowChild(2, 5)) {
            return amount = new MyAmount();
        } else if ("Description".equals(localName) && (parser.allowChild(6) || parser.allowChild(7) || parser.allowChild(8) || parser.allowChild(9))) {
            MyDescription toReturn = new MyDescription();
            descriptions.add(toReturn);
            return toReturn;
        } else {
            return null;
        }
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
        // Runs when the element closes and passes index 5, the same index the Amount branch
        // accepts, to the parser's mandatory-child check.
        parser.checkLastMandatory(5);
    }

    /**
     * An amount value with optional isCredit and Currency attributes. Either one may stay null,
     * and a null attribute is not written.
     */
    public static class MyAmount extends AmountValue {

        private static final long serialVersionUID = 1L;

        private Boolean credit;
        private Currency currency;

        private MyAmount() {
        }

        public MyAmount(BigDecimal value) {
            super(value);
        }

        public Boolean getCredit() {
            return credit;
        }

        public void setCredit(Boolean credit) {
            this.credit = credit;
        }

        public Currency getCurrency() {
            return currency;
        }

        public void setCurrency(Currency currency) {
            this.currency = currency;
        }

        @Override
        public void addAttributes(EbicsPrintStream ps) {
            if (credit != null) {
                ps.addAttribute("isCredit", credit.toString());
            }
            if (currency != null) {
                ps.addAttribute("Currency", currency.toString());
            }
        }

        @Override
        protected void setAttributes(EbicsAttributes attributes) throws SAXException {
            // An absent attribute leaves its field untouched. Boolean.valueOf turns any text other
            // than "true", ignoring case, into false.
            String s = attributes.getValue("isCredit");
            if (s != null) {
                this.credit = Boolean.valueOf(s);
            }
            s = attributes.getValue("Currency");
            if (s != null) {
                this.currency = Currency.getInstance(s);
            }
        }

    }

    public static enum DescriptionType {
        Purpose, Details, Comment;
    }

    /**
     * Description text with a mandatory Type attribute that must name a DescriptionType constant.
     */
    public static class MyDescription extends SimpleStringElement {
        private static final long serialVersionUID = 1L;
    
        private DescriptionType type;
    
        private MyDescription() {
        }
    
        public MyDescription(String value, DescriptionType type) {
            super(value);
            this.type = type;
        }

        public DescriptionType getType() {
            return type;
        }

        @Override
        public void addAttributes(EbicsPrintStream ps) {
            ps.addAttribute("Type", type.name());
        }

        @Override
        protected void setAttributes(EbicsAttributes attributes) throws SAXException {
            // valueOf matches constant names exactly, so "Comment" is accepted while "comment"
            // leads to the SAXException below.
            String s = attributes.getMandatoryValue("Type");
            try {
                type = DescriptionType.valueOf(s);
            } catch (IllegalArgumentException iae) {
                throw new SAXException("Unknown description type "+s);
            }
        }
    
    }

}
