/*
 * Moves order data to and from the bank in segmented, encrypted transactions over the session. An
 * upload builds a SendTransferState from the content and sends an initialisation with the static
 * header, the signatures and the encryption data. It then sends one TRANSFER request per segment.
 * A download's initialisation returns the first segment and the transaction key; the other
 * segments are fetched, decrypted and inflated together into the destination, and a receipt ends
 * the transaction. Every request goes through session.sendSigned, and the session's lastOrderID
 * and bankEncrDigest, set while a request is built or answered, are read right afterwards.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.h005.BTFParamsTyp;
import de.garvovio.ebics.schema.h005.FileNameStringType;
import de.garvovio.ebics.schema.orders.PreValidationRequest;
import de.garvovio.ebics.schema.orders.StandardOrderParams;
import de.garvovio.ebics.schema.orders.TransferReceipt;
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
import de.garvovio.ebics.schema.response.EbicsResponse;
import de.garvovio.ebics.schema.response.UnknownTransactionIdException;
import de.garvovio.ebics.schema.types.DataDigest;
import de.garvovio.ebics.schema.types.HostID;
import de.garvovio.ebics.schema.types.NumSegments;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.ReceiptCode;
import de.garvovio.ebics.schema.types.SecurityMedium;
import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.ebics.schema.types.TransactionID;
import de.garvovio.ebics.schema.types.TransactionPhase;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.io.ContentFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.InflaterInputStream;

import org.xml.sax.SAXException;

/**
 * Uploads and downloads of order data: signed and encrypted, in segments of
 * {@link SendTransferState#BLOCK_SIZE}.
 */
public class FileTransfer {

    protected final EbicsSession session;

    /**
     * When set, each upload through the content-factory path also feeds its order data to it, and
     * its prevalidation request goes into the initialisation.
     */
    private PreValidationSupplier preValidationSupplier;

    public FileTransfer(EbicsSession session) {
        this.session = session;
    }

    /**
     * @param preValidationSupplier Gets the order data of the next uploads from a content factory
     *            and gives their prevalidation request.
     */
    public void setPreValidationSupplier(PreValidationSupplier preValidationSupplier) {
        this.preValidationSupplier = preValidationSupplier;
    }

    /**
     * Uploads order data signed by the business user, or only transported.
     *
     * @return the order ID
     */
    public OrderID sendFile(final byte[] orderData, OrderType orderType, OrderID orderID, boolean onlyTransport)
            throws IOException, EbicsException {
        // Each getContent call returns a new stream over the same array, so the content can be
        // read again from its start.
        ContentFactory factory = new ContentFactory() {
            private static final long serialVersionUID = 1L;

            @Override
            public InputStream getContent() {
                return new ByteArrayInputStream(orderData);
            }
        };
        // Only the session's business user signs; the returned ID is the one the bank gave, if
        // any, else the one sent.
        return sendFileIntern(factory, null, orderType, orderID, new EbicsBusinessUser[] { session.businessUser },
                onlyTransport, new StandardOrderParams(null), null).getOrderID();
    }

