/*
 * Prepares an upload to be sent in segments. The factory constructor reads the content once, runs
 * it through compression and encryption into a byte counter, and computes A004 and/or A005 digests
 * of the raw bytes along the way. It then opens a second read of the content for the real
 * transfer. fillBuffer pulls each segment's encrypted bytes into a caller buffer through a
 * BufferFiller. The stream fields are transient, so open() rebuilds them from the factory with the
 * stored key and replays the segments already sent.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.ebics.security.SignatureHandler;
import de.garvovio.io.BufferFiller;
import de.garvovio.io.ContentFactory;
import de.garvovio.io.NullOutputStream;
import de.garvovio.io.Streams;
import de.garvovio.io.YOutputStream;
import de.garvovio.util.SystemUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.logging.Logger;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Remembers the internal state of a file transfer in progress.
 */
public class SendTransferState extends TransferState {
    private static final long serialVersionUID = 1L;
    
    private static final Logger LOGGER = Logger.getLogger(SendTransferState.class.getName());
    
    /**
     * 786432 is 768 × 1024; segment counts round the encrypted length up to whole blocks of this
     * size.
     */
    public static final int BLOCK_SIZE = 786432; // 0.75 MB
    
    /**
     * Transient stream chain: it is null after deserialization or close(), and open() rebuilds it.
     */
    private transient InputStream src;
    private transient OutputStream out;
    private transient BufferFiller bf;
    
    /**
     * Set only by the deprecated constructor, whose input is already compressed; wrap() then
     * leaves out the deflater.
     */
    private transient boolean alreadyCompressed = false;
    private OrderID orderID;

    final long totalLength;
    final ContentFactory factory;
    /**
     * Created once per constructor and used by every wrap(), so the measuring pass and every
     * rebuilt chain encrypt with the one key.
     */
    final SecretKey key;
    /**
     * Digests of the raw content: 20 bytes for A004 signers and 32 for all others; null when no
     * signer needs that kind.
     */
    final byte[] digest;
    final byte[] digest5;

    SendTransferState(EncryptionHandler encrHandler,
            ContentFactory factory, OrderID orderID, OutputStream pipe,
            EbicsBusinessUser[] signers)
            throws IOException {
        // The segment count passed here is a placeholder that is reassigned once the length is
        // known.
        super(null, 1);
        this.orderID = orderID;
        key = strip(encrHandler.createSecretKey());
        // a first pass over the content measures the encrypted length
        NullOutputStream nos = new NullOutputStream();
        // Same encryption and compression chain as the real pass, so the counter sees the length
        // that will be transmitted.
        OutputStream os = wrap(encrHandler, nos);
        os = EbicsLog.wrapDataOutput(os);
        if (pipe != null)
            os = new YOutputStream(os, pipe);
        byte[] mySdigest = null;
        byte[] mySdigest5 = null;
        // Each array is allocated at most once, however many signers share a version; for example,
        // two A004 signers and one A005 signer give one 20-byte array and one 32-byte array.
        for (EbicsBusinessUser signer : signers) {
            if (signer.getSignatureVersion().equals(
                    SignatureVersion.A004)) {
                if (mySdigest == null) {
                    mySdigest = new byte[20];
                }
            } else {
                if (mySdigest5 == null) {
                    mySdigest5 = new byte[32];
                }
            }
        }
        digest = mySdigest;
        digest5 = mySdigest5;
        InputStream in = factory.getContent();
        // The digest streams wrap the outside of the chain, so they see the raw content before
        // compression; closing the chain inside this call flushes the deflater and cipher, which
        // makes the count below complete.
        getMessageDigest(in, os, mySdigest, mySdigest5);
        totalLength = nos.getWritten();
        // Ceiling division: 786432 bytes give 1 segment and 786433 give 2; an empty result gives
        // (−1 / 786432) + 1 = 1, because Java division truncates toward zero.
        numSegments = (int)((nos.getWritten() - 1) / BLOCK_SIZE) + 1;
        nos.close();
        this.factory = factory;
        // A fresh stream, because the measuring pass has already used up the first one.
        src = factory.getContent();
        open(encrHandler);
    }

