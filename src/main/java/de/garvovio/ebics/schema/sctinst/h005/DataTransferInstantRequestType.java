/*
 * Data transfer part of an instant request, adding a message ID, an original message ID and a UETR
 * to the fields inherited from DataTransfer. createChild fills both inherited and own fields from
 * the parsed children, and printValue writes the same seven children in matching order. A stored
 * data digest is rejected when read back through getDataDigest.
 */
package de.garvovio.ebics.schema.sctinst.h005;

import de.garvovio.ebics.schema.AnyElement;
import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.h005.String255Type;
import de.garvovio.ebics.schema.request.DataTransfer;
import de.garvovio.ebics.schema.response.InvalidRequestException;
import de.garvovio.ebics.schema.types.DataDigest;
import de.garvovio.ebics.schema.types.DataEncryption;
import de.garvovio.ebics.schema.types.SignatureData;

import org.xml.sax.SAXException;

public class DataTransferInstantRequestType  extends DataTransfer {
	private static final long serialVersionUID = 1L;
	
	RestrictedIdentification35 msgID;
	RestrictedIdentification35 orglMsgID;
	UUIDv4Identifier uETR;
	
    public DataTransferInstantRequestType() {
	}
	
	public DataTransferInstantRequestType(final byte[] data) {
		super(data);
	}
	
	public RestrictedIdentification35 getMsgID() {
		return msgID;
	}

	public void setMsgID(RestrictedIdentification35 msgID) {
		this.msgID = msgID;
	}

	public RestrictedIdentification35 getOrglMsgID() {
		return orglMsgID;
	}

	public void setOrglMsgID(RestrictedIdentification35 orglMsgID) {
		this.orglMsgID = orglMsgID;
	}

	public UUIDv4Identifier getuETR() {
		return uETR;
	}

	public void setuETR(UUIDv4Identifier uETR) {
		this.uETR = uETR;
	}

	@Override
    public EbicsElement createChild(ElementParser parser, String uri,
                                    String localName, String name) throws SAXException {
        // elements from foreign namespaces are accepted and skipped
        if (!parser.isParentUri(uri) && (parser.allowOrIsChild(7))) { 
            return AnyElement.INSTANCE;
        } else if (parser.isParentUri(uri)) {
            if ("DataEncryptionInfo".equals(localName) && parser.allowChild(0)) {
                // dataEncryption, signatureData, additionalOrderInfo and orderData are fields
                // inherited from DataTransfer, not declared in this class.
                return dataEncryption = new DataEncryption();
            } else if ("SignatureData".equals(localName) && parser.allowChild(1)) {
                return signatureData = new SignatureData();
            } else if ("MsgID".equals(localName) && parser.allowChild(2)) {
                return msgID = new RestrictedIdentification35();
            } else if ("OrglMsgID".equals(localName) && parser.allowChild(1,3)) {
                return orglMsgID = new RestrictedIdentification35();
            } else if ("UETR".equals(localName) && parser.allowChild(1,4)) {
                return uETR = new UUIDv4Identifier();
            } else if ("AdditionalOrderInfo".equals(localName) && parser.allowChild(1,5)) {
                return additionalOrderInfo = new String255Type();
            } else if ("OrderData".equals(localName) && parser.allowChild(1,6)) {
                return orderData = new Base64Element();
            } 
        }
        // A recognised name whose allowChild check fails, or an unrecognised name, returns null.
        return null;
    }
    
	@Override
	public void printValue(EbicsPrintStream ps) {
		// The print order matches the parse indices 0 to 6, so a parsed request prints back in its
		// original child order.
		ps.printOut("DataEncryptionInfo", dataEncryption);
		ps.printOut("SignatureData", signatureData);
		ps.printOut("MsgID", msgID);
		ps.printOut("OrglMsgID", orglMsgID);
		ps.printOut("UETR", uETR);
		ps.printOut("AdditionalOrderInfo", additionalOrderInfo);
		ps.printOut("OrderData", orderData);
	}
	
	@Override
	public DataDigest getDataDigest() throws InvalidRequestException {
		// a data digest is not permitted in an instant request
		if (dataDigest != null) {
			throw new InvalidRequestException();
		}
		// With no digest stored, this returns null, so callers receive a null result rather than
		// an exception.
		return dataDigest;
	}
	
	@Override
	public void setDataDigest(DataDigest dataDigest) {
		;
	}
}
