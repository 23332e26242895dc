/*
 * Wraps a signature that already exists as bytes, together with the partner, user and signature
 * version it belongs to, and presents them through the EbicsBusinessUser interface. The string ID
 * getters unwrap the typed PartnerID and UserID values. Signing hands back the stored bytes
 * instead of computing anything.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.ebics.schema.types.UserID;

import java.io.Serializable;
import java.util.Date;

public class UserSignature implements EbicsBusinessUser, Serializable {

    private static final long serialVersionUID = 1L;

    private final PartnerID partner;
    private final UserID user;
    private final SignatureVersion version;
    private final byte[] signature;

    public UserSignature(PartnerID partner, UserID user, SignatureVersion version, byte[] signature) {
        this.partner = partner;
        this.signature = signature;
        this.user = user;
        this.version = version;
    }

    public PartnerID getPartner() {
        return partner;
    }

    @Override
    public String getPartnerID() {
        return partner.getValue();
    }

    public UserID getUser() {
        return user;
    }

    @Override
    public String getUserID() {
        return user.getValue();
    }

    public SignatureVersion getVersion() {
        return version;
    }

    @Override
    public SignatureVersion getSignatureVersion() {
        return getVersion();
    }

    @Override
    public String getSecurityMedium() {
        return "0000";
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public byte[] sign(byte[] digest, String filename, Date fileDate, String orderType) {
        return signature;
    }
}
