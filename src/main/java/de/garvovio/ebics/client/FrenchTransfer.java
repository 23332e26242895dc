package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.BooleanElement;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.h003.FDLOrderParams;
import de.garvovio.ebics.schema.h003.FULOrderParams;
import de.garvovio.ebics.schema.h005.BTDOrderParams;
import de.garvovio.ebics.schema.h005.BTUOrderParams;
import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.h005.SignatureFlagType;
import de.garvovio.ebics.schema.orders.PreValidationRequest;
import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.response.EbicsException;
import de.garvovio.ebics.schema.types.Parameter;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.io.ContentFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The client's API for the transmission of orders for French BTF recommendation.
 */
public class FrenchTransfer extends FileTransfer {
    private FrenchBTFTranslator btfTranslator = new FrenchBTFTranslator();

    public FrenchTransfer(EbicsSession session) {
        super(session);
    }
    
    /**
     * Fetches a file from the EBICS server into the given stream. With protocol
     * version H005 or later, the order is sent as BTD if the file format is known
     * to the BTF translator.
     * 
     * @param params order parameters
     * @param dest the destination stream
     * @return a <code>FetchTransferState</code> object
     * @throws IOException (network error)
     * @throws EbicsException (protocol error)
     */
    public FetchTransferState fetchFDL(final FDLOrderParams params, OutputStream dest)
    throws IOException, EbicsException {

        // A non-null result means H005 or later with a format the translator maps; otherwise the
        // FDL order is sent unchanged and the session version may have been adjusted by the
        // conversion.
        BTDOrderParams btd = convertFDL(params);
        if (btd != null)
            return fetchFileIntern(OrderType.BTD, btd, dest);
        else
            return fetchFileIntern(OrderType.FDL, params, dest);
    }
    
    /**
     * Fetches a file from the EBICS server into the given file. With protocol
     * version H005 or later, the order is sent as BTD if the file format is known
     * to the BTF translator.
     * 
     * @param params order parameters
     * @param dest the destination file
     * @return a <code>FetchTransferState</code> object
     * @throws IOException (network error)
     * @throws EbicsException (protocol error)
     */
    public FetchTransferState fetchFDL(final FDLOrderParams params, File dest)
    throws IOException, EbicsException {

        // Same BTD-or-FDL choice as the stream variant; only the destination differs.
        BTDOrderParams btd = convertFDL(params);
        if (btd != null)
            return fetchFileIntern(OrderType.BTD, btd, dest);
        else
            return fetchFileIntern(OrderType.FDL, params, dest);
    }

    /**
     * Submits a content factory (which can produce multiple <code>InputStream</code> objects
     * for reading the identical content multiple times).
     *
     * @param factory the factory that produces the ZIP file to transmit
     * @param localFilename the local file name
     * @param params order parameters
     * @param orderID the order ID (use a new order ID for new order numbers, only)
     * @param signers Signers
     * @param onlyTransport without EBICS signature
     * @return a <code>SendTransferState</code> object
     * @throws IOException
     * @throws EbicsException
     */
    public SendTransferState sendFUL(final ContentFactory factory,
            final String localFilename, final FULOrderParams params,
            final OrderID orderID, final EbicsBusinessUser[] signers,
            final boolean onlyTransport)
    throws IOException, EbicsException {

        // With BTU the local file name is passed as an extra argument, while plain FUL passes null
        // there.
        BTUOrderParams btu = convertFUL(params, onlyTransport);
        if (btu != null)
            return sendFileIntern(factory, localFilename, OrderType.BTU,
                    orderID, signers, onlyTransport, btu, localFilename);
        else
            return sendFileIntern(factory, localFilename, OrderType.FUL,
                    orderID, signers, onlyTransport, params, null);
    }

    /**
     * Submits a single file from a stream. The <code>InputStream</code> object
     * can be read only once; use a <code>ContentFactory</code> for repeatable content.
     * 
     * @param in The stream containing the prepared and zipped order data
     * @param zipLength the length of the zipped data
     * @param params order parameters
     * @param orderID the order ID (use a new order ID for new order numbers, only)
     * @param signatures Signatures
     * @param onlyTransport without EBICS signature
     * @param preValidationRequest the prevalidation request, may be null
     * @return a <code>SendTransferState</code> object
     * @throws IOException
     * @throws EbicsException
     */
    @Deprecated
    public SendTransferState sendFUL(final InputStream in, final long zipLength,
            final FULOrderParams params, final OrderID orderID,
            final UserSignature[] signatures, final boolean onlyTransport,
            PreValidationRequest preValidationRequest)
    throws EbicsException, IOException {
    	// Same BTU-or-FUL choice as the factory variant, but the stream can be read once only, so
    	// a failed transfer cannot be restarted from it.
    	BTUOrderParams btu = convertFUL(params, onlyTransport);
        if (btu != null)
            return sendFileIntern(in, zipLength, OrderType.BTU,
                    orderID, signatures, onlyTransport, preValidationRequest, btu);
        else
            return sendFileIntern(in, zipLength, OrderType.FUL,
                    orderID, signatures, onlyTransport, preValidationRequest, params);
    }

