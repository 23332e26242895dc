/*
 * Computes a digest over a normalized text form of chosen parts of an XML document while passing
 * the SAX events on to an optional next handler. The algorithm is fixed by the first element:
 * SHA-1 for the H002 namespace, SHA-256 otherwise. A subclass's startDigest marks where a section
 * begins; from there until that element's end tag, tags, sorted namespace declarations, sorted
 * attributes and normalized text go through w, by default a DigestOutputStream around a
 * NullOutputStream. Later sections feed the same digest, and endDigest is called after each.
 */
package de.garvovio.ebics.schema;

import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.io.NullOutputStream;
import de.garvovio.util.HexTool;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.DigestOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A base SAX content handler for calculating the digest.
 */
public abstract class SignatureContentHandler extends DefaultHandler {
	/**
	 * Receives each event before it is digested; null means events are only digested.
	 */
	private ContentHandler nextHandler = null;

	/**
	 * The output stream writer used to create the string to digest
	 */
	protected OutputStreamWriter w = null;

	/**
	 * The digest algorithm used
	 */
	protected MessageDigest digest = null;

	/**
	 * Subclasses decide which elements are digested. Namespace declarations and attributes are sorted, and content is
	 * normalized, namely line breaks and escaped characters.
	 */

	private int elementLevel;
	/**
	 * -1 outside a digested section, otherwise the element depth at which the current section
	 * started.
	 */
	private int authLevel = -1;
	/**
	 * Per prefix, a stack of the URIs in scope, last being innermost; the default namespace uses
	 * the empty prefix.
	 */
	private final Map<String, LinkedList<String>> prefixMappings = new HashMap<String, LinkedList<String>>();
	/**
	 * Declarations to write on the next digested start tag.
	 */
	private final List<NamespaceDecl> pendingMappings = new ArrayList<NamespaceDecl>();
	/**
	 * Set after a \r whose successor is not yet known; kept across characters calls so a \r\n
	 * split over two calls still yields one \n.
	 */
	private boolean pendingCR;

	/**
	 * For use by subclasses only
	 */
	protected SignatureContentHandler() {
	}