    @Deprecated
    public SendTransferState(final EncryptionHandler encrHandler,
            final InputStream in, final long totalLength,
            OrderID orderID, byte[] digest, byte[] digest5)
            throws IOException {
        super(null, 1);
        this.digest = digest;
        this.digest5 = digest5;
        // The caller gives the plaintext length, which is converted to the encrypted length; no
        // measuring pass runs, so the digests also come from the caller.
        this.totalLength = encrHandler.computeEncryptedSize(totalLength);
        this.orderID = orderID;
        key = strip(encrHandler.createSecretKey());
        numSegments = (int)((this.totalLength - 1) / BLOCK_SIZE) + 1;
        // With no factory, this state cannot rebuild its streams after close or deserialization.
        factory = null;
        src = in;
        alreadyCompressed = true;
        open(encrHandler);
    }

    private static SecretKeySpec strip(SecretKey key) {
        // converts any key implementation into a plain SecretKeySpec
        if (key.getClass().equals(SecretKeySpec.class))
            return (SecretKeySpec)key;
        else
            return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
    }

    /**
     * Fills the given arrays in place; a null array skips that digest. Any
     * GeneralSecurityException becomes an unchecked RuntimeException.
     */
    private static void getMessageDigest(final InputStream src, OutputStream os,
            final byte[] digest, final byte[] digest5)
            throws IOException {
        try {
            if (os == null)
                os = new NullOutputStream();
            MessageDigest a004Digest = null;
            MessageDigest a005Digest = null;
            if (digest != null) {
                a004Digest = SignatureHandler.A004.getMessageDigest();
                os = new DigestOutputStream(os, a004Digest);
            }
            if (digest5 != null) {
                a005Digest = SignatureHandler.A005.getMessageDigest();
                os = new DigestOutputStream(os, a005Digest);
            }
            Streams.copy(src, os);
            if (digest != null)
                a004Digest.digest(digest, 0, 20);
            if (digest5 != null)
                a005Digest.digest(digest5, 0, 32);
        } catch (GeneralSecurityException gse) {
            throw new RuntimeException(gse);
        } finally {
            if (os != null)
                os.close();
        }
    }

    /**
     * Fills the buffer completely: output left over from the previous write goes in first, then
     * reads of up to 1024 bytes are pushed through the chain until the filler is full. At end of
     * input, close() flushes the chain's final bytes; if the buffer is still short, an
     * EOFException follows, so the buffer length must match what remains for that segment.
     */
    void fillBuffer(final EncryptionHandler encrHandler, byte[] buffer) throws IOException {
        if (bf != null) {
            bf.setBuffer(buffer);
            if (bf.isBufferFull())
                return;
        }
        if (out == null) {
            open(encrHandler);
            // open() may have replayed earlier segments into its own buffer, so the filler is
            // pointed back at the caller's buffer.
            bf.setBuffer(buffer);
        }
        byte[] myBuffer = new byte[1024];
        while (!bf.isBufferFull()) {
            int bytesRead = src.read(myBuffer);
            if (bytesRead < 0) {
                close();
                break;
            }
            out.write(myBuffer, 0, bytesRead);
        }
        LOGGER.fine(bf.written() + "/" + buffer.length + " bytes are written.");
        if (!bf.isBufferFull())
            throw new EOFException();
    }

    /**
     * Nulling the fields lets the next fillBuffer reopen the streams from the factory.
     */
    void close() {
        if (src != null) {
            SystemUtils.close(src);
            src = null;
        }
        if (out != null) {
            SystemUtils.close(out);
            out = null;
        }
    }

	private OutputStream wrap(final EncryptionHandler encrHandler, OutputStream os)
			throws IOException {
		os = encrHandler.encryptContent(key, os);
        if (!alreadyCompressed)
            os = new DeflaterOutputStream(os);
		return os;
	}

    /**
     * Attaches a fresh BufferFiller and, when resuming at segment n > 1, discards n − 1 full
     * blocks; for example, resuming at segment 3 re-encrypts and drops the first 2 × 786432 bytes.
     */
    private void open(final EncryptionHandler encrHandler) throws IOException {
        if (src == null) {
        	if (factory == null)
        		throw new NullPointerException("Recovery not possible: Content factory missing!");
            src = factory.getContent();
        }
        out = wrap(encrHandler, bf = new BufferFiller());
        // skip the segments that were already transmitted
        if (segmentNumber > 1) {
            byte[] buffer = new byte[BLOCK_SIZE];
            int i = segmentNumber;
            while (i-- > 1)
                fillBuffer(encrHandler, buffer);
        }
    }
    
    public OrderID getOrderID() {
        return orderID;
    }

    void setOrderID(OrderID orderID) {
        this.orderID = orderID;
    }
}
