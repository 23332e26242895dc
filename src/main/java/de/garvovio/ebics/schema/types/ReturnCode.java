/*
 * Represents a six-digit EBICS return code tagged with the range of protocol versions it applies
 * to, kept as a bit mask with one bit per version number. Each predefined constant registers
 * itself in ALL_INSTANCES and, with its symbolic name, in SYMBOLIC_NAMES during class
 * initialisation. Parsed codes are checked for six digits and take the mask of the matching
 * registered code, and getInstanceFor swaps a code for the registered variant valid in another
 * version. throwException turns error codes into specific exceptions, while getText and
 * getBundleKey map a code to a localized message whose key encodes its version range.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.response.AuthenticationFailedException;
import de.garvovio.ebics.schema.response.BankPubKeyUpdateRequiredException;
import de.garvovio.ebics.schema.response.EbicsException;
import de.garvovio.ebics.schema.response.InternalErrorException;
import de.garvovio.ebics.schema.response.InvalidOrderTypeException;
import de.garvovio.ebics.schema.response.InvalidRequestContentException;
import de.garvovio.ebics.schema.response.InvalidRequestException;
import de.garvovio.ebics.schema.response.InvalidUserOrStateException;
import de.garvovio.ebics.schema.response.MessageReplayException;
import de.garvovio.ebics.schema.response.PartnerIDMismatchException;
import de.garvovio.ebics.schema.response.SegmentNumberExceededException;
import de.garvovio.ebics.schema.response.TransactionAbortedException;
import de.garvovio.ebics.schema.response.UnknownHostIdException;
import de.garvovio.ebics.schema.response.UnknownTransactionIdException;
import de.garvovio.ebics.schema.response.UnsupportedOrderTypeException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.SAXException;

public class ReturnCode extends SimpleStringElement implements Cloneable
{
    private static final long serialVersionUID = 1L;
    /**
     * This map, ALL_INSTANCES, PV_MIN and PV_MAX are declared above the constants so they are
     * initialised before the constants' constructors use them; placed below, they would still be
     * null or zero at that point.
     */
    private static final Map<ReturnCode, String> SYMBOLIC_NAMES = new HashMap<>();
    /**
     * Lookup table used to find the registered code matching a parsed or cloned code; only the
     * package-private constructors fill it.
     */
    private static final Map<ReturnCode, ReturnCode> ALL_INSTANCES =
        new ConcurrentHashMap<>();
    /**
     * Bounds of the supported protocol versions; a null minimum or maximum passed to a constructor
     * means these bounds.
     */
    private static final int PV_MIN = ProtocolVersion.H002.getVersion();
    private static final int PV_MAX = ProtocolVersion.H005.getVersion();
    public static final ReturnCode EBICS_OK = new ReturnCode("000000",
        "EBICS_OK", null, null);
    public static final ReturnCode EBICS_DOWNLOAD_POSTPROCESS_DONE =
        new ReturnCode("011000", "EBICS_DOWNLOAD_POSTPROCESS_DONE", null,
            null);
    public static final ReturnCode EBICS_DOWNLOAD_POSTPROCESS_SKIPPED =
        new ReturnCode("011001", "EBICS_DOWNLOAD_POSTPROCESS_SKIPPED", null,
            null);
    public static final ReturnCode EBICS_TX_SEGMENT_NUMBER_UNDERRUN =
            new ReturnCode("011101", "EBICS_TX_SEGMENT_NUMBER_UNDERRUN",
                    null, null);
    public static final ReturnCode EBICS_ORDER_PARAMS_IGNORED =
            new ReturnCode("031001", "EBICS_ORDER_PARAMS_IGNORED", null, null);
    public static final ReturnCode EBICS_AUTHENTICATION_FAILED =
            new ReturnCode("061001", "EBICS_AUTHENTICATION_FAILED", null, null);
    public static final ReturnCode EBICS_INVALID_REQUEST =
            new ReturnCode("061002", "EBICS_INVALID_REQUEST", null, null);
    public static final ReturnCode EBICS_INTERNAL_ERROR =
            new ReturnCode("061099", "EBICS_INTERNAL_ERROR", null, null);
    public static final ReturnCode EBICS_TX_RECOVERY_SYNC =
            new ReturnCode("061101", "EBICS_TX_RECOVERY_SYNC", null, null);
    public static final ReturnCode EBICS_INVALID_USER_OR_USER_STATE =
            new ReturnCode("091002", "EBICS_INVALID_USER_OR_USER_STATE", null, null);
    public static final ReturnCode EBICS_USER_UNKNOWN =
            new ReturnCode("091003", "EBICS_USER_UNKNOWN", null, null);
    public static final ReturnCode EBICS_INVALID_USER_STATE =
            new ReturnCode("091004", "EBICS_INVALID_USER_STATE", null, null);
    public static final ReturnCode EBICS_INVALID_ORDER_TYPE =
            new ReturnCode("091005", "EBICS_INVALID_ORDER_TYPE", null, null);
    public static final ReturnCode EBICS_UNSUPPORTED_ORDER_TYPE =
            new ReturnCode("091006", "EBICS_UNSUPPORTED_ORDER_TYPE", null, null);
    public static final ReturnCode EBICS_DISTRIBUTED_SIGNATURE_AUTHORISATION_FAILED =
            new ReturnCode("091007", "EBICS_DISTRIBUTED_SIGNATURE_AUTHORISATION_FAILED", null, null);
    public static final ReturnCode EBICS_BANK_PUBKEY_UPDATE_REQUIRED =
            new ReturnCode("091008", "EBICS_BANK_PUBKEY_UPDATE_REQUIRED", null, null);
    public static final ReturnCode EBICS_SEGMENT_SIZE_EXCEEDED =
            new ReturnCode("091009", "EBICS_SEGMENT_SIZE_EXCEEDED", null, null);
    public static final ReturnCode EBICS_INVALID_XML =
            new ReturnCode("091010", "EBICS_INVALID_XML", null, null);
    public static final ReturnCode EBICS_INVALID_HOSTID =
            new ReturnCode("091011", "EBICS_INVALID_HOSTID", null, null);
    public static final ReturnCode EBICS_TX_UNKNOWN_TXID =
            new ReturnCode("091101", "EBICS_TX_UNKNOWN_TXID", null, null);
    public static final ReturnCode EBICS_TX_ABORT =
            new ReturnCode("091102", "EBICS_TX_ABORT", null, null);
    public static final ReturnCode EBICS_TX_MESSAGE_REPLAY =
            new ReturnCode("091103", "EBICS_TX_MESSAGE_REPLAY", null, null);
    public static final ReturnCode EBICS_TX_SEGMENT_NUMBER_EXCEEDED =
            new ReturnCode("091104", "EBICS_TX_SEGMENT_NUMBER_EXCEEDED", null, null);
    public static final ReturnCode EBICS_INVALID_ORDER_PARAMS =
            new ReturnCode("091112", "EBICS_INVALID_ORDER_PARAMS", null, null);
    public static final ReturnCode EBICS_INVALID_REQUEST_CONTENT =
            new ReturnCode("091113", "EBICS_INVALID_REQUEST_CONTENT", null, null);
    public static final ReturnCode EBICS_MAX_ORDER_DATA_SIZE_EXCEEDED =
            new ReturnCode("091117", "EBICS_MAX_ORDER_DATA_SIZE_EXCEEDED", null, null);
    public static final ReturnCode EBICS_MAX_SEGMENTS_EXCEEDED =
            new ReturnCode("091118", "EBICS_MAX_SEGMENTS_EXCEEDED", null, null);
    public static final ReturnCode EBICS_MAX_TRANSACTIONS_EXCEEDED =
            new ReturnCode("091119", "EBICS_MAX_TRANSACTIONS_EXCEEDED", null, null);
    public static final ReturnCode EBICS_PARTNER_ID_MISMATCH =
            new ReturnCode("091120", "EBICS_PARTNER_ID_MISMATCH", null, null);
    public static final ReturnCode EBICS_INCOMPATIBLE_ORDER_ATTRIBUTE =
            new ReturnCode("091121", "EBICS_INCOMPATIBLE_ORDER_ATTRIBUTE", null, null);
    public static final ReturnCode EBICS_ORDER_ALREADY_EXISTS =
            new ReturnCode("091122", "EBICS_ORDER_ALREADY_EXISTS", null, null);
    /**
     * Bit n is set when the code is valid for protocol version n; equals treats two codes with the
     * same value as equal when their masks share any bit.
     */
    int pvMask;
    
    /**
     * Sets a single version bit but no value; the value comes later from endElement, which may
     * widen the mask to that of the registered code. This instance is not registered.
     */
    public ReturnCode(ProtocolVersion pv)
    {
        this.pvMask = 1 << pv.getVersion();
    }
    
    ReturnCode(String value, ProtocolVersion minVersion, ProtocolVersion maxVersion)
    {
        super(value);
        int minV =
                minVersion == null ? PV_MIN : minVersion.getVersion();
        int maxV =
                maxVersion == null ? PV_MAX : maxVersion.getVersion();
        // Sets every bit from minV to maxV inclusive; for bounds 3 and 5 the loop yields bits 3, 4
        // and 5, a mask of 56.
        int mask = 0;
        while (minV <= maxV)
            mask |= 1 << minV++;
        this.pvMask = mask;
        // Since hashCode ignores the mask, codes with the same value share a hash bucket and are
        // told apart by mask overlap.
        ALL_INSTANCES.put(this, this);
    }
    
    @Override
    public String name()
    {
        return "ReturnCode";
    }
    
    /**
     * Returns normally for codes beginning with 00, 01 or 03 and for EBICS_TX_RECOVERY_SYNC; every
     * other code ends in a thrown exception. The text argument is read only on the throwing path.
     */
    public void throwException(ReportText text)
        throws EbicsException
    {
        // For example 011000 and 031001 return here, while 061001 continues to the lookup below.
        if (this.value.startsWith("00") || this.value.startsWith("01") || this.value.startsWith("03"))
            return; 
        // 061101 starts with 06, so it passes the prefix test and needs its own early return.
        if (this.equals(ReturnCode.EBICS_TX_RECOVERY_SYNC))
            return;
        // Comparisons use equals, so a parsed code matches a constant when values are equal and
        // masks overlap; codes with no dedicated exception fall to the generic EbicsException,
        // which is given the code itself.
        EbicsException toThrow;
        if (this.equals(ReturnCode.EBICS_AUTHENTICATION_FAILED))
            toThrow = new AuthenticationFailedException();
        else if (this.equals(ReturnCode.EBICS_BANK_PUBKEY_UPDATE_REQUIRED))
            toThrow = new BankPubKeyUpdateRequiredException();
        else if (this.equals(ReturnCode.EBICS_INTERNAL_ERROR))
            toThrow = new InternalErrorException("");
        else if (this.equals(ReturnCode.EBICS_INVALID_USER_OR_USER_STATE))
            toThrow = new InvalidUserOrStateException();
        else if (this.equals(ReturnCode.EBICS_INVALID_REQUEST))
            toThrow = new InvalidRequestException();
        else if (this.equals(ReturnCode.EBICS_INVALID_REQUEST_CONTENT))
            toThrow = new InvalidRequestContentException();
        else if (this.equals(ReturnCode.EBICS_TX_MESSAGE_REPLAY))
            toThrow = new MessageReplayException();
        else if (this.equals(ReturnCode.EBICS_TX_UNKNOWN_TXID))
            toThrow = new UnknownTransactionIdException();
        else if (this.equals(ReturnCode.EBICS_TX_SEGMENT_NUMBER_EXCEEDED))
            toThrow = new SegmentNumberExceededException();
        else if (this.equals(ReturnCode.EBICS_TX_ABORT))
            toThrow = new TransactionAbortedException();
        else if (this.equals(ReturnCode.EBICS_INVALID_ORDER_TYPE))
            toThrow = new InvalidOrderTypeException("");
        else if (this.equals(ReturnCode.EBICS_UNSUPPORTED_ORDER_TYPE))
            toThrow = new UnsupportedOrderTypeException();
        else if (this.equals(ReturnCode.EBICS_PARTNER_ID_MISMATCH))
            toThrow = new PartnerIDMismatchException();
        else if (this.equals(ReturnCode.EBICS_INVALID_HOSTID))
            toThrow = new UnknownHostIdException();
        else
            toThrow = new EbicsException(this);
        // Attaches the report text to whichever exception was chosen, so text must not be null
        // here.
        toThrow.setReportText(text.getValue());
        throw toThrow;
    }
    
    /**
     * Used by every constant: registers the instance through the other constructor, then records
     * its symbolic name.
     */
    ReturnCode(String value, String key, ProtocolVersion minVersion, ProtocolVersion maxVersion)
    {
        this(value, minVersion, maxVersion);
        // An equal code may be registered again only with the same key; a different key throws
        // during class initialisation.
        String s = SYMBOLIC_NAMES.put(this, key);
        if (s != null && !s.equals(key))
            throw new RuntimeException("Different key='" + key + "' added for value='" + value + "'");
    }
    
    public String getSymbolicName()
    {
        return SYMBOLIC_NAMES.get(this);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || (!obj.getClass().equals(this.getClass())))
            return false;
        ReturnCode o = (ReturnCode) obj;
        // A code 091002 valid for versions 3 to 5 equals a parsed 091002 with only bit 4 set, but
        // not one with only bit 2 set.
        return o.value.equals(this.value) && ((o.pvMask & this.pvMask) != 0);
    }
    
    /**
     * Returns this when pv is null or already covered; otherwise looks for a registered code with
     * the same value that covers pv, and falls back to this when none exists.
     */
    public ReturnCode getInstanceFor(ProtocolVersion pv)
    {
        if (pv == null)
            return this;
        int m = 1 << pv.getVersion();
        if ((this.pvMask & m) != 0)
            return this;
        else
        {
            // A clone with only the pv bit acts as a lookup key that equals exactly the registered
            // codes with this value that include pv.
            ReturnCode toReturn = this.clone();
            toReturn.pvMask = m;
            toReturn = ALL_INSTANCES.get(toReturn);
            return toReturn == null ? this : toReturn;
        }
    }
    
    @Override
    protected ReturnCode clone()
    {
        try
        {
            return (ReturnCode) super.clone();
        } catch (CloneNotSupportedException e)
        {
            throw new RuntimeException("We are cloneable", e);
        }
    }
    
    @Override
    public int hashCode()
    {
        // The mask is left out so that codes equal under the overlap rule in equals always hash
        // alike.
        return getClass().hashCode() ^ this.value.hashCode();
    }
    
    @Override
    protected void endElement(ElementParser parser)
        throws SAXException
    {
        // Accepts exactly six ASCII-or-Unicode digits; i stops at the first non-digit.
        this.value = ((Parser) parser).getCondensed();
        int i = 0;
        if (this.value.length() == 6)
            while (i < 6 && Character.isDigit(this.value.charAt(i))) i++;
        if (i != 6)
            throw new SAXException("ReturnCode must be 6 digits");
        // Copies the full range of the registered code; the lookup succeeds only when the current
        // mask overlaps a registered code's mask, otherwise the mask stays as it was.
        ReturnCode standardCode = ALL_INSTANCES.get(this);
        if (standardCode != null)
            this.pvMask = standardCode.pvMask;
    }
    
    public String getText()
    {
        return getText(Locale.getDefault());
    }
    
    /**
     * ResourceBundle.getBundle still throws if no bundle exists for the class name; only a missing
     * key falls back to the symbolic name and value.
     */
    public String getText(Locale l)
    {
        ResourceBundle bundle =
                ResourceBundle.getBundle(ReportText.class.getName(), l);
        try
        {
            return bundle.getString(getBundleKey());
        } catch (MissingResourceException mr)
        {
            // For a code not in SYMBOLIC_NAMES, getSymbolicName returns null, giving text such as
            // "[null] 123456".
            return "[" + getSymbolicName() + "] " + getValue();
        }
    }
    
    /**
     * Read-only view over the keys of SYMBOLIC_NAMES, that is, the constants registered with a
     * symbolic name.
     */
    public static Collection<ReturnCode> getInstances()
    {
        return Collections.unmodifiableCollection(SYMBOLIC_NAMES.keySet());
    }
    
    /**
     * Builds the resource key: the bare value for a code valid in all versions, else the value, an
     * underscore and its version bounds.
     */
    protected String getBundleKey()
    {
        // EBICS_OK was built with both bounds null, so its mask spans PV_MIN to PV_MAX.
        if (pvMask == EBICS_OK.pvMask)
            return value;
        else
        {
            // Lowest and highest set bits give the first and last version covered.
            int minV = Integer.numberOfTrailingZeros(pvMask);
            int maxV = 31 - Integer.numberOfLeadingZeros(pvMask);
            StringBuilder toReturn = new StringBuilder(10).append(this.value).append('_');
            // A single version strictly inside the bounds gives value_v, while a single version at
            // either bound, or any range, uses the from-to form: with version 4 inside the bounds,
            // PV_MIN up to 4 gives "091002_-4" and 4 up to PV_MAX gives "091002_4-".
            if (minV == maxV && minV != PV_MIN && minV != PV_MAX)
                toReturn.append(minV);
            else
            {
                // A bound equal to the supported limit is written as nothing, so only bounds
                // inside the range appear around the dash.
                if (minV > PV_MIN)
                    toReturn.append(minV);
                toReturn.append('-');
                if (maxV < PV_MAX)
                    toReturn.append(maxV);
            }
            return toReturn.toString();
        }
    }
}
