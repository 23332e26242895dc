/*
 * Carries the signature data and order data of an unsigned key-management request, both stored as
 * deflated bytes. The constructor serializes a UserSignatureData and compresses it into
 * SignatureData, then compresses the raw order bytes into a Base64 OrderData. getSignatureData and
 * getOrderData inflate them again, and getSignatureData also parses the XML against the schema for
 * a given protocol version. createChild fills both fields from XML in the order SignatureData,
 * then OrderData.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsHandler;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.orders.UserSignatureData;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.SignatureData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.xml.sax.SAXException;

public class UnsignedRequestDataTransfer extends EbicsElement {

	private static final long serialVersionUID = 1L;
	
	SignatureData signatureData;
	Base64Element orderData;
	
	@SuppressWarnings("deprecation")
	@Deprecated
	public UnsignedRequestDataTransfer() {		
	}

	public UnsignedRequestDataTransfer(UserSignatureData signature, byte[] hsaBytes) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DeflaterOutputStream gos = new DeflaterOutputStream(bos);
			EbicsPrintStream eps = new EbicsPrintStream(gos);
			eps.printOut(signature);
			this.signatureData = new SignatureData(bos.toByteArray()); 
			// Resetting empties bos so that the order data below is compressed into a fresh buffer
			// and does not include the signature bytes.
			bos.reset();
			// A new DeflaterOutputStream is needed because the order data forms its own separate
			// compressed stream.
			gos = new DeflaterOutputStream(bos);
			gos.write(hsaBytes);
			gos.close();
			this.orderData = new Base64Element(bos.toByteArray());
		} catch (IOException ioe) { throw new RuntimeException(ioe); }
		
	}
	/**
	 * Inflates the stored signature bytes, parses them with the parser and schema location for
	 * protocolVersion, and casts the result to UserSignatureData. Throws NullPointerException if
	 * no SignatureData was set.
	 */
	public UserSignatureData getSignatureData(ProtocolVersion protocolVersion) throws IOException, SAXException {
		ByteArrayInputStream bis = new ByteArrayInputStream(signatureData.getValue());
		InflaterInputStream is = new InflaterInputStream(bis);
		return (UserSignatureData) EbicsHandler.parse(is, UserSignatureData.createParser(protocolVersion), UserSignatureData.getNamespaceSchemaLocation(protocolVersion));
	}
	
	/**
	 * Each call returns a new inflating stream over the same stored bytes.
	 */
	public InputStream getOrderData() throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(orderData.getValue());		
		return new InflaterInputStream(bis);
	}

	public void printValue(EbicsPrintStream ps) {
		signatureData.printOut("SignatureData", ps);
		orderData.printOut("OrderData", ps);
	}

	@Override
	public EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
		if (!parser.isParentUri(uri)) {
			return null;
		} else {
			// SignatureData must come at index 0 and OrderData at index 1.
			if (localName.equals("SignatureData") && parser.allowChild(0)) {
				return signatureData = new SignatureData();
			} else if ("OrderData".equals(localName) && parser.allowChild(1)) {
				return orderData = new Base64Element();
			}
		}
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		// Both SignatureData and OrderData are mandatory.
		parser.checkLastMandatory(1);
	}

	
}
