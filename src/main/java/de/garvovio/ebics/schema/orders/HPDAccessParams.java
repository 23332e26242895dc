/*
 * Holds the access part of an HPD response: one or more URLs, each with an optional validity
 * start, then the institute name and an optional host ID. While parsing, createChild appends each
 * URL to the list, accepts Institute only after at least one URL, and sets the host ID. endElement
 * runs the mandatory check through Institute. printValue writes the URLs, then the institute, then
 * the host ID only if it is present.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.types.HostID;
import de.garvovio.ebics.schema.types.TimeStamp;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.SAXException;

public class HPDAccessParams extends EbicsElement {
	private static final long serialVersionUID = 1L;

	private final List<HPDUrl> urls;
	private SimpleStringElement institute;
	private HostID hostID;

	/**
	 * Starts with an empty, modifiable URL list and no institute, as parsing needs; institute must
	 * be set before printValue is called.
	 */
	@Deprecated
	public HPDAccessParams() {
		this.urls = new ArrayList<HPDUrl>();
	}

	public HPDAccessParams(List<HPDUrl> urls, SimpleStringElement institute) {
		this.urls = urls;
		this.institute = institute;
	}

	public HostID getHostID() {
		return hostID;
	}

	public void setHostID(HostID hostID) {
		this.hostID = hostID;
	}

	public SimpleStringElement getInstitute() {
		return institute;
	}

	public List<HPDUrl> getUrls() {
		return urls;
	}

	public void printValue(EbicsPrintStream ps) {
		for (HPDUrl url : urls) {
			url.printOut("URL", ps);
		}
		institute.printOut("Institute", ps);
		if (hostID != null) {
			hostID.printOut("HostID", ps);
		}
	}

	public static class HPDUrl extends SimpleStringElement {
		private static final long serialVersionUID = 1L;
		private Date validFrom;

		@Deprecated
		public HPDUrl() {
		}

		public HPDUrl(String url) {
			super(url);
		}

		/**
		 * Builds a new URL from the element text on each call; text that is not a valid URL raises
		 * MalformedURLException.
		 */
		public URL getURL() throws MalformedURLException {
			return new URL(value);
		}

		public Date getValidFrom() {
			return validFrom;
		}

		public void setValidFrom(Date validFrom) {
			this.validFrom = validFrom;
		}

		@Override
		public void addAttributes(EbicsPrintStream ps) {
			// valid_from is written only when a date is set, formatted through TimeStamp.
			if (validFrom != null)
				ps.addAttribute("valid_from", TimeStamp.toString(validFrom));
		}

		@Override
		protected void endElement(ElementParser parser) throws SAXException {
			// The parser is cast to StringParser, and its condensed text becomes the value.
			value = ((StringParser) parser).getCondensed();
		}

		@Override
		protected void setAttributes(EbicsAttributes attributes) throws SAXException {
			String s = attributes.getValue("valid_from");
			// A missing or empty valid_from leaves validFrom null. Text that TimeStamp cannot
			// parse stops parsing with a SAXException naming that text.
			if (s != null && s.length() > 0) {
				try {
					validFrom = TimeStamp.fromString(s);
				} catch (ParseException pe) {
					throw new SAXException(s + " is no valid date", pe);
				}
			}
		}
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		// Institute is only matched once at least one URL has been read; otherwise it falls
		// through to null.
		if (parser.isParentUri(uri)) {
			if (localName.equals("URL") && parser.allowOrIsChild(0)) {
				// URL may occur repeatedly, and each element becomes a new HPDUrl appended in
				// document order.
				HPDUrl o = new HPDUrl();
				urls.add(o);
				return o;
			} else if (localName.equals("Institute") && !urls.isEmpty() && parser.allowChild(1)) {
				return institute = new SimpleStringElement();
			} else if (localName.equals("HostID") && parser.allowChild(2)) {
				return hostID = new HostID();
			}
		}

		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(1);
	}
}
