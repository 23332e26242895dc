/*
 * Models the root element of an HVD response: a data digest, a Base64 display file, flags saying
 * whether order data and order details are available, the order data size, and any number of
 * signer infos. The five single children are set either by the full constructor or by createChild
 * during parsing. Signer infos are only ever appended to one final list, in the order they appear
 * in the document. getSignerInfos returns that list itself, so callers can add signers through it.
 * printValue writes the children in the same order as the positions 0 to 5 that createChild
 * checks.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.BooleanElement;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.IntegerElement;
import de.garvovio.ebics.schema.types.DataDigest;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Order type "HVD"
 *
 */
public class HVDResponseOrderData extends EbicsRootElement {

	private static final long	serialVersionUID	= 1L;
	private final ProtocolVersion version;
	private DataDigest dataDigest;
	private Base64Element displayFile;
	private BooleanElement orderDataAvailable;
	private IntegerElement orderDataSize;
	private BooleanElement orderDetailsAvailable;
	/**
	 * Created once and never replaced, so the full constructor starts with no signers and parsing
	 * only appends to it.
	 */
	private final List<SignerInfo> signerInfos = new ArrayList<>();

	/**
	 * The single-valued fields stay null until createChild fills them.
	 */
	@Deprecated
	public HVDResponseOrderData(final ProtocolVersion version) {
		this.version = version;
	}

	public HVDResponseOrderData(final ProtocolVersion protocolVersion, final DataDigest dataDigest, final Base64Element displayFile, final BooleanElement orderDataAvailable,
			final IntegerElement orderDataSize, final BooleanElement orderDetailsAvailable) {
		this.version = protocolVersion;
		this.dataDigest = dataDigest;
		this.displayFile = displayFile;
		this.orderDataAvailable = orderDataAvailable;
		this.orderDataSize = orderDataSize;
		this.orderDetailsAvailable = orderDetailsAvailable;
	}

	public DataDigest getDataDigest() {
		return dataDigest;
	}

	public Base64Element getDisplayFile() {
		return displayFile;
	}

	public BooleanElement getOrderDataAvailable() {
		return orderDataAvailable;
	}

	public IntegerElement getOrderDataSize() {
		return orderDataSize;
	}

	public BooleanElement getOrderDetailsAvailable() {
		return orderDetailsAvailable;
	}

	public List<SignerInfo> getSignerInfos() {
		return signerInfos;
	}

	@Override
	public void printValue(final EbicsPrintStream ps) {
		// All five single fields must be set before writing, since each one is dereferenced
		// directly.
		dataDigest.printOut("DataDigest", ps);
		displayFile.printOut("DisplayFile", ps);
		orderDataAvailable.printOut("OrderDataAvailable", ps);
		orderDataSize.printOut("OrderDataSize", ps);
		orderDetailsAvailable.printOut("OrderDetailsAvailable", ps);
		// The signer list is written last, after OrderDetailsAvailable.
		ps.printOut("SignerInfo", signerInfos);
	}

	@Override
	public void addNamespaceDecls(final EbicsPrintStream ps) {
		ps.addNamespaceDecl("", version.getNamespace());
	}

	@Override
	public String name() {
		return "HVDResponseOrderData";
	}

	@Override
	protected EbicsElement createChild(final ElementParser parser, final String uri, final String localName, final String qName) throws SAXException {
		if (parser.isParentUri(uri)) {
			if (localName.equals("DataDigest") && parser.allowChild(0)) {
				return dataDigest = new DataDigest();
			} else if (localName.equals("DisplayFile") && parser.allowChild(1)) {
				return displayFile = new Base64Element();
			} else if (localName.equals("OrderDataAvailable") && parser.allowChild(2)) {
				return orderDataAvailable = new BooleanElement();
			} else if (localName.equals("OrderDataSize") && parser.allowChild(3)) {
				return orderDataSize = new IntegerElement();
			} else if (localName.equals("OrderDetailsAvailable") && parser.allowChild(4)) {
				return orderDetailsAvailable = new BooleanElement();
			} else if (localName.equals("SignerInfo") && parser.allowOrIsChild(5)) {
				final SignerInfo toReturn = new SignerInfo();
				signerInfos.add(toReturn);
				return toReturn;
			}
		}

		return null;
	}

	@Override
	protected void endElement(final ElementParser parser) throws SAXException {
		// 4 is the position of OrderDetailsAvailable; the SignerInfo entries at position 5 come
		// after it.
		parser.checkLastMandatory(4);
	}

}