    SendTransferState sendFileIntern(ContentFactory factory, String localFilename, OrderType orderType, OrderID orderID,
            EbicsBusinessUser[] signers, boolean onlyTransport, EbicsElement params, String fileName)
            throws IOException, EbicsException {
        OutputStream pipe = null;
        if (preValidationSupplier != null) {
            // Cleared first so data from an earlier upload does not reach this upload's
            // prevalidation.
            preValidationSupplier.reset();
            pipe = new OutputStream() {
                @Override
                public void write(int b) {
                    // Single bytes go through the array form, so the supplier only ever receives
                    // write(b, off, len).
                    write(new byte[] { (byte) b }, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    preValidationSupplier.write(b, off, len);
                }
            };
        }
        // a file name given here is the BTF parameters' fileName
        if (fileName != null)
            ((BTFParamsTyp) params).setFileName(new FileNameStringType(fileName));
        // Transport-only uploads get no signers, which send treats as unsigned: no signature data
        // and, before H005, attribute DZHNN.
        EbicsBusinessUser[] signing = onlyTransport ? new EbicsBusinessUser[0] : signers;
        // nextOrderID keeps orderID if one is given, else takes the partner's next ID, or null for
        // key-management types from H004 on.
        SendTransferState state = new SendTransferState(session.getEncryptionHandler(), factory,
                session.nextOrderID(orderType, orderID), pipe, signing);
        PreValidationRequest preValidation = preValidationSupplier == null ? null : preValidationSupplier.getPrevalidationRequest();
        // The BTF file name takes precedence over the local file name; the chosen name reaches
        // each signer's sign call.
        return send(state, orderType, signing, preValidation, params,
                fileName != null ? fileName : localFilename);
    }

    @SuppressWarnings("deprecation")
    SendTransferState sendFileIntern(InputStream in, long zipLength, OrderType orderType, OrderID orderID,
            UserSignature[] signatures, boolean onlyTransport, PreValidationRequest preValidation, EbicsElement params)
            throws IOException, EbicsException {
        // The stream path reads through EbicsLog.wrapDataInput with a known zipLength and feeds no
        // prevalidation pipe.
        SendTransferState state = new SendTransferState(session.getEncryptionHandler(), EbicsLog.wrapDataInput(in), zipLength,
                session.nextOrderID(orderType, orderID), null, null);
        // The given signatures are UserSignature objects, whose signatures
        // EbicsSession.addSignatureData does not copy to the signature log.
        return send(state, orderType, onlyTransport ? new UserSignature[0] : signatures, preValidation, params, null);
    }

    /**
     * Initialisation with the signatures, then the segments of the encrypted order data.
     */
    private SendTransferState send(SendTransferState state, OrderType orderType, EbicsBusinessUser[] signers,
            PreValidationRequest preValidation, EbicsElement params, String fileName) throws IOException, EbicsException {
        final ProtocolVersion pv = session.getProtocolVersion();
        final EncryptionHandler encrHandler = session.getEncryptionHandler();
        boolean signed = signers.length > 0;
        // Before H005 the attribute is OZHNN with signatures and DZHNN without; from H005 on none
        // is sent. createStaticHeader may run HPB first, and it sets session.bankEncrDigest, which
        // the encryption below needs.
        Static sh = session.createStaticHeader(orderType, state.getOrderID(),
                pv.compareTo(ProtocolVersion.H005) < 0 ? (signed ? OrderAttribute.OZHNN : OrderAttribute.DZHNN) : null,
                new SecurityMedium(session.businessUser.getSecurityMedium()), params);
        sh.getInitialisation().setNumSegments(new NumSegments(state.getTotalNumberOfSegments()));

        DataTransfer dataTransfer = new DataTransfer();
        UserSignatureData usd = null;
        if (signed) {
            usd = new UserSignatureData(pv);
            // One timestamp is shared by all signers of this order.
            Date now = new Date();
            // Each signer signs the digest that matches its own version, so signers with different
            // versions can sign one order.
            for (EbicsBusinessUser signer : signers)
                session.addSignatureData(usd, signer, digest(state, signer.getSignatureVersion()), fileName, now,
                        orderType.getValue());
            // The DataDigest uses the first signer's version and is sent only from H005 on, and
            // only when that digest exists.
            SignatureVersion version = signers[0].getSignatureVersion();
            byte[] dataDigest = digest(state, version);
            if (pv.compareTo(ProtocolVersion.H005) >= 0 && dataDigest != null)
                dataTransfer.setDataDigest(new DataDigest(dataDigest, version));
        }
        dataTransfer.setSignatureData(usd);
        // Uses the digest that createStaticHeader just stored, so the encryption and the header
        // name the same bank key.
        dataTransfer.encrypt(encrHandler, session.getBankEncrKey(), session.bankEncrDigest, state.key);
        // sendSigned throws on a bad bank signature or an error return code, so no transaction ID
        // is read from a failed initialisation.
        EbicsResponse response = session.sendSigned(new EbicsRequest(pv,
                new Header(sh, new Mutable(TransactionPhase.INITIALIZATION, null)),
                new Body(new Body.InitialisationBody(preValidation, dataTransfer))));
        state.transactionID = response.getHeader().getStatic().getTransactionID();
        // sendSigned keeps an order ID given by the bank as session.lastOrderID; for
        // key-management orders from H004 on, that is the only ID.
        state.setOrderID(session.lastOrderID);

        // Requires the total length to fit in an int. With a total of 2.5 times BLOCK_SIZE, the
        // segments get BLOCK_SIZE, BLOCK_SIZE and half of BLOCK_SIZE bytes, with the last one
        // sized by what remains.
        int remaining = (int) state.totalLength;
        while (state.segmentNumber <= state.numSegments) {
            byte[] segment = new byte[Math.min(remaining, SendTransferState.BLOCK_SIZE)];
            try {
                // Content shorter than totalLength ends here as an EOFException, which is reported
                // with the segment number.
                state.fillBuffer(encrHandler, segment);
            } catch (EOFException eofe) {
                throw new IOException("Order data ended before segment " + state.segmentNumber, eofe);
            }
            DataTransfer segmentTransfer = new DataTransfer();
            segmentTransfer.setRawOrderData(segment);
            // Transfer requests carry only the host ID and the transaction ID in their static
            // header, plus the segment number in the mutable one.
            session.sendSigned(new EbicsRequest(pv, new Header(transactionHeader(state.transactionID),
                    new Mutable(TransactionPhase.TRANSFER, state.getSegmentNumber())),
                    new Body(new Body.InitialisationBody(null, segmentTransfer))));
            remaining -= segment.length;
            state.segmentNumber++;
        }
        state.close();
        return state;
    }

    /**
     * A004 signers get state.digest and every other version gets state.digest5; an A006 signer,
     * for example, gets digest5.
     */
    private static byte[] digest(SendTransferState state, SignatureVersion version) {
        return version.equals(SignatureVersion.A004) ? state.digest : state.digest5;
    }

    private Static transactionHeader(TransactionID transactionID) {
        return new Static(new HostID(session.bank.getHostId()), transactionID);
    }

    /**
     * Downloads all segments, decrypts and unpacks them into dest (an OutputStream or a File) and
     * sends the receipt; a local write failure is thrown as LocalIOException after the receipt.
     */
    FetchTransferState fetchFileIntern(OrderType orderType, EbicsElement params, Object dest)
            throws IOException, EbicsException {
        final ProtocolVersion pv = session.getProtocolVersion();
        // No order ID is proposed for downloads; before H005 the attribute is DZHNN.
        Static sh = session.createStaticHeader(orderType, null,
                pv.compareTo(ProtocolVersion.H005) < 0 ? OrderAttribute.DZHNN : null,
                new SecurityMedium(session.businessUser.getSecurityMedium()), params);
        EbicsResponse response = session.sendSigned(new EbicsRequest(pv,
                new Header(sh, new Mutable(TransactionPhase.INITIALIZATION, null)), new Body()));
        TransactionID transactionID = response.getHeader().getStatic().getTransactionID();
        // The initialisation response already holds the first segment and the encrypted
        // transaction key.
        DataTransfer first = response.getBody().getDataTransfer();
        FetchTransferState state;
        try {
            state = new FetchTransferState(transactionID, response.getHeader().getStatic().getNumSegments().intValue(), dest,
                    session.decryptTransactionKey(first.getDataEncryption().getTransactionKey()));
        } catch (SAXException se) {
            // A SAXException while building the state is reported as an IOException.
            throw new IOException("Download without transaction key", se);
        }

        // All encrypted segments are gathered in memory and decrypted only once they are complete,
        // so memory use grows with the download's size.
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        encrypted.write(first.getRawOrderData());
        while (state.segmentNumber <= state.numSegments) {
            response = session.sendSigned(new EbicsRequest(pv, new Header(transactionHeader(transactionID),
                    new Mutable(TransactionPhase.TRANSFER, state.getSegmentNumber())), new Body()));
            encrypted.write(response.getBody().getDataTransfer().getRawOrderData());
            state.segmentNumber++;
        }
        // The order data is decrypted with the transaction key as one stream, then inflated before
        // state.copy writes it to dest.
        state.copy(session, new InflaterInputStream(session.getEncryptionHandler().decryptContent(state.secret,
                new ByteArrayInputStream(encrypted.toByteArray()))));

        try {
            // The receipt reflects state.isError() after copying, and it is sent even when copying
            // failed.
            session.sendSigned(new EbicsRequest(pv, new Header(transactionHeader(transactionID),
                    new Mutable(TransactionPhase.RECEIPT, null)),
                    new Body(new TransferReceipt(new ReceiptCode(!state.isError())))));
        } catch (UnknownTransactionIdException utie) {
            throw new AcknowledgeFailedException(utie);
        } catch (IOException ioe) {
            // Other I/O failures are marked on the state before rethrowing, so the state shows
            // that the receipt itself failed.
            state.ioExceptionOnAcknowledge = true;
            throw ioe;
        }
        state.throwLocalException();
        return state;
    }
}
