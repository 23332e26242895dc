package de.garvovio.ebics.client;

import de.garvovio.crypto.BCRSAPkcs1PaddingCipher;
import de.garvovio.ebics.schema.AuthenticableRootElement;
import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsHandler;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.EbicsRootParser;
import de.garvovio.ebics.schema.EbicsSignatureContentHandler;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SignatureContentHandler;
import de.garvovio.ebics.schema.SignedInfoSignatureContentHandler;
import de.garvovio.ebics.schema.keymgmtrequest.EbicsNoPubKeyDigestsRequest;
import de.garvovio.ebics.schema.keymgmtrequest.NoPubKeyDigestsRequestHeader;
import de.garvovio.ebics.schema.keymgmtrequest.NoPubKeyDigestsRequestStaticHeader;
import de.garvovio.ebics.schema.keymgmtresponse.EbicsKeyManagementResponse;
import de.garvovio.ebics.schema.keymgmtresponse.KeyManagementResponseDataTransfer;
import de.garvovio.ebics.schema.orders.HPBResponseOrderData;
import de.garvovio.ebics.schema.orders.HPDResponseOrderData;
import de.garvovio.ebics.schema.orders.OrderSignature;
import de.garvovio.ebics.schema.orders.StandardOrderParams;
import de.garvovio.ebics.schema.orders.UserSignatureData;
import de.garvovio.ebics.schema.request.BankPubKeyDigests;
import de.garvovio.ebics.schema.request.EbicsRequest;
import de.garvovio.ebics.schema.request.OrderAttribute;
import de.garvovio.ebics.schema.request.OrderDetails;
import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.request.Product;
import de.garvovio.ebics.schema.request.Static;
import de.garvovio.ebics.schema.response.AuthenticationFailedException;
import de.garvovio.ebics.schema.response.EbicsException;
import de.garvovio.ebics.schema.response.EbicsResponse;
import de.garvovio.ebics.schema.s001.OrderSignatureDataType;
import de.garvovio.ebics.schema.signature.CanonicalizationMethod;
import de.garvovio.ebics.schema.signature.DigestMethod;
import de.garvovio.ebics.schema.signature.Reference;
import de.garvovio.ebics.schema.signature.Signature;
import de.garvovio.ebics.schema.signature.SignatureMethod;
import de.garvovio.ebics.schema.signature.SignatureValue;
import de.garvovio.ebics.schema.signature.SignedInfo;
import de.garvovio.ebics.schema.signature.Transforms;
import de.garvovio.ebics.schema.types.HostID;
import de.garvovio.ebics.schema.types.Nonce;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.SecurityMedium;
import de.garvovio.ebics.schema.types.TimeStamp;
import de.garvovio.ebics.schema.types.UserID;
import de.garvovio.ebics.security.AuthenticationHandler;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.zkasecurity.X001PublicKey;
import de.garvovio.zkasecurity.X002PublicKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.xml.sax.SAXException;

/**
 * A subscriber's session with its bank: builds the requests, signs them with the system user's
 * authentication key, sends them through an {@link EbicsHttpEngine} and checks the bank's
 * signature of the responses.
 */
public class EbicsSession {

	/**
	 * Refuses what the protocol version does not allow, e.g. keys without certificates from H005
	 * on.
	 */
	public static boolean SANITY_CHECK = true;

	/**
	 * Key management orders sent in their own request types, which carry no order ID from H004
	 * on; the bank gives it in the response.
	 */
	private static final Set<OrderType> KEY_MANAGEMENT = new HashSet<OrderType>(
			Arrays.asList(OrderType.INI, OrderType.HIA, OrderType.HSA, OrderType.H3K, OrderType.HPB));

	/**
	 * Shared by all sessions for the 16-byte nonces of the requests.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Signs every request and decrypts every transaction key; partner and bank come from it.
	 */
	final EbicsUser systemUser;

	final EbicsBusinessUser businessUser;

	final EbicsBank bank;

	/**
	 * Named in the static header of the requests when set.
	 */
	public Product product;

	/**
	 * The order ID of the last order, from nextOrderID or from the bank's response.
	 */
	OrderID lastOrderID;

