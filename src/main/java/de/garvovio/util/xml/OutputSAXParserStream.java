package de.garvovio.util.xml;

import java.io.IOException;
import java.io.OutputStream;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <code>OutputSAXParserStream</code>
 * Stream adapter to OutputSAXParser
 */
public class OutputSAXParserStream extends OutputStream {
	/**
	 * Null once close() has succeeded, so a second close() does nothing.
	 */
	private OutputSAXParser op;
	/**
	 * Create a new <code>OutputSAXParserStream</code>
	 * @param handler output handler
	 * @throws IOException
	 */
	public OutputSAXParserStream(ContentHandler handler) throws IOException {
		this.op = new OutputSAXParser();
		try {
			op.setContentHandler(handler);
		} catch (SAXException se) {
			// SAX errors are rewrapped as IOException with the cause attached, to fit the
			// OutputStream contract.
			IOException ioe = new IOException(getMessage(se));
			ioe.initCause(se);
			throw ioe;
		}
	}
	/**
	 * Create a new <code>OutputSAXParserStream</code> on an existing parser.
	 * @param op parser to write to
	 */
	public OutputSAXParserStream(OutputSAXParser op) {
		this.op = op;
	}
	/*
	 * (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		// Single bytes go through the array path so all writes reach the parser the same way.
		byte[] b2 = new byte[1];
		b2[0] = (byte) b;
		write(b2, 0, 1);
	}
	/*
	 * (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}
	/*
	 * (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		try {
			op.write(b, off, len);
		} catch (SAXException se) {
			IOException ioe = new IOException(getMessage(se));
			ioe.initCause(se);
			throw ioe;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		if (op == null)
			return;
		try {
			op.close();
			// Cleared only after a successful close, so a failed close can be retried.
			op = null;
		} catch (SAXException se) {
			IOException ioe = new IOException(getMessage(se));
			ioe.initCause(se);
			throw ioe;
		}
	}
	/**
	 * get a composite error message from a SAXParseException
	 * @param se SAXException
	 * @return message
	 */
	public static String getMessage(SAXException se) {
		// Plain SAXExceptions carry no location; only their own message is used.
		if (!(se instanceof SAXParseException))
			return se.getMessage();
		SAXParseException spe = (SAXParseException) se;
		StringBuilder sb = new StringBuilder();
		append(sb, "publicId", spe.getPublicId());
		append(sb, "systemId", spe.getSystemId());
		// Negative line or column numbers mean unknown and are left out.
		if (spe.getLineNumber() >= 0)
			append(sb, "lineNumber", Integer.toString(spe.getLineNumber()));
		if (spe.getColumnNumber() >= 0)
			append(sb, "columnNumber", Integer.toString(spe.getColumnNumber()));
		// The message comes last and unlabelled, e.g. "systemId: a.xml; lineNumber: 3;
		// columnNumber: 7; text".
		append(sb, null, spe.getMessage());
		return sb.toString();
	}
	/**
	 * create an error message component
	 * @param sb destination
	 * @param label message label
	 * @param value value
	 */
	private static void append(StringBuilder sb, String label, String value) {
		// Null parts are skipped entirely, label included.
		if (value == null)
			return;
		if (sb.length() > 0)
			sb.append("; ");
		if (label != null)
			sb.append(label).append(": ");
		sb.append(value);
	}
}
