/*
 * Serializes SAX events as UTF-8 XML text on the given stream. A start tag is not written at once
 * but built up in openElement, so the next event decides how it ends: endElement turns it into an
 * empty-element tag ending in "/>", while text, whitespace or a child first closes it with ">".
 * Prefix mappings reported before a start tag are collected and written as xmlns attributes on
 * that tag. Text and attribute values pass through the two static replacement tables, and
 * endDocument closes the writer.
 */
package de.garvovio.ebics.schema;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.Attributes2;

/**
 * This class writes content handler events into an XML stream.
 */
public class OutputContentHandler implements ContentHandler {
	/**
	 * Both tables cover chars 0 to 159: a null entry copies the char unchanged, an empty string
	 * drops it, and any other string replaces it.
	 */
	private static final int MAX_REPLACEMENT = 160;
	private static final String[] ATTRIBUTE_REPLACEMENTS = new String[MAX_REPLACEMENT];
	private static final String[] CONTENT_REPLACEMENTS = new String[MAX_REPLACEMENT];
	static {
		for (int i = 0; i < 32; i++) {
			// Tab, line feed and carriage return stay null (copied) in content but become
			// character references in attributes, so a parser's attribute-value normalization
			// keeps them; every other C0 control is dropped.
			if ((i == 9) || (i == 10) || (i == 13)) {
				// For example 9 gives "&#x9;", 10 gives "&#xa;" and 13 gives "&#xd;".
				ATTRIBUTE_REPLACEMENTS[i] = new StringBuilder().append("&#x").append(Integer.toHexString(i)).append(';')
						.toString();
			} else {
				CONTENT_REPLACEMENTS[i] = ATTRIBUTE_REPLACEMENTS[i] = "";
			}
		}
		// C1 control characters are dropped, except NEL (133) which is kept as is
		for (int i = 128; i < MAX_REPLACEMENT; i++) {
			CONTENT_REPLACEMENTS[i] = ATTRIBUTE_REPLACEMENTS[i] = ((i == 133) ? null : "");
		}
		// The ampersand and angle brackets are escaped in both contexts, the double quote only in
		// attributes, since values are always written inside double quotes.
		ATTRIBUTE_REPLACEMENTS['&'] = CONTENT_REPLACEMENTS['&'] = "&amp;";
		ATTRIBUTE_REPLACEMENTS['<'] = CONTENT_REPLACEMENTS['<'] = "&lt;";
		ATTRIBUTE_REPLACEMENTS['>'] = CONTENT_REPLACEMENTS['>'] = "&gt;";
		ATTRIBUTE_REPLACEMENTS['\"'] = "&quot;";
	}
	private final OutputStreamWriter w;
	/**
	 * The start tag still waiting for its ending; length zero means no tag is pending.
	 */
	private final StringBuilder openElement = new StringBuilder();
	/**
	 * Declarations reported since the last start tag, to be attached to the next one.
	 */
	private final List<NamespaceDecl> namespaces = new ArrayList<>();

	/**
	 * When false, attributes that an Attributes2 source reports as not specified (defaulted) are
	 * left out.
	 */
	private boolean outputDefaults = true;

	/**
	 * @param os
	 *            The output stream to write to
	 * @throws IOException
	 *             If the UTF-8 encoding is not supported
	 */
	public OutputContentHandler(OutputStream os) throws IOException {
		this.w = new OutputStreamWriter(os, "UTF-8");
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		// Not interesting
	}

	public void startDocument() throws SAXException {
		try {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		} catch (IOException ioe) {
			throw new SAXException(ioe);
		}
	}

	public void flush() throws SAXException {
		try {
			w.flush();
		} catch (IOException ioe) {
			throw new SAXException(ioe);
		}
	}

