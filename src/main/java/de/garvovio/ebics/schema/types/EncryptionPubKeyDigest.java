/*
 * Holds Base64 digest bytes plus mandatory Algorithm and Version attributes; setAttributes reads
 * both when parsing and addAttributes writes them back.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;

import org.xml.sax.SAXException;

public class EncryptionPubKeyDigest extends Base64Element {
	private static final long serialVersionUID = 1L;
	private String algorithm;
	private EncryptionVersion version;
	
	public EncryptionPubKeyDigest(){}
	
	public EncryptionPubKeyDigest(byte[] digest, String algorithm, EncryptionVersion version) {
		super(digest);
		this.algorithm=algorithm;
		this.version=version;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public EncryptionVersion getVersion() {
		return version;
	}
	
	@Override
	public void addAttributes(EbicsPrintStream ps) {
		ps.addAttribute("Algorithm",algorithm);
		// version must be set here, since getValue is called on it directly.
		ps.addAttribute("Version",version.getValue());
	}
	
	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		algorithm=attributes.getMandatoryValue("Algorithm");
		// The validating constructor throws SAXException when Version is not "E" plus three
		// digits: "E1" fails, while "E002" passes.
		version=new EncryptionVersion(attributes.getMandatoryValue("Version"));
	}
}