	/**
	 * The digest of the bank's encryption key that the last static header named.
	 */
	byte[] bankEncrDigest;

	private ProtocolVersion protocolVersion;

	/**
	 * One engine per request; swap the factory to change transport or to test without a bank.
	 */
	private EbicsHttpEngineFactory engineFactory = EbicsHttpEngineFactory.DEFAULT;

	private File logDirectory;

	private boolean logData;

	/**
	 * @param systemUser The user who sends the requests; partner and bank are taken from it.
	 * @param businessUser The user the orders are sent for, often the system user itself.
	 */
	public EbicsSession(EbicsUser systemUser, EbicsBusinessUser businessUser) {
		this.systemUser = systemUser;
		this.businessUser = businessUser;
		// The bank is fixed at construction; a later change of partner is not seen.
		this.bank = systemUser.getPartner().getBank();
		// Starts at the bank's version; setProtocolVersion changes only this session.
		this.protocolVersion = bank.getProtocolVersion();
	}

	/**
	 * @return <code>true</code> if the new key is the one already known, so no digest needs to
	 *         be checked; <code>false</code> if there is no old key.
	 */
	static boolean verifyNewKey(RSAPublicKey newKey, RSAPublicKey oldKey) {
		// Both modulus and exponent must match; a null old key is never equal.
		return oldKey != null && newKey.getModulus().equals(oldKey.getModulus())
				&& newKey.getPublicExponent().equals(oldKey.getPublicExponent());
	}