	/**
	 * Set the next content handler that receives all events as well
	 */
	public void setNextHandler(ContentHandler ch) {
		nextHandler = ch;
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		if (nextHandler != null) {
			nextHandler.setDocumentLocator(locator);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		if (nextHandler != null) {
			nextHandler.startDocument();
		}
		pendingCR = false;
	}

	@Override
	public void endDocument() throws SAXException {
		if (nextHandler != null) {
			nextHandler.endDocument();
		}
		try {
			if (w != null) {
				w.close();
			}
		} catch (IOException ioe) {
			throw new SAXException(ioe);
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		if (nextHandler != null) {
			nextHandler.startPrefixMapping(prefix, uri);
		}
		LinkedList<String> presentMappings = prefixMappings.get(prefix);
		String lastURI;
		if (presentMappings != null && !presentMappings.isEmpty()) {
			lastURI = presentMappings.getLast();
		} else {
			// With nothing in scope, the default namespace counts as bound to "", so xmlns="" is
			// not declared, while a prefix's first binding always counts as new.
			lastURI = (prefix.length() == 0) ? "" : null;
			if (presentMappings == null) {
				presentMappings = new LinkedList<String>();
				prefixMappings.put(prefix, presentMappings);
			}
		}
		// Inside a section only a changed binding is declared; outside one the mapping is just
		// recorded, to be declared if a section starts below it.
		if (!uri.equals(lastURI) && authLevel >= 0) {
			pendingMappings.add(new NamespaceDecl(prefix, uri));
		}
		presentMappings.add(uri);
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		if (nextHandler != null) {
			nextHandler.endPrefixMapping(prefix);
		}
		// Expects a matching earlier startPrefixMapping for this prefix, and pops its innermost
		// URI.
		prefixMappings.get(prefix).removeLast();
	}

	private final List<MyAttribute> myAtts = new ArrayList<MyAttribute>();

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (nextHandler != null) {
			nextHandler.startElement(namespaceURI, localName, qName, atts);
		}
		// Chosen only once, so the root element's namespace decides the algorithm for everything
		// this handler digests.
		if (digest == null) {
			try {
				if (namespaceURI.equals(ProtocolVersion.H002.getNamespace())) {
					// Yes, H002 uses sha1
					digest = MessageDigest.getInstance("SHA-1");
				} else {
					digest = MessageDigest.getInstance("SHA-256");
				}
			} catch (GeneralSecurityException gse) {
				throw new RuntimeException("Weird security setup", gse);
			}
		}
		// SAX reports prefix mappings before startElement, so this element's own bindings are
		// already on the stacks when they are copied below.
		if (authLevel < 0 && startDigest(namespaceURI, localName, qName, atts)) {
			// A writer set beforehand, as main does, is kept, so the text goes there instead of
			// into the digest.
			if (w == null) {
				try {
					DigestOutputStream dos = new DigestOutputStream(new NullOutputStream(), digest);
					w = new OutputStreamWriter(dos, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Should never happen
					throw new RuntimeException("Should never happen", e);
				}
			}
			// elementLevel still holds this element's depth, e.g. 1 for a child of the root;
			// endElement ends the section when the depth falls back to 1.
			authLevel = elementLevel;
			// A section's first tag declares every binding in scope, so the digested text carries
			// the bindings made outside it; a default namespace bound to "" is skipped.
			for (Map.Entry<String, LinkedList<String>> me : prefixMappings.entrySet()) {
				LinkedList<String> mappings = me.getValue();
				if (mappings.isEmpty()) {
					continue;
				}
				String prefix = me.getKey();
				String uri = mappings.getLast();
				if (prefix.length() == 0 && uri.length() == 0) {
					continue;
				}
				pendingMappings.add(new NamespaceDecl(prefix, uri));
			}
		}
		elementLevel++;
		if (authLevel < 0) {
			return;
		}
		try {
			w.write('<');
			w.write(qName);

			// Start by new xmlns declarations
			if (!pendingMappings.isEmpty()) {
				// Sorted by NamespaceDecl's natural order, so the declaration order in the digest
				// does not follow the order of the input.
				Collections.sort(pendingMappings);
				for (NamespaceDecl decl : pendingMappings) {
					w.write(' ');
					w.write("xmlns");
					if (decl.prefix.length() > 0) {
						w.write(':');
						w.write(decl.prefix);
					}
					w.write("=\"");
					w.write(decl.uri);
					w.write('"');
				}
				pendingMappings.clear();
			}

			// Attributes are copied out so they can be sorted by namespace URI, then local name.
			if (atts.getLength() > 0) {
				myAtts.clear();
				for (int i = 0; i < atts.getLength(); i++) {
					myAtts.add(new MyAttribute(atts.getQName(i), atts.getLocalName(i), atts.getURI(i), atts.getValue(i)));
				}
				Collections.sort(myAtts);
				for (int i = 0; i < myAtts.size(); i++) {
					MyAttribute myAtt = myAtts.get(i);
					w.write(' ');
					w.write(myAtt.qName);

					w.write("=\"");
					writeAttribute(myAtt.value);
					w.write('"');
				}
			}

			w.write('>');
		} catch (IOException ioe) {
			throw new SAXException(ioe);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (nextHandler != null) {
			nextHandler.endElement(namespaceURI, localName, qName);
		}
		// Every digested element gets a separate end tag, so <a/> is digested as <a></a>.
		if (authLevel >= 0) {
			try {
				w.write("</");
				w.write(qName);
				w.write('>');
			} catch (IOException ioe) {
				throw new SAXException(ioe);
			}
		}
		elementLevel--;
		// Checked after the end tag was written, so the section's own end tag is included in the
		// digest.
		if (elementLevel == authLevel) {
			authLevel = -1;
			endDigest();
		}
	}

	/*
	 * For text content, we escape &, < and > and replace isolated \r by \n.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (nextHandler != null) {
			nextHandler.characters(ch, start, length);
		}
		if (authLevel < 0) {
			return;
		}
		try {
			// Copy some stuff and replace others
			length += start; // Where we stop
			// Example: "a&b\r\nc" is digested as "a&amp;b\nc"; the \r is held in pendingCR and
			// dropped once the \n follows it.
			for (int i = start; i < length; i++) {
				char c = ch[i];
				if (c == 0xD) {
					if (i > start) {
						w.write(ch, start, i - start);
					}
					start = i + 1;
					if (pendingCR) {
						// The previous \r stands alone and is replaced by \n
						w.write('\n');
					}
					// The \r itself is never copied; it turns into \n only once the next char
					// shows it was not part of \r\n.
					pendingCR = true;
				} else if (c == '\n') {
					pendingCR = false;
				} else {
					if (pendingCR) {
						// The pending \r was not followed by \n => write it as \n
						w.write('\n');
						pendingCR = false;
					}
					if (c == '&') {
						if (i > start) {
							w.write(ch, start, i - start);
						}
						w.write("&amp;");
						start = i + 1;
					} else if (c == '<') {
						if (i > start) {
							w.write(ch, start, i - start);
						}
						w.write("&lt;");
						start = i + 1;
					} else if (c == '>') {
						if (i > start) {
							w.write(ch, start, i - start);
						}
						w.write("&gt;");
						start = i + 1;
					}
				}
			}
			// Writes the tail after the last replaced char; a trailing \r stays pending for the
			// next call.
			if (length > start) {
				w.write(ch, start, length - start);
			}
		} catch (IOException ioe) {
			throw new SAXException(ioe);
		}
	}

	/**
	 * Escapes an attribute value with the same chunked copying as characters: \r, \n and tab
	 * become character references and &, < and " become entities, while > is copied. Example:
	 * a"b<tab>c becomes a&quot;b&#x9;c.
	 */
	private void writeAttribute(String s) throws IOException {
		// Copy some stuff and replace others
		int start = 0;
		int length = s.length();
		for (int i = start; i < length; i++) {
			char c = s.charAt(i);
			if (c == 0xD) {
				if (i > start) {
					w.write(s, start, i - start);
				}
				w.write("&#xD;");
				start = i + 1;
			} else if (c == '&') {
				if (i > start) {
					w.write(s, start, i - start);
				}
				w.write("&amp;");
				start = i + 1;
			} else if (c == '<') {
				if (i > start) {
					w.write(s, start, i - start);
				}
				w.write("&lt;");
				start = i + 1;
			} else if (c == '\"') {
				if (i > start) {
					w.write(s, start, i - start);
				}
				w.write("&quot;");
				start = i + 1;
			} else if (c == '\n') {
				if (i > start) {
					w.write(s, start, i - start);
				}
				w.write("&#xA;");
				start = i + 1;
			} else if (c == '\t') {
				if (i > start) {
					w.write(s, start, i - start);
				}
				w.write("&#x9;");
				start = i + 1;
			}
		}
		if (length > start) {
			w.write(s, start, length - start);
		}
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		// Saved so it can be restored after the characters call below.
		ContentHandler oldNextHandler = nextHandler;
		if (nextHandler != null) {
			nextHandler.ignorableWhitespace(ch, start, length);
			nextHandler = null; // so it won't report twice for characters
		}
		// Whitespace is digested exactly like text, including the \r handling.
		characters(ch, start, length);
		nextHandler = oldNextHandler;
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		throw new SAXException("I am not prepared to be called");
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		throw new SAXException("I am not prepared to be called");
	}

	/**
	 * Checks if the given element starts a portion that needs to be authenticated and hence "digested".
	 */
	protected abstract boolean startDigest(String namespaceURI, String localName, String qName, Attributes atts);

	/**
	 * Called after the last end tag of an authenticated section was read. Subclasses may override to modify or check the digest.
	 */
	protected void endDigest() throws SAXException {
	}

	/**
	 * Returns the digest for the XML input read so far
	 */
	public MessageDigest digest() {
		// Returns the live MessageDigest, null before the first element; calling its digest()
		// finishes the hash and resets it.
		return digest;
	}

	private static class MyAttribute implements Comparable<MyAttribute> {
		final String qName;
		final String localName;
		final String URI;
		final String value;

		private MyAttribute(String qName, String localName, String URI, String value) {
			this.qName = qName;
			this.localName = localName;
			this.URI = URI;
			this.value = value;
		}

		@Override
		public int compareTo(MyAttribute other) {
			// Attributes without a namespace have the empty URI under SAX, so they sort before
			// namespaced ones; qName and value play no part in the order.
			int i = URI.compareTo(other.URI);
			if (i != 0) {
				return i;
			}
			return localName.compareTo(other.localName);
		}
	}

	/**
	 * For testing
	 */
	public static void main(String[] args) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness is needed because the handlers compare namespace URIs and local
		// names.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		EbicsHandler.VALIDATE = true;
		factory.setValidating(true);

		EbicsHandler handler = new EbicsHandler(AnyElement.PARSER);
		SignatureContentHandler signatureHandler;
		// Arguments: input file, optional "signature" to digest SignedInfo, optional file to also
		// write the digested text to, as UTF-8; the digest is then taken over that file's text.
		if (args.length >= 2 && args[1].equals("signature")) {
			signatureHandler = new SignedInfoSignatureContentHandler();
		} else {
			signatureHandler = new EbicsSignatureContentHandler();
		}
		if (args.length >= 3) {
			signatureHandler.w = new OutputStreamWriter(new FileOutputStream(args[2]), "UTF-8");
		}
		handler.setSignatureHandler(signatureHandler);
		try (FileInputStream fis = new FileInputStream(args[0])) {
			InputSource source = new InputSource(fis);
			parser.parse(source, handler);
		}
		MessageDigest md = signatureHandler.digest();
		if (args.length >= 3) {
			// endDocument has already closed the file writer, so the whole digested text is on
			// disk when it is read back.
			md.update(Files.readAllBytes(Paths.get(args[2])));
		}
		System.err.println("Digest is " + HexTool.toHex(md.digest()));
	}
}
