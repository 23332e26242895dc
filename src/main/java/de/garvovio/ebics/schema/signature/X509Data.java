/*
 * Maps an XML signature X509Data to a list of Choice entries and back. Built from certificates,
 * each one becomes an X509Certificate choice holding its encoded bytes; when parsed, choice
 * children of the signature namespace are collected and their content is created by
 * Choice.createChild. getMainKey then turns the first certificate choice back into an
 * X509Certificate.
 */
package de.garvovio.ebics.schema.signature;

import de.garvovio.ebics.schema.AnyElement;
import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.ChoiceElement;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.response.InvalidOrderDataFormatException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * XML signature X509Data: a sequence of choices, of which X509Certificate carries the DER encoded
 * certificate. X509IssuerSerial and elements of foreign namespaces are skipped. The children are
 * written without a prefix of their own, so they take the one X509Data is written with.
 */
public class X509Data extends EbicsElement {
	private static final long serialVersionUID = 1L;

	private final List<Choice> choices = new ArrayList<Choice>();

	public X509Data() {
		// for deserialization
	}

	/**
	 * A certificate whose getEncoded fails is rethrown unchecked, so construction stops there.
	 */
	public X509Data(List<X509Certificate> certificates) {
		for (X509Certificate certificate : certificates) {
			try {
				choices.add(new Choice("X509Certificate", new Base64Element(certificate.getEncoded())));
			} catch (CertificateEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public List<Choice> getChoices() {
		return choices;
	}

	/**
	 * The first certificate: [0] the X509Certificate, [1] its encoded bytes.
	 */
	public Object[] getMainKey() throws InvalidOrderDataFormatException {
		// Choices are tried in order and the first holding an X509Certificate decides, so later
		// certificates are ignored and SKI, subject name or CRL choices are passed over.
		for (Choice choice : choices) {
			Base64Element b = choice.getX509Certificate();
			if (b != null) {
				try {
					// The bytes are parsed as X.509; a parse failure becomes
					// InvalidOrderDataFormatException with the CertificateException as its cause.
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(b.getValue()));
					return new Object[] { cert, b.getValue() };
				} catch (CertificateException e) {
					throw (InvalidOrderDataFormatException) new InvalidOrderDataFormatException().initCause(e);
				}
			}
		}
		// Reached when there are no choices or none holds a certificate.
		throw new InvalidOrderDataFormatException();
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		for (Choice choice : choices) {
			choice.printValue(ps);
		}
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		// A known choice name in the signature namespace becomes a new Choice, added to choices
		// before its own content is parsed.
		if (RSAKeyValue.NS_URI.equals(uri) && Choice.isChoice(localName) && parser.allowOrIsChild(0)) {
			Choice choice = new Choice();
			choices.add(choice);
			return choice;
		}
		// Elements of any other namespace, and X509IssuerSerial, are consumed by
		// AnyElement.INSTANCE and not kept; any other signature-namespace name returns null.
		if ((!RSAKeyValue.NS_URI.equals(uri) || "X509IssuerSerial".equals(localName)) && parser.allowOrIsChild(0)) {
			return AnyElement.INSTANCE;
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Requires slot 0 to have been filled, so an X509Data without any child fails the parse.
		parser.checkLastMandatory(0);
	}

	/**
	 * One of X509SKI, X509SubjectName, X509Certificate or X509CRL.
	 */
	public static class Choice extends ChoiceElement {
		private static final long serialVersionUID = 1L;

		Choice() {
		}

		Choice(String elementName, EbicsElement element) {
			super(elementName, element);
		}

		static boolean isChoice(String localName) {
			return "X509SKI".equals(localName) || "X509SubjectName".equals(localName)
					|| "X509Certificate".equals(localName) || "X509CRL".equals(localName);
		}

		public Base64Element getX509Certificate() {
			return get(Base64Element.class, "X509Certificate");
		}

		@Override
		protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
				throws SAXException {
			if (isChoice(localName) && parser.allowChild(0)) {
				// X509SubjectName is text and gets a SimpleStringElement; the other three choices
				// hold Base64 content.
				return setElement(localName, "X509SubjectName".equals(localName) ? new SimpleStringElement() : new Base64Element());
			}
			return null;
		}
	}
}
