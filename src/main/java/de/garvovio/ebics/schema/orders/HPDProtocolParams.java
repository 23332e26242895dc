/*
 * Holds the protocol part of an HPD response: the supported versions plus optional feature flags
 * for recovery, pre-validation, X.509 data, client data download and downloadable order data. Each
 * flag is an OptSupport element whose supported attribute carries the value, and an absent element
 * counts as unsupported. createChild binds each child while parsing, accepting X509Data only under
 * protocol versions below 5. printValue writes the version, then only the flags that are
 * supported, in the same order as the parse indices.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.EmptyElement;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import org.xml.sax.SAXException;

public class HPDProtocolParams extends EbicsElement {
	private static final long serialVersionUID = 1L;

	private HPDVersion version;
	private OptSupport recovery;
	private OptSupport preValidation;
	private OptSupport clientDataDownload;
	private OptSupport downloadableOrderData;
	private X509Support x509Data;

	/**
	 * Leaves version null for parsing; printValue needs it set.
	 */
	@Deprecated
	public HPDProtocolParams() {
	}

	public HPDProtocolParams(HPDVersion version) {
		this.version = version;
	}

	public HPDVersion getVersion() {
		return version;
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		version.printOut("Version", ps);
		if (isRecovery())
			recovery.printOut("Recovery", ps);
		if (isPreValidation())
			preValidation.printOut("PreValidation", ps);
		// X509Data is written whenever it is supported, whatever its persistent flag.
		if (is(x509Data))
			x509Data.printOut("X509Data", ps);
		if (isClientDataDownload())
			clientDataDownload.printOut("ClientDataDownload", ps);
		if (isDownloadableOrderData())
			downloadableOrderData.printOut("DownloadableOrderData", ps);
	}

	public boolean isRecovery() {
		return is(recovery);
	}

	public void setRecovery(boolean b) {
		recovery = OptSupport.getInstance(b);
	}

	public boolean isPreValidation() {
		return is(preValidation);
	}

	public void setPreValidation(boolean b) {
		preValidation = OptSupport.getInstance(b);
	}

	public X509Support getX509Data() {
		return x509Data;
	}

	public void setX509Data(X509Support x509Data) {
		this.x509Data = x509Data;
	}

	public boolean isClientDataDownload() {
		return is(clientDataDownload);
	}

	public void setClientDataDownload(boolean b) {
		clientDataDownload = OptSupport.getInstance(b);
	}

	public boolean isDownloadableOrderData() {
		return is(downloadableOrderData);
	}

	public void setDownloadableOrderData(boolean b) {
		downloadableOrderData = OptSupport.getInstance(b);
	}

	/**
	 * Null-safe check used by the flag getters and printValue, so an absent element reads as
	 * false.
	 */
	private static boolean is(OptSupport os) {
		return os != null ? os.isSupported() : false;
	}

	/**
	 * An empty element whose only content is the supported attribute. The setters store one of the
	 * two shared constants, while parsing creates a fresh instance through the package-private
	 * constructor, which then gets its value from setAttributes.
	 */
	public static class OptSupport extends EmptyElement {
		private static final long serialVersionUID = 1L;
		protected boolean supported;
		public static final OptSupport SUPPORTED = new OptSupport(true);
		public static final OptSupport NOT_SUPPORTED = new OptSupport(false);

		OptSupport() {
		}

		protected OptSupport(boolean supported) {
			this.supported = supported;
		}

		public static OptSupport getInstance(boolean supported) {
			return supported ? SUPPORTED : NOT_SUPPORTED;
		}

		public boolean isSupported() {
			return supported;
		}

		@Override
		public void addAttributes(EbicsPrintStream ps) {
			ps.addAttribute("supported", Boolean.toString(supported), !supported);
		}

		@Override
		protected void setAttributes(EbicsAttributes attributes) throws SAXException {
			// true is passed as the default for supported, so a bare element without the attribute
			// is meant to read as supported.
			supported = attributes.getBoolean("supported", true);
		}

		/**
		 * On deserialization, each plain OptSupport is replaced by the matching shared constant.
		 */
		protected Object readResolve() {
			return supported ? SUPPORTED : NOT_SUPPORTED;
		}
	}

	/**
	 * Support flag for X.509 data that also carries a persistent attribute. Unlike the shared
	 * OptSupport constants, each instance is its own mutable object and starts as supported.
	 */
	public static class X509Support extends OptSupport {
		private static final long serialVersionUID = 1L;

		private boolean persistent = false;

		public X509Support() {
			super(true);
		}

		public boolean isPersistent() {
			return persistent;
		}

		public void setSupported(boolean b) {
			supported = b;
		}

		public void setPersistent(boolean persistent) {
			this.persistent = persistent;
		}

		@Override
		public void addAttributes(EbicsPrintStream ps) {
			super.addAttributes(ps);
			ps.addAttribute("persistent", Boolean.toString(persistent), persistent);
		}

		@Override
		protected void setAttributes(EbicsAttributes attributes) throws SAXException {
			super.setAttributes(attributes);
			// persistent is read with false as its default, after the parent has handled
			// supported.
			persistent = attributes.getBoolean("persistent", false);
		}

		/**
		 * Overrides the parent's readResolve, which would swap this object for a shared OptSupport
		 * constant and lose both the subtype and the persistent flag.
		 */
		protected Object readResolve() {
			return this;
		}
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) {
		if (parser.isParentUri(uri)) {
			// The protocol version is derived from the element's namespace. It only gates
			// X509Data, which is matched when that version is below 5; otherwise that element
			// returns null.
			short pv = ProtocolVersion.fromNameSpace(uri).getVersion();

			if (localName.equals("Version") && parser.allowChild(0)) {
				return version = new HPDVersion();
			} else if (localName.equals("Recovery") && parser.allowChild(1)) {
				return recovery = new OptSupport();
			} else if (localName.equals("PreValidation") && parser.allowChild(0, 2)) {
				return preValidation = new OptSupport();
			} else if (pv < 5 && localName.equals("X509Data") && parser.allowChild(0, 3)) {
				return x509Data = new X509Support();
			} else if (localName.equals("ClientDataDownload") && parser.allowChild(0, 4)) {
				return clientDataDownload = new OptSupport();
			} else if (localName.equals("DownloadableOrderData") && parser.allowChild(0, 5)) {
				return downloadableOrderData = new OptSupport();
			}
		}

		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Index 0 is Version, the only child every HPD response must carry; all later children are
		// optional flags.
		parser.checkLastMandatory(0);
	}
}
