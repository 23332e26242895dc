/*
 * Builds and sends the key management orders of an EBICS user through one EbicsSession, which
 * supplies the protocol version, partner, users, product and order numbering. Initial key
 * submissions (INI, HIA, HSA, H3K) are built as unsecured or unsigned requests and posted directly
 * with session.sendRequest. Key changes (PUB, HCA, HCS) are serialized as order data and uploaded
 * through FileTransfer. The SPR lock is sent as a signed request. The static build methods take
 * protocol version, partner and user explicitly, so order data can be produced without a session,
 * while the instance buildXxxRequest variants take those values from the session. The private fill
 * helper decides, by protocol version, whether a raw RSA key, certificates or both go into each
 * public key info.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.h003.HCSRequestOrderData;
import de.garvovio.ebics.schema.h004.AuthenticationCertificateInfoType;
import de.garvovio.ebics.schema.h004.EncryptionCertificateInfoType;
import de.garvovio.ebics.schema.h004.H3KRequestOrderData;
import de.garvovio.ebics.schema.h004.SignatureCertificateInfoType;
import de.garvovio.ebics.schema.keymgmtrequest.EbicsUnsecuredRequest;
import de.garvovio.ebics.schema.keymgmtrequest.EbicsUnsignedRequest;
import de.garvovio.ebics.schema.keymgmtrequest.UnsecuredRequestBody;
import de.garvovio.ebics.schema.keymgmtrequest.UnsecuredRequestDataTransfer;
import de.garvovio.ebics.schema.keymgmtrequest.UnsecuredRequestHeader;
import de.garvovio.ebics.schema.keymgmtrequest.UnsecuredRequestOrderDetails;
import de.garvovio.ebics.schema.keymgmtrequest.UnsecuredRequestStaticHeader;
import de.garvovio.ebics.schema.keymgmtrequest.UnsignedRequestBody;
import de.garvovio.ebics.schema.keymgmtrequest.UnsignedRequestDataTransfer;
import de.garvovio.ebics.schema.keymgmtrequest.UnsignedRequestHeader;
import de.garvovio.ebics.schema.keymgmtrequest.UnsignedRequestStaticHeader;
import de.garvovio.ebics.schema.keymgmtresponse.EbicsKeyManagementResponse;
import de.garvovio.ebics.schema.orders.HCARequestOrderData;
import de.garvovio.ebics.schema.orders.HIARequestOrderData;
import de.garvovio.ebics.schema.orders.HSARequestOrderData;
import de.garvovio.ebics.schema.orders.StandardOrderParams;
import de.garvovio.ebics.schema.orders.UserSignatureData;
import de.garvovio.ebics.schema.request.Body;
import de.garvovio.ebics.schema.request.DataTransfer;
import de.garvovio.ebics.schema.request.EbicsRequest;
import de.garvovio.ebics.schema.request.Header;
import de.garvovio.ebics.schema.request.Mutable;
import de.garvovio.ebics.schema.request.OrderAttribute;
import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.request.Static;
import de.garvovio.ebics.schema.response.EbicsException;
import de.garvovio.ebics.schema.s001.SignaturePubKeyInfoType;
import de.garvovio.ebics.schema.s001.SignaturePubKeyOrderData;
import de.garvovio.ebics.schema.signature.RSAKeyValue;
import de.garvovio.ebics.schema.signature.X509Data;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyInfo;
import de.garvovio.ebics.schema.types.AuthenticationVersion;
import de.garvovio.ebics.schema.types.DataDigest;
import de.garvovio.ebics.schema.types.EncryptionPubKeyInfo;
import de.garvovio.ebics.schema.types.EncryptionVersion;
import de.garvovio.ebics.schema.types.HostID;
import de.garvovio.ebics.schema.types.NumSegments;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.PubKeyInfo;
import de.garvovio.ebics.schema.types.PubKeyValue;
import de.garvovio.ebics.schema.types.SecurityMedium;
import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.ebics.schema.types.TransactionPhase;
import de.garvovio.ebics.schema.types.UserID;
import de.garvovio.ebics.security.AuthenticationHandler;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.ebics.security.SignatureHandler;
import de.garvovio.zkasecurity.A004PublicKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.List;

public class KeyManagement
{
	/**
	 * Shared by every send method; its lastOrderID, order numbering and user objects are read and
	 * changed as orders are sent.
	 */
	private final EbicsSession session;

	public KeyManagement (EbicsSession session)
	{
		this.session = session;
	}

	/**
	 * Lock an existing EBICS-Access
	 * @return ID of generated OrderID
	 *
	 * @throws EbicsException
	 * @throws IOException
	 */
	public OrderID lockAccess()
		throws IOException, EbicsException
	{
		// A null proposal leaves the order number entirely to session.nextOrderID.
		return lockAccess (null);
	}

	/**
	 * Lock an existing EBICS-Access
	 * @return ID of generated OrderID
	 *
	 * @throws EbicsException
	 * @throws IOException
	 */
	public OrderID lockAccess(OrderID proposed)
		throws IOException, EbicsException
	{
		// The SPR order carries no real payload, only a signature over SPR_BYTES, so the request
		// consists of a signed initialisation whose data part is the user signature alone.
		final ProtocolVersion pv = session.getProtocolVersion();
		// The order attribute is set only for protocol versions below H005 and is null from H005
		// on; the same version switch is used in every order built here.
		Static sh = session.createStaticHeader(OrderType.SPR,
				session.nextOrderID(OrderType.SPR, proposed),
				pv.compareTo(ProtocolVersion.H005) < 0 ? OrderAttribute.UZHNN : null,
				new SecurityMedium(session.businessUser.getSecurityMedium()),
				new StandardOrderParams (null));

		// The digest is taken over the single space in SPR_BYTES with the business user's
		// signature algorithm. The same bytes are returned by buildLockAccess, so a signature
		// computed elsewhere over those bytes matches this digest.
		byte[] digest = SignatureHandler.getInstance(session.businessUser.getSignatureVersion()).getMessageDigest().digest(SPR_BYTES);

		Header header = new Header(sh, new Mutable(TransactionPhase.INITIALIZATION, null));

		Date now = new Date();
		UserSignatureData usd = new UserSignatureData(session.getProtocolVersion());
		// Signs the digest as the business user and stores the result in usd, with the current
		// time and a fixed source label.
		session.addSignatureData(usd, session.businessUser, digest,
			"memory", now, "SPR");

		DataTransfer dataTransfer = new DataTransfer();
		// From H005 on the request also carries the digest itself next to the signature; older
		// versions send only the signature data.
		if (session.getProtocolVersion().compareTo(ProtocolVersion.H005) >= 0)
			dataTransfer.setDataDigest(new DataDigest(digest, session.businessUser.getSignatureVersion()));
		dataTransfer.setSignatureData(usd);

		// Zero segments, because no order data follows the initialisation step; only the encrypted
		// signature data travels in this request.
		sh.getInitialisation().setNumSegments(new NumSegments (0));

		// The signature data is encrypted for the bank with its encryption key and key digest, so
		// the bank keys must already be known to the session before an order is locked.
		dataTransfer.encrypt(session.getEncryptionHandler(), session.getBankEncrKey(), session.bankEncrDigest, null);
		Body body = new Body (new Body.InitialisationBody(null, dataTransfer));

		EbicsRequest ebics = new EbicsRequest (pv, header, body);

		// Sent signed with the user's authentication key; the server's reply is handled by the
		// session.
		session.sendSigned (ebics);
		// Returns the order ID the session holds as last after sending, not the local value handed
		// to the static header.
		return session.lastOrderID;
	}

	/**
	 * Send public keys
	 *
	 * @param newAuthKey RSA-public key for authentication
	 * @param newEncrKey RSA-public key for encryption
	 * @return OrderID of this order
	 * @throws IOException
	 * @throws EbicsException An error occured on the server-side
	 */
	@Deprecated
	public OrderID sendHCA (RSAPublicKey newAuthKey, RSAPublicKey newEncrKey)
		throws IOException, EbicsException
	{
		// Passes null for both certificate lists; under H005 and later with sanity checks on, fill
		// then rejects the call because certificates are required there.
		return sendHCA (newAuthKey, null, newEncrKey, null);
	}

	/**
	 * Send public keys
	 *
	 * @param newAuthKey RSA-public key for authentication
	 * @param newEncrKey RSA-public key for encryption
	 * @return OrderID of this order
	 * @throws IOException
	 * @throws EbicsException An error occured on the server-side
	 */
	public OrderID sendHCA (RSAPublicKey newAuthKey, List<X509Certificate> authCerts, RSAPublicKey newEncrKey, List<X509Certificate> encrCerts)
		throws IOException, EbicsException
	{
        FileTransfer transfer = new FileTransfer(session);
		// The HCA order data is uploaded as an ordinary signed upload of type HCA; the boolean and
		// null arguments are passed through to FileTransfer unchanged.
		return transfer.sendFile(buildHCARequest(newAuthKey, authCerts, newEncrKey, encrCerts), OrderType.HCA, null, false);
	}

	public byte[] buildHCARequest(RSAPublicKey newAuthKey, List<X509Certificate> authCerts, RSAPublicKey newEncrKey, List<X509Certificate> encrCerts)
	{
		// Takes protocol version, partner and business user from the session and delegates to the
		// static builder.
		return buildHCA(session.getProtocolVersion(), session.getPartnerID(), session.getBusinessUserID(), newAuthKey, authCerts, newEncrKey, encrCerts);
	}

	public static byte[] buildHCA(ProtocolVersion protocolVersion, PartnerID partnerId, UserID userid, RSAPublicKey newAuthKey, List<X509Certificate> authCerts, RSAPublicKey newEncrKey, List<X509Certificate> encrCerts)
	{
		// The encryption and authentication versions come from the handlers for the given protocol
		// version, not from the session, so the static builder gives the same result without a
		// session.
		final EncryptionVersion ev = EncryptionHandler.getInstance(protocolVersion).getVersion();
		final AuthenticationVersion av = AuthenticationHandler.getInstance(protocolVersion).getVersion();
		final short pv = protocolVersion.getVersion();
		AuthenticationPubKeyInfo authenticationPubKeyInfo = new AuthenticationPubKeyInfo (av);
		// Each key info gets the raw RSA key up to H004 and the certificates from H003 on, as
		// decided in fill.
		fill(authenticationPubKeyInfo, pv, newAuthKey, authCerts);
		EncryptionPubKeyInfo encryptionPubKeyInfo = new EncryptionPubKeyInfo(ev);
		fill(encryptionPubKeyInfo, pv, newEncrKey, encrCerts);

		HCARequestOrderData hca = new HCARequestOrderData(protocolVersion,
			authenticationPubKeyInfo, encryptionPubKeyInfo,
			partnerId, userid);

		// Serialized XML order data, ready to be signed and uploaded.
		return EbicsPrintStream.toByteArray(hca);
	}

	/**
	 * @return OrderID of order
	 */
	public OrderID sendHCS (SignatureVersion sigVersion, RSAPublicKey newSigKey, List<X509Certificate> sigCerts, RSAPublicKey newAuthKey, List<X509Certificate> authCerts, RSAPublicKey newEncrKey, List<X509Certificate> encrCerts)
		throws IOException, EbicsException
	{
        FileTransfer transfer = new FileTransfer(session);
		// HCS replaces signature, authentication and encryption keys in one upload; the bytes come
		// from buildHCSRequest.
		return transfer.sendFile(buildHCSRequest(sigVersion, newSigKey, sigCerts, newAuthKey, authCerts, newEncrKey, encrCerts), OrderType.HCS, null, false);
	}

	public OrderID sendH3K (SignatureVersion sigVersion,
		List<X509Certificate> sigCerts, List<X509Certificate> authCerts, List<X509Certificate> encrCerts)
		throws IOException, EbicsException
	{
		// The H3K order data holds only certificates, one list for each of signature,
		// authentication and encryption, and no raw RSA keys.
		byte[] h3kBytes = buildH3K(sigVersion, sigCerts, authCerts, encrCerts);

		final EbicsBusinessUser businessUser = session.businessUser;
		final EbicsPartner partner = session.systemUser.getPartner();
		final ProtocolVersion pv = session.getProtocolVersion();

		// No order ID is requested from the session here, unlike INI, HIA and HSA; the order ID is
		// taken from the response below if the session has none.
		UnsecuredRequestOrderDetails orderDetails = new UnsecuredRequestOrderDetails(OrderType.H3K, null,
			pv.compareTo(ProtocolVersion.H005) < 0 ? OrderAttribute.OZNNN : null);

		// Host and partner come from the partner of the system user, while user ID and security
		// medium come from the business user.
		UnsignedRequestStaticHeader staticHeader = new UnsignedRequestStaticHeader (new HostID (partner.getBank().getHostId()),
			new PartnerID (partner.getPartnerID()),
			new UserID (businessUser.getUserID()),
			orderDetails,
			new SecurityMedium (businessUser.getSecurityMedium()));

		staticHeader.setProduct(session.product);
		UnsignedRequestHeader header = new UnsignedRequestHeader(staticHeader);

		ByteArrayInputStream bis = new ByteArrayInputStream(h3kBytes);
		SignatureHandler sh = SignatureHandler.getInstance(businessUser.getSignatureVersion());
		UserSignatureData usd = new UserSignatureData(pv);
		// The H3K bytes are hashed with the business user's signature algorithm and signed; the
		// unsigned request carries that signature next to the plain order data.
		session.addSignatureData(usd, session.businessUser, sh.getDigest(bis), "memory", new Date(), "H3K");

		UnsignedRequestDataTransfer dataTransfer = new UnsignedRequestDataTransfer(usd, h3kBytes);

		UnsignedRequestBody body = new UnsignedRequestBody(dataTransfer);
		EbicsUnsignedRequest ebics = new EbicsUnsignedRequest (pv, header, body);

		// The response is parsed with a key management parser matching the request's protocol
		// version.
		EbicsKeyManagementResponse rebics = (EbicsKeyManagementResponse)session.sendRequest (ebics, EbicsKeyManagementResponse.createParser (ebics.getVersion()));

		// If no last order ID is recorded in the session, the one reported by the bank is stored,
		// so callers always get a value when the bank sends one.
		if (session.lastOrderID == null)
			session.lastOrderID =  rebics.getHeader().getMutable().getOrderID();
		// checkOK runs after the order ID is stored, so an order ID returned by the bank is kept
		// in the session even when this call then throws.
		rebics.checkOK();

		return session.lastOrderID;
	}

	public byte[] buildH3K (SignatureVersion sigVersion,
		List<X509Certificate> sigCerts, List<X509Certificate> authCerts, List<X509Certificate> encrCerts)
	{
		return buildH3K(session.getProtocolVersion(), session.getPartnerID(), session.getBusinessUserID(), sigVersion, sigCerts, authCerts, encrCerts);
	}

	public static byte[] buildH3K (ProtocolVersion protVersion, PartnerID partnerId, UserID userId, SignatureVersion sigVersion,
		List<X509Certificate> sigCerts, List<X509Certificate> authCerts, List<X509Certificate> encrCerts)
	{
		final SignatureCertificateInfoType sci = new SignatureCertificateInfoType(new X509Data(sigCerts), sigVersion);
		// Authentication and encryption versions are derived from the protocol version, while the
		// signature version is chosen by the caller.
		final AuthenticationCertificateInfoType aci = new AuthenticationCertificateInfoType(new X509Data (authCerts),
			AuthenticationHandler.getInstance(protVersion).getVersion());
		final EncryptionCertificateInfoType eci = new EncryptionCertificateInfoType(new X509Data (encrCerts),
			EncryptionHandler.getInstance(protVersion).getVersion());

		H3KRequestOrderData h3k = new H3KRequestOrderData (protVersion, sci, aci, eci, partnerId, userId);
		return EbicsPrintStream.toByteArray(h3k);
	}

	public byte[] buildHCSRequest(SignatureVersion sigVersion, RSAPublicKey newSigKey, List<X509Certificate> sigCerts, RSAPublicKey newAuthKey, List<X509Certificate> authCerts, RSAPublicKey newEncrKey, List<X509Certificate> encrCerts)
	{
		// Delegates to the static builder with the session's protocol version, partner and
		// business user.
		return buildHCS(session.getProtocolVersion(), session.getPartnerID(), session.getBusinessUserID(),
			sigVersion, newSigKey, sigCerts, newAuthKey, authCerts, newEncrKey, encrCerts);
	}

	public static byte[] buildHCS(ProtocolVersion protocolVersion, PartnerID partnerId, UserID userId,
		SignatureVersion sigVersion, RSAPublicKey newSigKey, List<X509Certificate> sigCerts,
		RSAPublicKey newAuthKey, List<X509Certificate> authCerts,
		RSAPublicKey newEncrKey, List<X509Certificate> encrCerts)
	{
		short pv = protocolVersion.getVersion();
		// HCS order data is built only for H003 and later. Below that the call fails when sanity
		// checks are on; otherwise the data is built as H003, so protocol version 2 yields H003
		// order data.
		if (pv < 3)
		{
			if (EbicsSession.SANITY_CHECK)
				throw new IllegalArgumentException("HCS is not supported in " + protocolVersion);
			protocolVersion = ProtocolVersion.H003;
			pv = 3;
		}
		// Handlers are looked up after the fallback, so for an H002 call with sanity checks off
		// they belong to H003.
		final EncryptionVersion ev = EncryptionHandler.getInstance(protocolVersion).getVersion();
		final AuthenticationVersion av = AuthenticationHandler.getInstance(protocolVersion).getVersion();

		// Signature
		SignaturePubKeyInfoType signaturePubKeyInfo = new SignaturePubKeyInfoType(sigVersion);
		fill(signaturePubKeyInfo, pv, newSigKey, sigCerts);

		// Auth
		AuthenticationPubKeyInfo authenticationPubKeyInfo = new AuthenticationPubKeyInfo (av);
		fill(authenticationPubKeyInfo, pv, newAuthKey, authCerts);

		// Encr
		EncryptionPubKeyInfo encryptionPubKeyInfo = new EncryptionPubKeyInfo(ev);
		fill(encryptionPubKeyInfo, pv, newEncrKey, encrCerts);

		// The protocol version given here is the possibly adjusted one, matching the handler
		// versions above.
		HCSRequestOrderData hcs = new HCSRequestOrderData (protocolVersion,
			authenticationPubKeyInfo, encryptionPubKeyInfo,
			signaturePubKeyInfo,
			partnerId, userId);

		return EbicsPrintStream.toByteArray(hcs);
	}

	public OrderID sendHIA (RSAPublicKey encrKey, List<X509Certificate> encrCerts,
		RSAPublicKey authKey, List<X509Certificate> authCerts)
		throws IOException, EbicsException
	{
		final ProtocolVersion protocolVersion = session.getProtocolVersion();
		final short pv = protocolVersion.getVersion();

		final EbicsBusinessUser businessUser = session.businessUser;
		final EbicsPartner partner = session.systemUser.getPartner();

		final EncryptionVersion ev = session.getEncryptionHandler().getVersion();
		final AuthenticationVersion av = session.getAuthenticationHandler().getVersion();

		// A fresh order ID is drawn from the session for HIA; the order attribute is only set
		// below H005.
		UnsecuredRequestOrderDetails orderDetails = new UnsecuredRequestOrderDetails(OrderType.HIA, session.nextOrderID(OrderType.HIA, null),
			protocolVersion.compareTo(ProtocolVersion.H005) < 0 ? OrderAttribute.DZNNN : null);

		UnsecuredRequestStaticHeader staticHeader = new UnsecuredRequestStaticHeader (new HostID (partner.getBank().getHostId()),
			new PartnerID (partner.getPartnerID()),
			new UserID (businessUser.getUserID()),
			orderDetails,
			new SecurityMedium ("0000"));
		staticHeader.setProduct(session.product);

		// The system ID is added only when the business user and system user are different
		// objects; a reference comparison, not a comparison of user IDs.
		if (businessUser != session.systemUser)
			staticHeader.setSystemID(new UserID(session.systemUser.getUserID()));

		UnsecuredRequestHeader header = new UnsecuredRequestHeader(staticHeader);

		// Authentication

	    AuthenticationPubKeyInfo authenticationPubKeyInfo = new AuthenticationPubKeyInfo (av);
	    // Authentication and encryption keys go through fill with the session's handler versions;
	    // from H005 with sanity checks on, empty certificate lists throw before anything is sent.
	    fill(authenticationPubKeyInfo, pv, authKey, authCerts);

		// Encryption
	    EncryptionPubKeyInfo encryptionPubKeyInfo = new EncryptionPubKeyInfo(ev);
	    fill(encryptionPubKeyInfo, pv, encrKey, encrCerts);

		HIARequestOrderData hia = new HIARequestOrderData (protocolVersion,
			authenticationPubKeyInfo, encryptionPubKeyInfo,
			session.getPartnerID(), session.getBusinessUserID());


		// HIA is unsecured: the order data is sent without a user signature, unlike HSA and H3K.
		UnsecuredRequestDataTransfer dataTransfer = new UnsecuredRequestDataTransfer(hia);
		UnsecuredRequestBody body = new UnsecuredRequestBody(dataTransfer);
		EbicsUnsecuredRequest ebics = new EbicsUnsecuredRequest (protocolVersion, header, body);

		EbicsKeyManagementResponse rebics = (EbicsKeyManagementResponse)session.sendRequest (ebics, EbicsKeyManagementResponse.createParser (ebics.getVersion()));

		// Same order ID handling as sendH3K: a bank-assigned ID is stored only when the session
		// has none, and checkOK runs afterwards.
		if (session.lastOrderID == null)
			session.lastOrderID =  rebics.getHeader().getMutable().getOrderID();
		rebics.checkOK();

		return session.lastOrderID;
	}
	/**
	 * Up to H004 the RSA key value is always set; from H003 the certificates are added when
	 * present. Examples: pv 2 gives key only; pv 4 with certificates gives key and certificates;
	 * pv 5 with certificates gives certificates only; pv 5 without certificates throws only when
	 * sanity checks are on, otherwise the info is left with neither.
	 */
	private static void fill(PubKeyInfo pubKeyInfo, short pv, RSAPublicKey rsaKey, List<X509Certificate> certs)
	{
		// With sanity checks off a null key is still wrapped in an RSAKeyValue here.
		if (pv <= 4)
		{
			 // RsaKeyValue is mandatory in H004 and earlier
	        if (EbicsSession.SANITY_CHECK && rsaKey == null)
	        	throw new NullPointerException ("RSA key missing");
	        PubKeyValue pubKeyValue = new PubKeyValue(new RSAKeyValue(rsaKey));
	        pubKeyInfo.setPubKeyValue(pubKeyValue);
		}
		if (pv > 2)
		{
		    // X509Data is optional before H005 and mandatory from H005 on
			if (certs != null && !certs.isEmpty())
				pubKeyInfo.setX509Data(new X509Data (certs));
			else if (EbicsSession.SANITY_CHECK && pv >= 5)
				 throw new IllegalArgumentException ("Certificates required in H00" + pv);
		}
	}

	/**
	 * HSA sends authentication and encryption keys like HIA, but as an unsigned request signed by
	 * the business user's existing signature key.
	 */
	public OrderID sendHSA (RSAPublicKey encrKey, RSAPublicKey authKey) throws IOException, EbicsException
	{
		final ProtocolVersion protocolVersion = session.getProtocolVersion();
		final short pv = protocolVersion.getVersion();

		final EbicsBusinessUser businessUser = session.businessUser;
		final EbicsPartner partner = session.systemUser.getPartner();

		final EncryptionVersion ev = session.getEncryptionHandler().getVersion();
		final AuthenticationVersion av = session.getAuthenticationHandler().getVersion();

		UnsecuredRequestOrderDetails orderDetails = new UnsecuredRequestOrderDetails(OrderType.HSA, session.nextOrderID(OrderType.HSA, null),
			protocolVersion.compareTo(ProtocolVersion.H005) < 0 ? OrderAttribute.OZNNN : null);
		UnsignedRequestStaticHeader staticHeader = new UnsignedRequestStaticHeader (new HostID (partner.getBank().getHostId()),
			new PartnerID (partner.getPartnerID()),
			new UserID (businessUser.getUserID()), orderDetails,
			new SecurityMedium (businessUser.getSecurityMedium()));
		staticHeader.setProduct(session.product);

		UnsignedRequestHeader header = new UnsignedRequestHeader(staticHeader);

		// Auth
		AuthenticationPubKeyInfo authenticationPubKeyInfo = new AuthenticationPubKeyInfo (av);
		// No certificates are passed, so for H005 and later fill throws when sanity checks are on
		// and otherwise leaves both infos without key data.
		fill(authenticationPubKeyInfo, pv, authKey, null);

		// Encr
		EncryptionPubKeyInfo encryptionPubKeyInfo = new EncryptionPubKeyInfo(ev);
		fill(encryptionPubKeyInfo, pv, encrKey, null);

		HSARequestOrderData hsa = new HSARequestOrderData (protocolVersion,
			authenticationPubKeyInfo, encryptionPubKeyInfo,
			session.getPartnerID(), session.getBusinessUserID());

		// The serialized bytes are both hashed for the signature and sent as order data, so the
		// signature covers exactly the transmitted bytes.
		final byte[] hsaBytes = EbicsPrintStream.toByteArray(hsa);
		ByteArrayInputStream bis = new ByteArrayInputStream(hsaBytes);
		SignatureHandler sh = SignatureHandler.getInstance(businessUser.getSignatureVersion());
		UserSignatureData usd = new UserSignatureData (protocolVersion);
		session.addSignatureData(usd, session.businessUser, sh.getDigest(bis), "memory", new Date(), "HSA");

		UnsignedRequestDataTransfer dataTransfer = new UnsignedRequestDataTransfer(usd, hsaBytes);

		UnsignedRequestBody body = new UnsignedRequestBody(dataTransfer);
		EbicsUnsignedRequest ebics = new EbicsUnsignedRequest (protocolVersion, header, body);

		// Sent via the same key management parser and order ID handling as HIA and H3K.
		EbicsKeyManagementResponse rebics = (EbicsKeyManagementResponse)session.sendRequest (ebics, EbicsKeyManagementResponse.createParser (ebics.getVersion()));

		if (session.lastOrderID == null)
			session.lastOrderID =  rebics.getHeader().getMutable().getOrderID();
		rebics.checkOK();

		return session.lastOrderID;
	}

	public OrderID sendINI (SignatureVersion version, RSAPublicKey sigKey, List<X509Certificate> sigCerts) throws IOException, EbicsException
	{
		final EbicsBusinessUser businessUser = session.businessUser;
		final EbicsPartner partner = session.systemUser.getPartner();
		final ProtocolVersion pv = session.getProtocolVersion();

		// INI uses a new order ID from the session and, below H005, an order attribute.
		UnsecuredRequestOrderDetails orderDetails = new UnsecuredRequestOrderDetails(OrderType.INI,
			session.nextOrderID(OrderType.INI, null),
			pv.compareTo(ProtocolVersion.H005) < 0 ? OrderAttribute.DZNNN : null);

		PartnerID partnerID = new PartnerID (partner.getPartnerID());
		UserID userID = new UserID (businessUser.getUserID());

		UnsecuredRequestStaticHeader staticHeader = new UnsecuredRequestStaticHeader (new HostID (partner.getBank().getHostId()),
			partnerID, userID,
			orderDetails, new SecurityMedium (businessUser.getSecurityMedium()));
		staticHeader.setProduct(session.product);

		// Like HIA, the system ID is set only when system user and business user are different
		// objects.
		if (session.systemUser != session.businessUser)
			staticHeader.setSystemID(new UserID (session.systemUser.getUserID()));
		UnsecuredRequestHeader header = new UnsecuredRequestHeader(staticHeader);

		final byte[] ini;
		// The system property ebics.xml_ini forces the XML form when it parses as true, ignoring
		// case; absent or any other value leaves it false.
		final boolean xmlIni = Boolean.parseBoolean(System.getProperty("ebics.xml_ini"));
		// The A004 form is used only for A004 keys with a null certificate list, no XML override
		// and a user ID of at most 8 characters. Example: user ID ABC12345 with A004 and no
		// certificates takes this branch; a 9-character ID, an empty but non-null list or the
		// property set to true goes to the XML form.
		if (version.equals(SignatureVersion.A004) && sigCerts == null && !xmlIni && userID.getValue().length() <= 8)
		{
			// With sanity checks on, the A004 form is rejected for H005 and later; with them off
			// it is still sent.
			if (EbicsSession.SANITY_CHECK && pv.compareTo(ProtocolVersion.H005) >= 0)
				throw new IllegalArgumentException (version + " not allowed in " + pv);

			// this was removed in H005
			ini = A004PublicKey.getINI(businessUser.getUserID(), sigKey);
		} else {
			// XML form: the signature key info is filled by protocol version and wrapped with
			// partner and user ID.
			SignaturePubKeyInfoType spki = new SignaturePubKeyInfoType(version);
			fill(spki, pv.getVersion(), sigKey, sigCerts);

			SignaturePubKeyOrderData spkod = new SignaturePubKeyOrderData (pv, spki, partnerID, userID);
			ini = EbicsPrintStream.toByteArray(spkod);
		}

		// INI is unsecured, so the order data is sent as is, with no user signature.
		UnsecuredRequestDataTransfer dataTransfer = new UnsecuredRequestDataTransfer(ini);

		UnsecuredRequestBody body = new UnsecuredRequestBody(dataTransfer);
		EbicsUnsecuredRequest ebics = new EbicsUnsecuredRequest (pv, header, body);

		// Same response handling as HIA: a bank-assigned order ID is stored when none is recorded,
		// then checkOK may throw.
		EbicsKeyManagementResponse rebics = (EbicsKeyManagementResponse)session.sendRequest (ebics, EbicsKeyManagementResponse.createParser (ebics.getVersion()));

		if (session.lastOrderID == null)
			session.lastOrderID =  rebics.getHeader().getMutable().getOrderID();
		rebics.checkOK();

		return session.lastOrderID;
	}

	/**
	 * @return Auftragsnummer
	 */
	@Deprecated
	public OrderID sendPUB (SignatureVersion version, RSAPublicKey sigKey) throws IOException, EbicsException
	{
		// Passes no certificates, so A004 keys take the A004 form in buildPUB unless the XML
		// property is set.
		return sendPUB(version, sigKey, null);
	}

	/**
	 * @return Auftragsnummer
	 */
	public OrderID sendPUB (SignatureVersion version, RSAPublicKey sigKey, List<X509Certificate> sigCerts) throws IOException, EbicsException
	{
	    FileTransfer transfer = new FileTransfer(session);
		byte[] ini = buildPUBRequest(version, sigKey, sigCerts);
		// PUB is uploaded as ordinary signed order data through FileTransfer.
		return transfer.sendFile(ini, OrderType.PUB, null, false);
	}

	public byte[] buildPUBRequest(SignatureVersion version, RSAPublicKey sigKey, List<X509Certificate> sigCerts)
	{
		// Delegates to the static builder with the session's protocol version, partner and
		// business user.
		return buildPUB(session.getProtocolVersion(), session.getPartnerID(), session.getBusinessUserID(),
			version, sigKey, sigCerts);
	}

	/**
	 * Order data signed for an SPR lock; lockAccess hashes exactly these bytes.
	 */
	private final static byte[] SPR_BYTES = {' '}; // single whitespace char

	public static byte[] buildLockAccess ()
	{
		// A copy is returned so callers cannot change the shared array that lockAccess hashes.
		return SPR_BYTES.clone();
	}

	public static byte[] buildPUB(ProtocolVersion pv, PartnerID partnerId, UserID userId, SignatureVersion version, RSAPublicKey sigKey, List<X509Certificate> sigCerts)
	{
		final boolean xmlIni = Boolean.parseBoolean(System.getProperty("ebics.xml_ini"));
		// Unlike sendINI, an empty certificate list also selects the A004 form, and neither the
		// user ID length nor the protocol version is checked here.
		if (version.equals(SignatureVersion.A004) && (sigCerts == null || sigCerts.isEmpty()) && !xmlIni)
			return  A004PublicKey.getINI(userId.getValue(), sigKey);

		// Otherwise the XML signature key info is built and filled according to the protocol
		// version.
		SignaturePubKeyInfoType spki = new SignaturePubKeyInfoType(version);
		fill(spki, pv.getVersion(), sigKey, sigCerts);

		SignaturePubKeyOrderData spkod = new SignaturePubKeyOrderData (pv, spki, partnerId, userId);
		return EbicsPrintStream.toByteArray(spkod);
	}
}
