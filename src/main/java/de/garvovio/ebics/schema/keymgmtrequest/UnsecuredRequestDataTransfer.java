/*
 * Carries the order data of an unsecured key-management request as a Base64 element that holds
 * zlib-deflated bytes. The constructors compress either raw bytes or a serialized HIA order
 * through setOrderData, getOrderData inflates them again on read, and parsing fills the field
 * through createChild.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.orders.HIARequestOrderData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.xml.sax.SAXException;

public class UnsecuredRequestDataTransfer extends EbicsElement {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the compressed form, never the raw order bytes. A parsed instance keeps whatever
	 * arrived in the XML.
	 */
	Base64Element orderData;
	
	public UnsecuredRequestDataTransfer() {		
	}

	public UnsecuredRequestDataTransfer(byte[] orderData) {
		setOrderData(orderData);
	}

	public UnsecuredRequestDataTransfer(HIARequestOrderData hia) {
		setOrderData(EbicsPrintStream.toByteArray(hia));
	}
	
	/**
	 * Returns a fresh inflating stream on each call. If no OrderData was parsed or set, orderData
	 * is null and this throws NullPointerException.
	 */
	public InputStream getOrderData() {
		return new InflaterInputStream(new ByteArrayInputStream(orderData.getValue()));
	}
	
	private void setOrderData(byte[] orderData) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DeflaterOutputStream gos = new DeflaterOutputStream(bos);
			gos.write(orderData);
			// Closing finishes the deflater, so the compressed stream is complete before the
			// contents of bos are copied.
			gos.close();			
			this.orderData = new Base64Element(bos.toByteArray());
		} catch (IOException ioe) { throw new RuntimeException(ioe); }
	}

	public void printValue(EbicsPrintStream ps) {
		// OrderData is left out when unset, even though endElement requires it when parsing.
		if (orderData != null) {
			orderData.printOut("OrderData", ps);			
		}
	}

	@Override
	public EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
		if (!parser.isParentUri(uri)) {
			return null;
		} else {
			if ("OrderData".equals(localName) && parser.allowChild(0)) {
				return orderData = new Base64Element();
			}
		}
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(0);
	}

	
}
