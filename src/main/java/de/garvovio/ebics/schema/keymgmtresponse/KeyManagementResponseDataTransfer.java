/*
 * Carries a key-management response's order data, compressed with Deflate, wrapped as Base64 and
 * optionally encrypted. Outgoing data goes through the byte-array constructor and then encrypt,
 * which adds a DataEncryptionInfo element and replaces orderData with ciphertext. Parsed data goes
 * through decrypt and then getOrderData, which inflates the plaintext. A null dataEncryption marks
 * the order data as plaintext, and in that case printValue omits DataEncryptionInfo.
 */
package de.garvovio.ebics.schema.keymgmtresponse;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.DataEncryption;
import de.garvovio.ebics.schema.types.EncryptionPubKeyDigest;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.interfaces.RSAPublicKey;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.SecretKey;

import org.xml.sax.SAXException;

public class KeyManagementResponseDataTransfer extends EbicsElement {


	private static final long serialVersionUID = 1L;
	DataEncryption dataEncryption;
	Base64Element orderData;
	public KeyManagementResponseDataTransfer() {}

	/**
	 * Compression comes before any encryption; closing the DeflaterOutputStream flushes the last
	 * compressed bytes into bos before they are copied, and any IOException is rethrown unchecked.
	 */
	public KeyManagementResponseDataTransfer(byte[] orderData) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DeflaterOutputStream gos = new DeflaterOutputStream(bos);
			gos.write(orderData);
			gos.close();
			this.orderData = new Base64Element(bos.toByteArray());
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
		this.dataEncryption = null;
	}


	public void encrypt(RSAPublicKey userPubKey, byte[] pubKeyDig, EncryptionHandler handler) {
		try {
			// A second call leaves the data as it is, so content is never encrypted twice.
			if (dataEncryption != null) return;
			// With no digest given, the handler computes it from the public key.
			if(pubKeyDig == null)
				pubKeyDig = handler.getHash(userPubKey);
			// A fresh secret key encrypts the content; only its RSA-encrypted form is carried, as
			// the transaction key.
			SecretKey key = handler.createSecretKey();
			EncryptionPubKeyDigest pubKeyDigest = handler.createPubKeyDigest(pubKeyDig);
			Base64Element transactionKey = new Base64Element(handler.encrypt(userPubKey, key));
			dataEncryption = new DataEncryption(pubKeyDigest, transactionKey);
			if (orderData != null) {
				// The extra 32 bytes only set the initial capacity; ByteArrayOutputStream grows
				// beyond it as needed.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(orderData.getValue().length+32);
				OutputStream os = handler.encryptContent(key, bos);
				os.write(orderData.getValue());
				os.close();
				orderData = new Base64Element(bos.toByteArray());
			}
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}

	/**
	 * key must be the already recovered secret key, since the transaction key in
	 * DataEncryptionInfo is not read here; afterwards the element counts as plaintext, so
	 * getDataEncryption throws.
	 */
	public void decrypt(EncryptionHandler handler, SecretKey key) throws SAXException {
		try {
			if (orderData != null) {
				ByteArrayInputStream src = new ByteArrayInputStream(orderData.getValue());
				orderData = new Base64Element(Streams.readAll(handler.decryptContent(key, src)));
			}
			dataEncryption = null;
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}
	
	@Override
	public void printValue(EbicsPrintStream ps) {
		if (dataEncryption != null)
			dataEncryption.printOut("DataEncryptionInfo", ps);
		if (orderData != null)
			orderData.printOut("OrderData", ps);
	}

	@Override
	public EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
		if (parser.isParentUri(uri)) {
			if ("DataEncryptionInfo".equals(localName) && parser.allowChild(0))
				return dataEncryption = new DataEncryption();
			if ("OrderData".equals(localName) && parser.allowChild(1))
				return orderData = new Base64Element();
		}
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		// Parsing fails unless OrderData, index 1, was reached.
		parser.checkLastMandatory(1);
	}

	public DataEncryption getDataEncryption() throws SAXException {
		if (dataEncryption == null) throw new SAXException("Not encrypted");
		return dataEncryption;
	}

	/**
	 * Each call returns a new inflating stream over the stored bytes; on still-encrypted data it
	 * would inflate ciphertext, so decrypt must come first.
	 */
	public InputStream getOrderData() throws SAXException {
		if (orderData == null) throw new SAXException("Element missing");
		ByteArrayInputStream bis = new ByteArrayInputStream(orderData.getValue());
		return new InflaterInputStream(bis);
	}

}