	public ProtocolVersion getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(ProtocolVersion protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void setEngineFactory(EbicsHttpEngineFactory engineFactory) {
		this.engineFactory = engineFactory;
	}

	public File getLogDirectory() {
		return logDirectory;
	}

	/**
	 * @param logDirectory Where downloaded order data is copied to when {@link #isLogData()}.
	 */
	public void setLogDirectory(File logDirectory) {
		this.logDirectory = logDirectory;
	}

	public boolean isLogData() {
		return logData;
	}

	public void setLogData(boolean logData) {
		this.logData = logData;
	}

	public PartnerID getPartnerID() {
		return new PartnerID(systemUser.getPartner().getPartnerID());
	}

	public UserID getBusinessUserID() {
		return new UserID(businessUser.getUserID());
	}

	EncryptionHandler getEncryptionHandler() {
		return EncryptionHandler.getInstance(protocolVersion);
	}

	AuthenticationHandler getAuthenticationHandler() {
		return AuthenticationHandler.getInstance(protocolVersion);
	}

	RSAPublicKey getBankEncrKey() {
		return bank.getEncrKey(protocolVersion);
	}

	/**
	 * @return The proposed ID, none for key management from H004 on, else the partner's next one;
	 *         it is also kept as {@link #lastOrderID}.
	 */
	OrderID nextOrderID(OrderType orderType, OrderID proposed) {
		// A proposed ID always wins, even for key management from H004 on.
		if (proposed != null)
			lastOrderID = proposed;
		else if (KEY_MANAGEMENT.contains(orderType) && protocolVersion.compareTo(ProtocolVersion.H004) >= 0)
			lastOrderID = null;
		else
			lastOrderID = new OrderID(systemUser.getPartner().nextOrderID(orderType.getValue()));
		return lastOrderID;
	}

	/**
	 * The static header of an initialisation, naming the digests of the bank's keys; the bank's
	 * keys for the session's version are fetched first if the bank holds none.
	 */
	Static createStaticHeader(OrderType orderType, OrderID orderID, OrderAttribute orderAttribute,
			SecurityMedium securityMedium, EbicsElement params) throws IOException, EbicsException {
		// Bank keys are needed for the digests below and for encryption, so HPB runs first if they
		// are missing.
		if (getBankEncrKey() == null) {
			sendHPB();
			// sendHPB replaced lastOrderID with its own order's ID; this restores the ID of the
			// order being built.
			lastOrderID = orderID;
		}
		EncryptionHandler eh = getEncryptionHandler();
		AuthenticationHandler ah = getAuthenticationHandler();
		// Kept in the session because the order data is later encrypted naming this same digest.
		bankEncrDigest = eh.getHash(getBankEncrKey());
		// A system ID is named only when system and business user are different objects.
		Static.Initialisation initialisation = new Static.Initialisation(new Nonce(createNonce()), new TimeStamp(new Date()),
				getPartnerID(), getBusinessUserID(), systemUser != businessUser ? new UserID(systemUser.getUserID()) : null,
				product, new OrderDetails(orderType, orderID, orderAttribute, params), securityMedium);
		initialisation.setBankPubKeyDigests(new BankPubKeyDigests(
				ah.createPubKeyDigest(ah.getHash(bank.getAuthKey(protocolVersion))), eh.createPubKeyDigest(bankEncrDigest)));
		return new Static(new HostID(bank.getHostId()), initialisation);
	}

	/**
	 * 16 random bytes, so that every request differs even if the time stamp repeats.
	 */
	private static byte[] createNonce() {
		byte[] nonce = new byte[16];
		RANDOM.nextBytes(nonce);
		return nonce;
	}

	/**
	 * Signs the digest and adds the signature; a signature made here, not one given, is also
	 * written with its digest to the {@link EbicsLog}'s signature output.
	 */
	void addSignatureData(UserSignatureData usd, EbicsBusinessUser signer, byte[] digest, String filename,
			Date date, String orderType) throws IOException {
		// The file name, date and order type are passed on; whether they are used is up to the
		// signer.
		byte[] signature = signer.sign(digest, filename, date, orderType);
		// Signatures made elsewhere are not logged again; when the log gives no stream, nothing is
		// written.
		if (!(signer instanceof UserSignature)) {
			OutputStream log = EbicsLog.wrapSignatureOutput(null);
			if (log != null)
				log.write(digest);
		}
		// H002 has its own signature element with the partner ID only; later versions also carry
		// version and user ID.
		if (protocolVersion.equals(ProtocolVersion.H002))
			usd.getSignatures().add(new OrderSignature(new PartnerID(signer.getPartnerID()), signature));
		else
			usd.getSignatures().add(new OrderSignatureDataType(signer.getSignatureVersion(), new Base64Element(signature),
					new PartnerID(signer.getPartnerID()), new UserID(signer.getUserID())));
	}

	/**
	 * Sends a request that carries no authentication signature of its own and parses the
	 * response, without checking its return codes.
	 */
	EbicsElement sendRequest(EbicsRootElement request, ElementParser parser) throws IOException {
		return exchange(request, new EbicsHandler(parser));
	}

	/**
	 * Signs the request, sends it, checks the bank's signature of the response and then its
	 * return codes; an order ID from the bank is kept as {@link #lastOrderID}.
	 */
	EbicsResponse sendSigned(EbicsRequest request) throws IOException, EbicsException {
		// The request must be signed before it is printed to the bank.
		authenticate(request);
		// Both handlers collect their digests while the response is parsed, so they must be
		// chained in before the exchange.
		SignatureContentHandler parts = new EbicsSignatureContentHandler();
		SignatureContentHandler signedInfo = new SignedInfoSignatureContentHandler();
		parts.setNextHandler(signedInfo);
		EbicsHandler handler = new EbicsHandler(EbicsResponse.createParser(protocolVersion));
		handler.setSignatureHandler(parts);
		// An error response the bank did not sign is reported by the checkOK in the next step.
		EbicsResponse response = (EbicsResponse) exchange(request, handler);
		// an error response the bank did not sign is reported as the error it is
		if (response.getAuthSignature() == null)
			response.checkOK();
		// A response whose return codes are OK but that has no signature fails here.
		checkBankSignature(response.getAuthSignature(), parts, signedInfo);
		// The order ID is taken only after the signature is checked, and before checkOK, so a
		// rejected order still leaves its ID.
		OrderID orderID = response.getHeader().getMutable().getOrderID();
		if (orderID != null)
			lastOrderID = orderID;
		response.checkOK();
		return response;
	}

	/**
	 * Fetches the bank's keys (HPB) and hands them to {@link EbicsBank#setBankKeys}, which checks
	 * them against the digests it knows.
	 */
	public void sendHPB() throws IOException, EbicsException {
		// Before H005, HPB carries the DZHNN attribute; from H005 on it has no order attribute.
		de.garvovio.ebics.schema.keymgmtrequest.OrderDetails orderDetails = new de.garvovio.ebics.schema.keymgmtrequest.OrderDetails(
				OrderType.HPB, nextOrderID(OrderType.HPB, null),
				protocolVersion.compareTo(ProtocolVersion.H005) < 0 ? OrderAttribute.DZHNN : null);
		// The bank's keys are not yet known, so this request type names no key digests.
		NoPubKeyDigestsRequestStaticHeader staticHeader = new NoPubKeyDigestsRequestStaticHeader(new HostID(bank.getHostId()),
				new Nonce(createNonce()), new TimeStamp(new Date()), getPartnerID(), getBusinessUserID(), orderDetails,
				new SecurityMedium(businessUser.getSecurityMedium()));
		staticHeader.setProduct(product);
		if (systemUser != businessUser)
			staticHeader.setSystemID(new UserID(systemUser.getUserID()));
		EbicsNoPubKeyDigestsRequest request = new EbicsNoPubKeyDigestsRequest(protocolVersion,
				new NoPubKeyDigestsRequestHeader(staticHeader));
		// Even without bank digests the request carries the user's authentication signature.
		authenticate(request);
		EbicsKeyManagementResponse response = (EbicsKeyManagementResponse) sendRequest(request,
				EbicsKeyManagementResponse.createParser(protocolVersion));
		// From H004 on nextOrderID gave none, so the bank's ID from the response is used.
		if (lastOrderID == null)
			lastOrderID = response.getHeader().getMutable().getOrderID();
		response.checkOK();

		KeyManagementResponseDataTransfer dataTransfer = response.getBody().getDataTransfer();
		@SuppressWarnings("deprecation")
		HPBResponseOrderData hpb = new HPBResponseOrderData(protocolVersion);
		try {
			// The transaction key is decrypted with the system user's key, so HIA must have
			// reached the bank first.
			dataTransfer.decrypt(getEncryptionHandler(), decryptTransactionKey(dataTransfer.getDataEncryption().getTransactionKey()));
			parseOrderData(dataTransfer.getOrderData(), hpb);
		} catch (SAXException se) {
			throw new IOException("Invalid HPB order data: " + se.getMessage(), se);
		}
		RSAPublicKey encrKey = hpb.getEncryptionPubKeyInfo().getPublicKey();
		RSAPublicKey authKey = hpb.getAuthenticationPubKeyInfo().getPublicKey();
		// Hashes are made with the handlers of this session's version and checked against the
		// digests the bank object holds.
		bank.setBankKeys(protocolVersion, hpb.getEncryptionPubKeyInfo(), getEncryptionHandler().getHash(encrKey),
				hpb.getAuthenticationPubKeyInfo(), getAuthenticationHandler().getHash(authKey));
	}

	/**
	 * Downloads the bank parameters (HPD) and stores them with {@link EbicsBank#setBankParameters}.
	 */
	public void sendHPD() throws IOException, EbicsException {
		ByteArrayOutputStream orderData = new ByteArrayOutputStream();
		// HPD travels as an ordinary download; the whole order data is buffered in memory.
		new FileTransfer(this).fetchFileIntern(OrderType.HPD, new StandardOrderParams(null), orderData);
		@SuppressWarnings("deprecation")
		HPDResponseOrderData hpd = new HPDResponseOrderData(protocolVersion);
		try {
			parseOrderData(new ByteArrayInputStream(orderData.toByteArray()), hpd);
		} catch (SAXException se) {
			throw new IOException("Invalid HPD order data: " + se.getMessage(), se);
		}
		// The parameters are stored together with the time they were fetched.
		bank.setBankParameters(new Date(), hpd);
	}

	/**
	 * The transaction key of a response, decrypted with the system user's encryption key.
	 */
	SecretKeySpec decryptTransactionKey(Base64Element transactionKey) throws SecurityException {
		try {
			// Any GeneralSecurityException becomes an unchecked SecurityException with it as
			// cause.
			return getEncryptionHandler().getDecoded(systemUser.decrypt(transactionKey.getValue()));
		} catch (GeneralSecurityException gse) {
			throw new SecurityException(gse);
		}
	}

	/**
	 * Parses order data into the given root element.
	 */
	void parseOrderData(InputStream orderData, EbicsElement root) throws IOException, SAXException {
		EbicsHandler.parse(orderData, new EbicsRootParser(protocolVersion.getNamespace(), root), null);
	}

	private EbicsElement exchange(EbicsRootElement request, EbicsHandler handler) throws IOException {
		URL url = bank.getURL();
		EbicsHttpEngine engine = engineFactory.getInstance(url);
		// The whole request is written before the response is read.
		new EbicsPrintStream(engine.getOutputStream(url)).printOut(request);
		InputStream in = engine.getInputStream();
		try {
			return handler.parse(in, (String) null);
		} catch (SAXException se) {
			throw new IOException("Invalid response: " + se.getMessage(), se);
		} finally {
			// Closed even when parsing fails.
			in.close();
		}
	}

	/**
	 * Adds the authentication signature: the digest of the parts marked authenticate="true" goes
	 * into SignedInfo, whose own digest the system user signs.
	 */
	private void authenticate(EbicsRootElement request) throws IOException {
		boolean h002 = protocolVersion.equals(ProtocolVersion.H002);
		SignatureContentHandler parts = new EbicsSignatureContentHandler();
		// The digest of the marked parts is taken before the signature is added, so the signature
		// is not in it.
		new EbicsPrintStream(parts).printOut(request);
		// Added empty; its value can only be computed after SignedInfo with the parts digest
		// exists.
		SignatureValue value = new SignatureValue();
		((AuthenticableRootElement) request).setAuthSignature(new Signature(new SignedInfo(CanonicalizationMethod.C14N,
				h002 ? SignatureMethod.RSA_SHA1 : SignatureMethod.RSA_SHA256,
				new Reference("#xpointer(//*[@authenticate='true'])", new Transforms(),
						h002 ? DigestMethod.SHA1 : DigestMethod.SHA256, new Base64Element(parts.digest().digest()))), value));
		// This second print digests SignedInfo, which now holds the parts digest.
		SignatureContentHandler signedInfo = new SignedInfoSignatureContentHandler();
		new EbicsPrintStream(signedInfo).printOut(request);
		// The system user signs the DigestInfo-prefixed digest, not the XML.
		value.setSignature(systemUser.authenticate(authenticationData(signedInfo.digest())));
	}

	/**
	 * The digest with the DigestInfo prefix of its algorithm, as the authentication signature
	 * covers it.
	 */
	private byte[] authenticationData(MessageDigest digest) {
		// H002 uses SHA-1 with X001, later versions SHA-256 with X002, matching the algorithms
		// named in SignedInfo.
		return protocolVersion.equals(ProtocolVersion.H002) ? X001PublicKey.digest(digest) : X002PublicKey.digest(digest);
	}

	private void checkBankSignature(Signature signature, SignatureContentHandler parts, SignatureContentHandler signedInfo)
			throws BankAuthenticationFailedException {
		try {
			if (signature == null)
				throw new AuthenticationFailedException();
			// First the reference digest in SignedInfo must equal the digest of the parts actually
			// received.
			signature.getSignedInfo().checkAuthentication(protocolVersion, parts.digest().digest());
			BCRSAPkcs1PaddingCipher rsa = new BCRSAPkcs1PaddingCipher();
			rsa.init(Cipher.DECRYPT_MODE, bank.getAuthKey(protocolVersion));
			// The signature is checked by decrypting it with the bank's key and comparing the
			// result to the prefixed SignedInfo digest.
			if (!Arrays.equals(authenticationData(signedInfo.digest()), rsa.doFinal(signature.getSignatureValue().getValue())))
				throw new AuthenticationFailedException();
		} catch (AuthenticationFailedException afe) {
			throw new BankAuthenticationFailedException(afe);
		} catch (GeneralSecurityException gse) {
			// Crypto errors are reported as a failed authentication with the original error as
			// cause.
			throw new BankAuthenticationFailedException((AuthenticationFailedException) new AuthenticationFailedException().initCause(gse));
		}
	}
}