	/**
	 * Closing the OutputStreamWriter also closes the stream given to the constructor, so no event
	 * may follow.
	 */
	public void endDocument() throws SAXException {
		try {
			w.close();
		} catch (IOException ioe) {
			throw new SAXException(ioe);
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		namespaces.add(new NamespaceDecl(prefix, uri));
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		closeTag();
		openElement.append('<');
		openElement.append(qName);

		// Add open namespaces
		if (!namespaces.isEmpty()) {
			for (NamespaceDecl decl : namespaces) {
				openElement.append(' ');
				openElement.append("xmlns");
				if (decl.prefix.length() > 0) {
					openElement.append(':');
					openElement.append(decl.prefix);
				}
				openElement.append("=\"");
				openElement.append(decl.uri);
				openElement.append('"');
			}
			// Cleared so the declarations appear only on the element they were reported for.
			namespaces.clear();
		}

		for (int i = 0; i < atts.getLength(); i++) {
			// Sources that are not Attributes2 carry no specified flag, so all their attributes
			// are written.
			if (!outputDefaults && atts instanceof Attributes2) {
				Attributes2 atts2 = (Attributes2) atts;
				if (!atts2.isSpecified(i)) {
					// Don't output default attributes if not asked
					continue;
				}
			}
			openElement.append(' ');
			openElement.append(atts.getQName(i));
			openElement.append("=\"");
			String value = atts.getValue(i);
			for (int j = 0; j < value.length(); j++) {
				char c = value.charAt(j);
				String s;
				// Chars at or above 160 lie beyond the table and are copied; e.g. the value a<b"c
				// becomes a&lt;b&quot;c.
				if (c < ATTRIBUTE_REPLACEMENTS.length && (s = ATTRIBUTE_REPLACEMENTS[c]) != null) {
					openElement.append(s);
				} else {
					openElement.append(c);
				}
			}
			openElement.append('"');
		}
	}

	private void closeTag() throws SAXException {
		if (openElement.length() > 0) {
			try {
				openElement.append('>');
				w.write(openElement.toString());
				openElement.setLength(0);
			} catch (IOException ioe) {
				throw new SAXException(ioe);
			}
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		try {
			// Nothing followed the start tag, so it ends as an empty element: a pending <a x="1"
			// becomes <a x="1"/>.
			if (openElement.length() > 0) {
				openElement.append("/>");
				w.write(openElement.toString());
				openElement.setLength(0);
			} else {
				w.write("</");
				w.write(qName);
				w.write('>');
			}
		} catch (IOException ioe) {
			throw new SAXException(ioe);
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		try {
			closeTag();
			// Runs of chars without a replacement are written in one call starting at nextChunk; a
			// replaced char first flushes the run before it. Example: "a<b" writes "a", then
			// "&lt;", then "b" after the loop.
			int nextChunk = start;
			int end = start + length;
			int pos = start;
			for (; pos < end; pos++) {
				char c = ch[pos];
				if (c < 0xA0) {
					String r = CONTENT_REPLACEMENTS[c];
					if (r != null) {
						if (pos > nextChunk) {
							w.write(ch, nextChunk, pos - nextChunk);
						}
						w.write(r);
						nextChunk = pos + 1;
					}
				}
			}
			if (pos > nextChunk) {
				w.write(ch, nextChunk, pos - nextChunk);
			}
		} catch (IOException ioe) {
			throw new SAXException(ioe);
		}
	}

	/**
	 * Whitespace is written raw with no escaping, after any pending start tag.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		try {
			closeTag();
			w.write(ch, start, length);
		} catch (IOException ioe) {
			throw new SAXException(ioe);
		}
	}

	/**
	 * Processing instructions and skipped entities fail with an exception instead of being dropped
	 * silently.
	 */
	public void processingInstruction(String target, String data) throws SAXException {
		throw new SAXException("I am not prepared to be called");
	}

	public void skippedEntity(String name) throws SAXException {
		throw new SAXException("I am not prepared to be called");
	}

	public boolean isOutputDefaults() {
		return outputDefaults;
	}

	public void setOutputDefaults(boolean outputDefaults) {
		this.outputDefaults = outputDefaults;
	}
}
