/*
 * Holds the payload of an EBICS request body: order data and user signature data, each kept
 * zlib-compressed in memory, plus optional encryption info, a data digest and additional order
 * info. The constructors and setSignatureData compress XML or bytes on the way in. encrypt swaps
 * the compressed bytes for ciphertext and records the wrapped transaction key in dataEncryption,
 * and decrypt reverses this and clears that field. getOrderData, getSignatureStream, parse1 and
 * getSignatureData inflate on demand, so encrypted content has to be decrypted before they are
 * called. printValue writes the children in schema order, and createChild rebuilds them while
 * parsing.
 */
package de.garvovio.ebics.schema.request;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsHandler;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.h005.String255Type;
import de.garvovio.ebics.schema.orders.UserSignatureData;
import de.garvovio.ebics.schema.response.InvalidRequestException;
import de.garvovio.ebics.schema.response.InvalidSignatureFileFormatException;
import de.garvovio.ebics.schema.types.DataDigest;
import de.garvovio.ebics.schema.types.DataEncryption;
import de.garvovio.ebics.schema.types.EncryptionPubKeyDigest;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.SignatureData;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.io.Streams;
import de.garvovio.zkasecurity.E001PublicKey;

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

public class DataTransfer extends EbicsElement {

	private static final long serialVersionUID = 1L;

	/**
	 * A non-null value marks the content as encrypted: encrypt returns early when it is set, and
	 * decrypt clears it.
	 */
	protected DataEncryption dataEncryption;

	/**
	 * Holds deflated UserSignatureData XML, or its ciphertext after encrypt; an instance whose
	 * value is null stands for an empty element.
	 */
	protected SignatureData signatureData;

	/**
	 * Holds compressed order bytes, or ciphertext after encrypt; null means the element is absent.
	 */
	protected Base64Element orderData;

	protected DataDigest dataDigest;

	protected String255Type additionalOrderInfo;

	public DataTransfer() {
		// for parsing
	}