    /**
     * Sets the BTFTranslator used for FUL and FDL orders.
     * @param btfTranslator the BTFTranslator
     */
    public void setBtfTranslator(FrenchBTFTranslator btfTranslator) {
        // Replacing the translator changes which file formats are sent as BTU or BTD on later
        // calls; calls already running are unaffected.
        this.btfTranslator = btfTranslator;
    }
    
    /**
     * Generates BTU order parameters for H005 if necessary and possible.
     * @param ful the FUL order parameters
     * @param onlyTransport only transport, no signature requested
     * @return null, if switch to FUL and normal file upload with specified FULOrderParams
     *         BTUOrderParams instance, if the corresponding FUL service is standardized in H005
     *         and switch to BTU is therefore needed   
     */
    private BTUOrderParams convertFUL(FULOrderParams ful, boolean onlyTransport) {
        // This method has side effects: a version below 3 is raised to H003, and a version of 5 or
        // more with an unmapped format is lowered to H004.
        short protocolVersion = session.getProtocolVersion().getVersion();
        if (protocolVersion < 3)
            session.setProtocolVersion(ProtocolVersion.H003);
        else if (protocolVersion >= 5) {
            RestrictedServiceType rst = btfTranslator.convertSend(
                    ful.getFileFormat());
            if (rst != null) {
                BTUOrderParams btu = new BTUOrderParams(rst);
                addParams(ful.getParameters(), btu.getParameters());
                // An EDS is requested only when a signature is wanted; a transport-only upload
                // leaves the signature flag unset.
                if (!onlyTransport) {
                    SignatureFlagType sft = new SignatureFlagType();
                    sft.setRequestEDS(BooleanElement.TRUE);
                    btu.setSignatureFlag(sft);
                }
                return btu;
            } else
                session.setProtocolVersion(ProtocolVersion.H004);
        }
        // Null tells the caller to send the original FUL parameters.
        return null;
    }

    /**
     * Generates BTD order parameters for H005 if necessary and possible.
     * @param fdl the FDL order parameters
     * @return null, if switch to FDL and normal file download with specified FDLOrderParams
     *         BTDOrderParams instance, if the corresponding FDL service is standardized in H005
     *         and switch to BTD is therefore needed   
     */
    private BTDOrderParams convertFDL(FDLOrderParams fdl) {
        // Same version handling as convertFUL: below 3 becomes H003, and 5 or more without a
        // mapping becomes H004.
        short protocolVersion = session.getProtocolVersion().getVersion();
        if (protocolVersion < 3)
            session.setProtocolVersion(ProtocolVersion.H003);
        else if (protocolVersion >= 5) {
            RestrictedServiceType rst = btfTranslator.convertFetch(
                    fdl.getFileFormat());
            if (rst != null) {
                BTDOrderParams btd = new BTDOrderParams(rst);
                addParams(fdl.getParameters(), btd.getParameters());
                // FDL carries a date range that BTD must keep; BTU has no such field.
                btd.setDateRange(fdl.getDateRange());
                return btd;
            } else
                session.setProtocolVersion(ProtocolVersion.H004);
        }
        return null;
    }
    
    /**
     * Copies each old-schema parameter into the H005 form, keeping name, value and type; it
     * appends to dest and never clears it.
     */
    private static void addParams(List<Parameter> src,
            List<de.garvovio.ebics.schema.h005.Parameter> dest) {
        
        for (Parameter p : src) {
            de.garvovio.ebics.schema.h005.Parameter.Parameter_L1 paramValue = 
                new de.garvovio.ebics.schema.h005.Parameter.Parameter_L1(
                    p.getValue().getValue(),
                    new SimpleStringElement(p.getValue().getType()));
            
            de.garvovio.ebics.schema.h005.Parameter newParam =
                new de.garvovio.ebics.schema.h005.Parameter(p.getName(), paramValue);
            dest.add(newParam);
        }
    }

}
