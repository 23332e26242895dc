/*
 * Carries the signing state of an order entirely in three attributes, readyToBeSigned,
 * NumSigRequired and NumSigDone, with no child elements.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;

import org.xml.sax.SAXException;

public class HVUSigningInfo extends EbicsElement {

    private static final long serialVersionUID = 1L;
    
    private boolean readyToBeSigned;
    private int numSigRequired;
    private int numSigDone;

    public HVUSigningInfo() {
    }

    public HVUSigningInfo(boolean readyToBeSigned, int numSigRequired, int numSigDone) {
        this.readyToBeSigned = readyToBeSigned;
        this.numSigRequired = numSigRequired;
        this.numSigDone = numSigDone;
    }

    @Override
    public void addAttributes(EbicsPrintStream ps) {
        // All three attributes are always written; for example, required 2 and done 1 give
        // NumSigRequired="2" and NumSigDone="1".
        ps.addAttribute("readyToBeSigned", Boolean.toString(readyToBeSigned));
        ps.addAttribute("NumSigRequired", Integer.toString(numSigRequired));
        ps.addAttribute("NumSigDone", Integer.toString(numSigDone));
    }

    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException {
        // The attribute helpers convert the values. Until parsing, the fields keep their defaults
        // of false and 0.
        readyToBeSigned = attributes.getBoolean("readyToBeSigned");
        numSigRequired = attributes.getInt("NumSigRequired");
        numSigDone = attributes.getInt("NumSigDone");
    }

    public boolean isReadyToBeSigned() {
        return readyToBeSigned;
    }

    public int getNumSigRequired() {
        return numSigRequired;
    }

    public int getNumSigDone() {
        return numSigDone;
    }

}