	/**
	 * Serialises the root element as XML through a deflater into memory and stores the compressed
	 * bytes; an IOException is rethrown unchecked.
	 */
	public DataTransfer(EbicsRootElement orderData) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DeflaterOutputStream gos = new DeflaterOutputStream(bos);
			EbicsPrintStream eps = new EbicsPrintStream(gos);
			eps.printOut(orderData);
			this.orderData = new Base64Element(bos.toByteArray());
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
		this.dataEncryption = null;
	}

	public DataTransfer(byte[] orderData) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DeflaterOutputStream gos = new DeflaterOutputStream(bos);
			gos.write(orderData);
			// Closing finishes the deflate stream so that its final block and trailer reach bos;
			// without it toByteArray would return truncated data.
			gos.close();
			this.orderData = new Base64Element(bos.toByteArray());
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
		this.dataEncryption = null;
	}

	/**
	 * A null usd yields an empty SignatureData, so the element is still printed but carries no
	 * signature; otherwise the signature XML is stored deflated.
	 */
	public void setSignatureData(UserSignatureData usd) {
		if (usd == null)
			signatureData = new SignatureData();
		else
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DeflaterOutputStream gos = new DeflaterOutputStream(bos);
				EbicsPrintStream eps = new EbicsPrintStream(gos);
				eps.printOut(usd);
				signatureData = new SignatureData(bos.toByteArray());
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
	}

	/**
	 * Returns null for an empty element; otherwise inflates the bytes and parses them with the
	 * version's parser and schema location, wrapping any parse or I/O error as the cause of an
	 * InvalidSignatureFileFormatException.
	 */
	public UserSignatureData getSignatureData(ProtocolVersion version) throws InvalidSignatureFileFormatException {
		if (signatureData.getValue() == null)
			return null;
		try {
			return (UserSignatureData) parse(UserSignatureData.createParser(version), signatureData,
					UserSignatureData.getNamespaceSchemaLocation(version));
		} catch (IOException | SAXException e) {
			InvalidSignatureFileFormatException toThrow = new InvalidSignatureFileFormatException();
			toThrow.initCause(e);
			throw toThrow;
		}
	}

	/**
	 * Returns null when the signature is absent, null or zero-length; otherwise it returns a
	 * stream that inflates lazily as the caller reads.
	 */
	public InputStream getSignatureStream() {
		return (signatureData == null || signatureData.getValue() == null || signatureData.getValue().length == 0) ? null
				: (new InflaterInputStream(new ByteArrayInputStream(signatureData.getValue())));
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		// The element order here must match the allowChild positions used in createChild.
		ps.printOut("DataEncryptionInfo", dataEncryption);
		ps.printOut("SignatureData", signatureData);
		ps.printOut("DataDigest", dataDigest);
		ps.printOut("AdditionalOrderInfo", additionalOrderInfo);
		ps.printOut("OrderData", orderData);
	}

	/**
	 * Does nothing if already encrypted. A missing keyDigest is computed from pubKey, and a
	 * missing key is created fresh. The encoded secret key is RSA-encrypted with pubKey to form
	 * the transaction key, and the same secret key then encrypts both contents.
	 */
	public void encrypt(EncryptionHandler handler, RSAPublicKey pubKey, byte[] keyDigest, SecretKey key) {
		try {
			if (dataEncryption != null)
				return;
			if (keyDigest == null)
				keyDigest = handler.getHash(pubKey);
			if (key == null)
				key = handler.createSecretKey();
			EncryptionPubKeyDigest pubKeyDigest = handler.createPubKeyDigest(keyDigest);
			Base64Element transactionKey = new Base64Element(E001PublicKey.encrypt(pubKey, key.getEncoded()));
			dataEncryption = new DataEncryption(pubKeyDigest, transactionKey);
			if (orderData != null) {
				// The buffer starts 32 bytes larger than the input to allow for cipher growth,
				// e.g. 1000 bytes of order data gives a capacity of 1032.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(orderData.getValue().length + 32);
				OutputStream os = handler.encryptContent(key, bos);
				os.write(orderData.getValue());
				// Closing before bos is read makes sure whatever the encrypting stream still
				// buffers gets written out.
				os.close();
				orderData = new Base64Element(bos.toByteArray());
			}
			if (signatureData != null && signatureData.getValue() != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream(signatureData.getValue().length + 32);
				OutputStream os = handler.encryptContent(key, bos);
				os.write(signatureData.getValue());
				os.close();
				signatureData = new SignatureData(bos.toByteArray());
			}

		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}

	/**
	 * Replaces the ciphertext with the still-compressed plaintext using the given key, then clears
	 * dataEncryption so isEncrypted reports false and a later encrypt would run again.
	 */
	public void decrypt(EncryptionHandler handler, SecretKey key) {
		try {
			if (orderData != null) {
				ByteArrayInputStream src = new ByteArrayInputStream(orderData.getValue());
				ByteArrayOutputStream bos = new ByteArrayOutputStream(orderData.getValue().length);
				Streams.copy(handler.decryptContent(key, src), bos);
				orderData = new Base64Element(bos.toByteArray());
			}
			// An empty SignatureData, as a transport-only upload sends it, was never encrypted.
			if (signatureData != null && signatureData.getValue() != null && signatureData.getValue().length > 0) {
				ByteArrayInputStream src = new ByteArrayInputStream(signatureData.getValue());
				ByteArrayOutputStream bos = new ByteArrayOutputStream(signatureData.getValue().length);
				Streams.copy(handler.decryptContent(key, src), bos);
				signatureData = new SignatureData(bos.toByteArray());
			}
			this.dataEncryption = null;
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}

	public boolean hasOrderData() {
		return orderData != null;
	}

	/**
	 * Dereferences orderData without a check, so callers test hasOrderData first.
	 */
	public InputStream getOrderData() {
		return new InflaterInputStream(new ByteArrayInputStream(orderData.getValue()));
	}

	/**
	 * The bytes returned are compressed, or ciphertext while encrypted, and are not inflated.
	 */
	public byte[] getRawOrderData() {
		return (orderData != null) ? orderData.getValue() : null;
	}

	/**
	 * Stores the bytes as given, without compressing them; this is the counterpart of
	 * getRawOrderData.
	 */
	public void setRawOrderData(byte[] content) {
		orderData = (content != null) ? new Base64Element(content) : null;
	}

	public EbicsElement parse1(ElementParser elementParser, String nssl) throws SAXException, IOException {
		return parse(elementParser, orderData, nssl);
	}

	/**
	 * An absent element is a SAXException, while a present but empty one parses to null; otherwise
	 * the bytes are inflated and handed to EbicsHandler.
	 */
	private static EbicsElement parse(ElementParser elementParser, Base64Element xmlData, String nssl)
			throws SAXException, IOException {
		if (xmlData == null)
			throw new SAXException("Element missing");
		if (xmlData.getValue() == null || xmlData.getValue().length == 0)
			return null;
		ByteArrayInputStream bis = new ByteArrayInputStream(xmlData.getValue());
		InflaterInputStream is = new InflaterInputStream(bis);
		return EbicsHandler.parse(is, elementParser, nssl);
	}

	@Override
	public EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		// Each recognised child is created and stored as it is parsed, and its allowChild position
		// follows the printValue order; other names or namespaces return null.
		if (parser.isParentUri(uri))
			if (localName.equals("DataEncryptionInfo") && parser.allowChild(0))
				return dataEncryption = new DataEncryption();
			else if (localName.equals("SignatureData") && parser.allowChild(-1, 1))
				return signatureData = new SignatureData();
			else if (localName.equals("DataDigest") && parser.allowChild(2))
				return dataDigest = new DataDigest();
			else if (localName.equals("AdditionalOrderInfo") && parser.allowChild(3))
				return additionalOrderInfo = new String255Type();
			else if ("OrderData".equals(localName) && parser.allowChild(-1, 4))
				return orderData = new Base64Element();
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(1);

	}

	/**
	 * Unlike isEncrypted, this treats a missing DataEncryptionInfo as an error.
	 */
	public DataEncryption getDataEncryption() throws SAXException {
		if (dataEncryption == null)
			throw new SAXException("Not encrypted");
		return dataEncryption;
	}

	public boolean isEncrypted() {
		return this.dataEncryption != null;
	}

	/**
	 * A missing digest is reported as an invalid request rather than as null.
	 */
	public DataDigest getDataDigest() throws InvalidRequestException {
		if (dataDigest == null)
			throw new InvalidRequestException();
		return dataDigest;
	}

	public void setDataDigest(DataDigest dataDigest) {
		this.dataDigest = dataDigest;
	}

	public String255Type getAdditionalOrderInfo() {
		return additionalOrderInfo;
	}

	public void setAdditionalOrderInfo(String255Type additionalOrderInfo) {
		this.additionalOrderInfo = additionalOrderInfo;
	}

}
