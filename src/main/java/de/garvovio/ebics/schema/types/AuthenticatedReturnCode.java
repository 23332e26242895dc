/*
 * Models the EBICS return codes that travel in the authenticated part of a response, as one shared
 * constant per code with a symbolic name and an optional protocol version range. Each constant
 * registers itself in SYMBOLIC_NAMES while it is built, and getSymbolicName, getText and
 * getAuthenticatedInstances later read from that map. throwException either turns a code into the
 * matching EbicsException subclass or returns quietly for non-error classes. The attribute methods
 * write authenticate="true" and check it again when parsing.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.response.AuthorisationFailedException;
import de.garvovio.ebics.schema.response.DuplicateSignatureException;
import de.garvovio.ebics.schema.response.EbicsException;
import de.garvovio.ebics.schema.response.InvalidOrderDataFormatException;
import de.garvovio.ebics.schema.response.InvalidSignatureFileFormatException;
import de.garvovio.ebics.schema.response.InvalidSignerStateException;
import de.garvovio.ebics.schema.response.KeymgmtDuplicateKeyException;
import de.garvovio.ebics.schema.response.KeymgmtNoX509SupportException;
import de.garvovio.ebics.schema.response.NoDownloadDataAvailableException;
import de.garvovio.ebics.schema.response.SignatureVerificationFailedException;
import de.garvovio.ebics.schema.response.SignerUnknownException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.xml.sax.SAXException;

public class AuthenticatedReturnCode extends ReturnCode
{
    private static final long serialVersionUID = 1L;
    /**
     * Maps each registered instance to its symbolic name, with lookups using the equals and
     * hashCode that ReturnCode defines. It must be declared before the constants, because their
     * constructors put into it during static initialisation and would otherwise meet a null map.
     */
    private static final HashMap<AuthenticatedReturnCode, String> SYMBOLIC_NAMES = new HashMap<AuthenticatedReturnCode, String>();
    public static final AuthenticatedReturnCode EBICS_OK = new AuthenticatedReturnCode("000000", "EBICS_OK", null, null);
    public static final AuthenticatedReturnCode EBICS_NO_ONLINE_CHECKS = new AuthenticatedReturnCode("011301", "EBICS_NO_ONLINE_CHECKS", null, null);
    public static final AuthenticatedReturnCode EBICS_DOWNLOAD_SIGNED_ONLY = new AuthenticatedReturnCode("091001", "EBICS_DOWNLOAD_SIGNED_ONLY", null, null);
    public static final AuthenticatedReturnCode EBICS_DOWNLOAD_UNSIGNED_ONLY = new AuthenticatedReturnCode("091002", "EBICS_DOWNLOAD_UNSIGNED_ONLY", null, null);
    /**
     * Three constants share the code 090003 and differ only in name and in their min and max
     * version arguments: this one has only an upper bound of H002, the next covers H003 to H004,
     * and the third starts at H005.
     */
    public static final AuthenticatedReturnCode EBICS_AUTHORISATION_FAILED = new AuthenticatedReturnCode("090003", "EBICS_AUTHORISATION_FAILED", null, ProtocolVersion.H002);
    public static final AuthenticatedReturnCode EBICS_AUTHORISATION_ORDER_TYPE_FAILED = new AuthenticatedReturnCode("090003", "EBICS_AUTHORISATION_ORDER_TYPE_FAILED", ProtocolVersion.H003, ProtocolVersion.H004);
    public static final AuthenticatedReturnCode EBICS_AUTHORISATION_ORDER_IDENTIFIER_FAILED = new AuthenticatedReturnCode("090003", "EBICS_AUTHORISATION_ORDER_IDENTIFIER_FAILED", ProtocolVersion.H005, null);
    public static final AuthenticatedReturnCode EBICS_INVALID_ORDER_DATA_FORMAT = new AuthenticatedReturnCode("090004", "EBICS_INVALID_ORDER_DATA_FORMAT", null, null);
    public static final AuthenticatedReturnCode EBICS_NO_DOWNLOAD_DATA_AVAILABLE = new AuthenticatedReturnCode("090005", "EBICS_NO_DOWNLOAD_DATA_AVAILABLE", null, null);
    public static final AuthenticatedReturnCode EBICS_UNSUPPORTED_REQUEST_FOR_ORDER_INSTANCE = new AuthenticatedReturnCode("090006", "EBICS_UNSUPPORTED_REQUEST_FOR_ORDER_INSTANCE", null, null);
    public static final AuthenticatedReturnCode EBICS_RECOVERY_NOT_SUPPORTED = new AuthenticatedReturnCode("091105", "EBICS_RECOVERY_NOT_SUPPORTED", null, null);
    public static final AuthenticatedReturnCode EBICS_INVALID_SIGNATURE_FILE_FORMAT = new AuthenticatedReturnCode("091111", "EBICS_INVALID_SIGNATURE_FILE_FORMAT", null, null);
    public static final AuthenticatedReturnCode EBICS_ORDERID_UNKNOWN = new AuthenticatedReturnCode("091114", "EBICS_ORDERID_UNKNOWN", null, null);
    /**
     * Code 091115 likewise carries two names split by version: up to H004 it means the order ID
     * already exists, and from H005 on it means the order is already final.
     */
    public static final AuthenticatedReturnCode EBICS_ORDERID_ALREADY_EXISTS = new AuthenticatedReturnCode("091115", "EBICS_ORDERID_ALREADY_EXISTS", null, ProtocolVersion.H004);
    public static final AuthenticatedReturnCode EBICS_ORDERID_ALREADY_FINAL = new AuthenticatedReturnCode("091115", "EBICS_ORDERID_ALREADY_FINAL", ProtocolVersion.H005, null);
    public static final AuthenticatedReturnCode EBICS_PROCESSING_ERROR = new AuthenticatedReturnCode("091116", "EBICS_PROCESSING_ERROR", null, null);
    public static final AuthenticatedReturnCode EBICS_KEYMGMT_UNSUPPORTED_VERSION_SIGNATURE = new AuthenticatedReturnCode("091201", "EBICS_KEYMGMT_UNSUPPORTED_VERSION_SIGNATURE", null, null);
    public static final AuthenticatedReturnCode EBICS_KEYMGMT_UNSUPPORTED_VERSION_AUTHENTICATION = new AuthenticatedReturnCode("091202", "EBICS_KEYMGMT_UNSUPPORTED_VERSION_AUTHENTICATION", null, null);
    public static final AuthenticatedReturnCode EBICS_KEYMGMT_UNSUPPORTED_VERSION_ENCRYPTION = new AuthenticatedReturnCode("091203", "EBICS_KEYMGMT_UNSUPPORTED_VERSION_ENCRYPTION", null, null);    
    public static final AuthenticatedReturnCode EBICS_KEYMGMT_KEYLENGTH_ERROR_SIGNATURE = new AuthenticatedReturnCode("091204", "EBICS_KEYMGMT_KEYLENGTH_ERROR_SIGNATURE", null, null);
    public static final AuthenticatedReturnCode EBICS_KEYMGMT_KEYLENGTH_ERROR_AUTHENTICATION = new AuthenticatedReturnCode("091205", "EBICS_KEYMGMT_KEYLENGTH_ERROR_AUTHENTICATION", null, null);
    public static final AuthenticatedReturnCode EBICS_KEYMGMT_KEYLENGTH_ERROR_ENCRYPTION = new AuthenticatedReturnCode("091206", "EBICS_KEYMGMT_KEYLENGTH_ERROR_ENCRYPTION", null, null);
    public static final AuthenticatedReturnCode EBICS_KEYMGMT_NO_X509_SUPPORT = new AuthenticatedReturnCode("091207", "EBICS_KEYMGMT_NO_X509_SUPPORT", null, null);
    public static final AuthenticatedReturnCode EBICS_X509_CERTIFICATE_EXPIRED = new AuthenticatedReturnCode("091208", "EBICS_X509_CERTIFICATE_EXPIRED", null, null);
    public static final AuthenticatedReturnCode EBICS_X509_CERTIFICATE_NOT_VALID_YET = new AuthenticatedReturnCode("091209", "EBICS_X509_CERTIFICATE_NOT_VALID_YET", null, null);
    public static final AuthenticatedReturnCode EBICS_X509_WRONG_KEY_USAGE = new AuthenticatedReturnCode("091210", "EBICS_X509_WRONG_KEY_USAGE", null, null);
    public static final AuthenticatedReturnCode EBICS_X509_WRONG_ALGORITHM = new AuthenticatedReturnCode("091211", "EBICS_X509_WRONG_ALGORITHM", null, null);
    public static final AuthenticatedReturnCode EBICS_X509_INVALID_THUMBPRINT = new AuthenticatedReturnCode("091212", "EBICS_X509_INVALID_THUMBPRINT", null, null);
    public static final AuthenticatedReturnCode EBICS_X509_CTL_INVALID = new AuthenticatedReturnCode("091213", "EBICS_X509_CTL_INVALID", null, null);
    public static final AuthenticatedReturnCode EBICS_X509_UNKNOWN_CERTIFICATE_AUTHORITY = new AuthenticatedReturnCode("091214", "EBICS_X509_UNKNOWN_CERTIFICATE_AUTHORITY", null, null);
    public static final AuthenticatedReturnCode EBICS_X509_INVALID_POLICY = new AuthenticatedReturnCode("091215", "EBICS_X509_INVALID_POLICY", null, null);
    public static final AuthenticatedReturnCode EBICS_X509_INVALID_BASIC_CONSTRAINTS = new AuthenticatedReturnCode("091216", "EBICS_X509_INVALID_BASIC_CONSTRAINTS", null, null);
    public static final AuthenticatedReturnCode EBICS_ONLY_X509_SUPPORT = new AuthenticatedReturnCode("091217", "EBICS_ONLY_X509_SUPPORT", null, null);
    public static final AuthenticatedReturnCode EBICS_KEYMGMT_DUPLICATE_KEY = new AuthenticatedReturnCode("091218", "EBICS_KEYMGMT_DUPLICATE_KEY", null, null);
    public static final AuthenticatedReturnCode EBICS_CERTIFICATES_VALIDATION_ERROR = new AuthenticatedReturnCode("091219", "EBICS_CERTIFICATES_VALIDATION_ERROR", null, null);
    public static final AuthenticatedReturnCode EBICS_SIGNATURE_VERIFICATION_FAILED = new AuthenticatedReturnCode("091301", "EBICS_SIGNATURE_VERIFICATION_FAILED", null, null);
    public static final AuthenticatedReturnCode EBICS_ACCOUNT_AUTHORISATION_FAILED = new AuthenticatedReturnCode("091302", "EBICS_ACCOUNT_AUTHORISATION_FAILED", null, null);    
    public static final AuthenticatedReturnCode EBICS_AMOUNT_CHECK_FAILED = new AuthenticatedReturnCode("091303", "EBICS_AMOUNT_CHECK_FAILED", null, null);    
    public static final AuthenticatedReturnCode EBICS_SIGNER_UNKNOWN = new AuthenticatedReturnCode("091304", "EBICS_SIGNER_UNKNOWN", null, null);    
    public static final AuthenticatedReturnCode EBICS_INVALID_SIGNER_STATE = new AuthenticatedReturnCode("091305", "EBICS_INVALID_SIGNER_STATE", null, null);    
    public static final AuthenticatedReturnCode EBICS_DUPLICATE_SIGNATURE = new AuthenticatedReturnCode("091306", "EBICS_DUPLICATE_SIGNATURE", null, null);
    
    /**
     * @deprecated use the ReturnCode(ProtocolVersion protocolVersion) constructor instead
     */
    @Deprecated
    public AuthenticatedReturnCode(ProtocolVersion pv)
    {
        // An instance made here is not entered into SYMBOLIC_NAMES, so getSymbolicName finds a
        // name only if a registered constant compares equal to it, and returns null otherwise.
        super(pv);
    }

    private AuthenticatedReturnCode(String value, String key, ProtocolVersion minVersion, ProtocolVersion maxVersion)
    {
        super(value, minVersion, maxVersion);
        // put returns the name already stored for an equal instance, if there is one. Two
        // constants that compare equal may share a name, but a different name makes construction
        // throw RuntimeException, which during static initialisation stops the class from loading.
        String s = SYMBOLIC_NAMES.put(this, key);
        if (s != null && !s.equals(key)) throw new RuntimeException("Different key='" + key + "' added for value='" + value + "'");
    }    

    /**
     * Tests the specific codes in order and throws for the first match. Codes not listed, such as
     * 091116, fall through to a plain EbicsException. For example, 091301 throws
     * SignatureVerificationFailedException, while 011301 returns at the first check without
     * throwing.
     */
    public void throwException() throws EbicsException
    {
        if (value.startsWith("00") || value.startsWith("01") || value.startsWith("03")) return; // these return code classes raise no exception
        
        if (equals(EBICS_SIGNATURE_VERIFICATION_FAILED)) throw new SignatureVerificationFailedException();
        // Unlike the checks around it, this case calls valueEquals on the H003 to H004 constant
        // instead of equals; three constants share the code 090003.
        if (EBICS_AUTHORISATION_ORDER_TYPE_FAILED.valueEquals(this)) throw new AuthorisationFailedException();
        if (equals(EBICS_NO_DOWNLOAD_DATA_AVAILABLE)) throw new NoDownloadDataAvailableException();
        if (equals(EBICS_SIGNER_UNKNOWN)) throw new SignerUnknownException();
        if (equals(EBICS_DUPLICATE_SIGNATURE)) throw new DuplicateSignatureException();
        if (equals(EBICS_INVALID_SIGNER_STATE)) throw new InvalidSignerStateException();
        if (equals(EBICS_INVALID_ORDER_DATA_FORMAT)) throw new InvalidOrderDataFormatException();
        if (equals(EBICS_KEYMGMT_DUPLICATE_KEY)) throw new KeymgmtDuplicateKeyException();
        if (equals(EBICS_INVALID_SIGNATURE_FILE_FORMAT)) throw new InvalidSignatureFileFormatException();
        if (equals(EBICS_KEYMGMT_NO_X509_SUPPORT)) throw new KeymgmtNoX509SupportException();
        // The fallback exception carries this code, with the symbolic name as its report text; for
        // an unregistered instance that has no equal constant, that name is null.
        EbicsException toThrow = new EbicsException(this);
        toThrow.setReportText(getSymbolicName());
        throw toThrow;
    }

    @Override
    public String getSymbolicName()
    {
        // Returns null when neither this instance nor an equal one was registered by the private
        // constructor.
        return SYMBOLIC_NAMES.get(this);
    }

    @Override
    public void addAttributes(EbicsPrintStream ps)
    {
        // An authenticated return code is always written with authenticate set to true, whatever
        // its value.
        ps.addAttribute("authenticate", "true");
    }

    @Override
    public void setAttributes(EbicsAttributes attributes) throws SAXException
    {
        // Parsing hands the same attribute name and fixed value to checkFixed, matching what
        // addAttributes writes.
        attributes.checkFixed("authenticate", "true");
    }

    @Override
    public String getText(Locale l)
    {
        // getBundle runs outside the try, so a bundle that cannot be found at all propagates as
        // MissingResourceException; only a key missing from a found bundle reaches the fallback.
        ResourceBundle bundle = ResourceBundle.getBundle("de.garvovio.ebics.schema.types.AuthenticatedReportText", l);
        try
        {
            return bundle.getString(getBundleKey());
        }
        catch (MissingResourceException mr)
        {
            // The fallback text is the symbolic name in brackets followed by getValue(), so a code
            // without a translation still shows both.
            return ("[" + getSymbolicName() + "] " + getValue());
        }
    }

    public static Collection<AuthenticatedReturnCode> getAuthenticatedInstances()
    {
        // Returns a read-only view over the map's live key set, which holds the registered
        // constants; instances that compare equal count only once as keys.
        return Collections.unmodifiableCollection(SYMBOLIC_NAMES.keySet());
    }
}
