package de.garvovio.util.xml;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A push parser: the bytes of an XML document, written in pieces of any size, come out as SAX
 * events. The encoding is taken from a byte order mark, the first bytes or the XML declaration.
 * Each part of the document is read by a rule; a rule that cannot go on names the rule it misses
 * and the rules it stands in (see {@link RuleMissingException}). Every character read is also
 * reported to the {@link OutputSAXListener} with the {@link CharMode} of the part it belongs to.
 */
public class OutputSAXParser {

	private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

	/**
	 * The backreference makes the closing quote match the opening one, and group 2 is the encoding
	 * name.
	 */
	private static final Pattern ENCODING = Pattern.compile("\\sencoding\\s*=\\s*([\"'])([A-Za-z][A-Za-z0-9._\\-]*)\\1");

	private ContentHandler handler = new DefaultHandler();
	private OutputSAXListener listener = new OutputSAXListener();
	private final MyLocator locator = new MyLocator();

	private final ByteOrderMarkDetector detector = new ByteOrderMarkDetector();
	/**
	 * This counts the bytes taken before the decoder exists. Close uses it to know how many of the
	 * detector's replay bytes were really written.
	 */
	private int bytesSeen;
	/**
	 * This is the charset found from a byte order mark or from the first bytes, and UTF-8 when
	 * neither gave one.
	 */
	private Charset auto;
	/** The first bytes, kept until the encoding is known. */
	private ByteArrayOutputStream prolog;
	private CharsetDecoder decoder;
	/**
	 * These are the bytes of a character split across two writes; they are put in front of the
	 * next input.
	 */
	private ByteBuffer undecoded = ByteBuffer.allocate(0);

	private final Document_Rule document = new Document_Rule();
	private Rule current = document;
	/** The last character was a carriage return, so a line feed right after it is dropped. */
	private boolean cr;
	/** Content not yet handed to the content handler. */
	private final StringBuilder text = new StringBuilder();
	private final Map<String, String> namespaces = new HashMap<String, String>();
	/**
	 * Declarations are kept in the order they were made, each with its element depth and the
	 * mapping it hides. That lets an end tag restore exactly what its start tag changed.
	 */
	private final List<PrefixMapping> mappings = new ArrayList<PrefixMapping>();
	private final OutputSAXAttributes attributes = new OutputSAXAttributes();
	private int depth;

	private CharMode charMode = CharMode.Plain;
	private CharMode reportedMode;
	private final StringBuilder reported = new StringBuilder();
	/** A listener event that follows the character being read. */
	private Runnable afterChar;
	private boolean done;

	public OutputSAXParser() {
		// The empty prefix means no namespace and xml is bound by definition, so both resolve
		// without a declaration.
		namespaces.put("", "");
		namespaces.put("xml", XML_NS);
	}

	/**
	 * Sets the handler and starts the document for it.
	 */
	public void setContentHandler(ContentHandler handler) throws SAXException {
		this.handler = handler;
		// The locator and startDocument are sent here, so this must be called before the first
		// write.
		handler.setDocumentLocator(locator);
		handler.startDocument();
	}

	public void setListener(OutputSAXListener listener) {
		this.listener = listener;
	}

	public void write(byte[] b, int off, int len) throws SAXException {
		// Once the parser is closed, or after a parse error, further writes are refused.
		if (done)
			throw new IllegalStateException("Parser closed or failed");
		try {
			int end = off + len;
			// Bytes go one at a time to encoding detection until a decoder exists. The rest of
			// this write is decoded in one piece.
			for (; off < end && decoder == null; off++) {
				bytesSeen++;
				if (prolog == null) {
					if (!detector.nextByte(b[off]))
						startProlog(detector.getReplay());
				} else {
					prolog.write(b[off]);
					decideEncoding(false);
				}
			}
			// This is reached only when the decoder was chosen inside this write or in an earlier
			// one.
			if (off < end)
				decode(ByteBuffer.wrap(b, off, end - off), false);
			// Both buffers are flushed after every write, so the handler and the listener are up
			// to date between writes.
			flushText();
			flushReport();
		} catch (SAXException se) {
			// After a failed character the rules cannot go on, so the parser stays closed.
			done = true;
			throw se;
		}
	}

	/**
	 * Ends the document: what is still open is reported as missing.
	 */
	public void close() throws SAXException {
		// Closing twice, or closing after a failure, does nothing.
		if (done)
			return;
		done = true;
		if (decoder == null) {
			if (prolog == null)
				startProlog(Arrays.copyOf(detector.getReplay(), Math.min(bytesSeen, 4)));
			// At the end of input the encoding must be decided, even if the declaration is
			// incomplete.
			if (decoder == null)
				decideEncoding(true);
		}
		// With endOfInput set, a character left incomplete at the end is reported as malformed.
		decode(ByteBuffer.allocate(0), true);
		flushText();
		// The rule still open at the end reports what is missing, e.g. an element that is not
		// closed.
		current.end();
		flushReport();
		listener.endDocument();
		handler.endDocument();
	}

	private void startProlog(byte[] replay) throws SAXException {
		// If there is neither a byte order mark nor a recognised start, UTF-8 is assumed.
		auto = detector.getFound() != null ? detector.getFound() : StandardCharsets.UTF_8;
		if (detector.getBomFound() != null)
			listener.bomFound(detector.getBomFound().header);
		prolog = new ByteArrayOutputStream();
		prolog.write(replay, 0, replay.length);
		decideEncoding(false);
	}

	/**
	 * Waits for the XML declaration, if the document starts with one, and takes its encoding when
	 * it fits the one found from the first bytes.
	 */
	private void decideEncoding(boolean eof) throws SAXException {
		// bytes of a character not complete yet are left out, not replaced
		CharBuffer decoded = CharBuffer.allocate(prolog.size());
		// Replacement keeps this trial decoding going over bytes that do not fit auto. Only the
		// ASCII text of the declaration is needed from it.
		auto.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE)
				.decode(ByteBuffer.wrap(prolog.toByteArray()), decoded, eof);
		String s = decoded.flip().toString();
		// Up to five characters, any prefix of "<?xml" may still turn into a declaration. After
		// that, white space must follow, so "<?xml-stylesheet" is not a declaration.
		boolean declaration = s.length() <= 5 ? "<?xml".startsWith(s) : s.startsWith("<?xml") && isSpace(s.charAt(5));
		int end = s.indexOf("?>");
		// While a declaration is still open, the parser waits for more bytes, but not beyond 1024
		// bytes or the end of input.
		if (declaration && end < 0 && !eof && prolog.size() < 1024)
			return;
		Charset charset = auto;
		// Only the text before "?>" is searched, so an encoding further into the document is never
		// taken. Without a declaration nothing matches.
		Matcher m = ENCODING.matcher(declaration && end > 0 ? s.substring(0, end) : "");
		if (m.find()) {
			String name = m.group(2);
			MyLocator at = new MyLocator();
			// Errors about the declared encoding point at the first character of its name.
			at.advance(s.toCharArray(), 0, m.start(2));
			Charset declared;
			try {
				declared = Charset.forName(name);
			} catch (IllegalArgumentException iae) {
				throw new UndefinedEncodingException(name, at);
			}
			String a = auto.name();
			String d = declared.name();
			// UTF-16 and UTF-32 leave the byte order open. The detected charset, e.g. UTF-16LE,
			// only has to start with that name, and it is kept.
			boolean generic = d.equals("UTF-16") || d.equals("UTF-32");
			// With a byte order mark the names must match exactly. Without one, both charsets must
			// encode "<?xml" to the same bytes, as UTF-8 and ISO-8859-1 do.
			if (generic ? !a.startsWith(d) : detector.getBomFound() != null ? !d.equals(a)
					: !Arrays.equals("<?xml".getBytes(auto), "<?xml".getBytes(declared)))
				throw new EncodingMismatchException(name, a, at);
			if (!generic)
				charset = declared;
		}
		decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		byte[] bytes = prolog.toByteArray();
		// Once prolog is null, write stops buffering and decodes directly. The buffered bytes are
		// decoded first, as the start of the document.
		prolog = null;
		decode(ByteBuffer.wrap(bytes), false);
	}

	private void decode(ByteBuffer in, boolean endOfInput) throws SAXException {
		ByteBuffer bytes = in;
		// Bytes left over from the last call come before the new ones.
		if (undecoded.hasRemaining()) {
			bytes = ByteBuffer.allocate(undecoded.remaining() + in.remaining());
			bytes.put(undecoded).put(in).flip();
		}
		// At least 16 chars leaves room for flush and small inputs. An overflow just goes round
		// the loop again.
		CharBuffer chars = CharBuffer.allocate(Math.max(16, bytes.remaining()));
		for (;;) {
			CoderResult result = decoder.decode(bytes, chars, endOfInput);
			// Flush is called only once all input has been decoded at the end.
			if (result.isUnderflow() && endOfInput)
				result = decoder.flush(chars);
			chars.flip();
			// Characters decoded before an error are parsed first, so the locator stands at the
			// bad bytes.
			feed(chars);
			chars.clear();
			if (result.isError()) {
				byte[] error = new byte[result.length()];
				// The bytes the decoder could not handle are taken out and carried by the
				// exception.
				bytes.get(error);
				throw result.isMalformed() ? new MalformedInputException(error, locator) : new UnmappableException(error, locator);
			}
			// Overflow means chars was full. It has been emptied, so decoding continues.
			if (result.isUnderflow())
				break;
		}
		// What remains is an incomplete character at the end, kept for the next call.
		undecoded = ByteBuffer.allocate(bytes.remaining());
		undecoded.put(bytes).flip();
	}

	/**
	 * Hands each character to the current rule, with line ends normalized to a line feed, and
	 * reports it to the listener.
	 */
	private void feed(CharBuffer chars) throws SAXException {
		try {
			while (chars.hasRemaining()) {
				char c = chars.get();
				// Every character starts out as Plain, and the rule that reads it may set another
				// mode.
				charMode = CharMode.Plain;
				// The line feed of a CR LF pair is reported but never parsed; it only moves the
				// absolute position.
				if (cr && c == '\n') {
					cr = false;
					report(c);
					locator.absPosition++;
					continue;
				}
				cr = c == '\r';
				// A carriage return reaches the rules as a line feed, whether it stands alone or
				// starts a pair.
				char n = cr ? '\n' : c;
				// A rule that returns false has made another rule current, and that rule reads the
				// same character again with the mode reset.
				while (!current.next(n))
					charMode = CharMode.Plain;
				report(c);
				locator.advance(n);
				if (afterChar != null) {
					// Events like elementEnd belong after the character that ends the tag, so that
					// character is flushed first.
					flushReport();
					afterChar.run();
					afterChar = null;
				}
			}
		} catch (SAXException se) {
			// The failing character was already taken from the buffer. It is put back so the
			// listener receives it with the unparsed tail.
			chars.position(chars.position() - 1);
			flushReport();
			listener.ejectUnparsedTail(chars.slice());
			throw se;
		}
	}

	private void report(char c) {
		// When the mode changes, the characters of the old mode are handed over first.
		if (charMode != reportedMode) {
			flushReport();
			listener.mode(charMode);
			reportedMode = charMode;
		}
		reported.append(c);
	}

	private void flushReport() {
		if (reported.length() > 0) {
			char[] c = reported.toString().toCharArray();
			reported.setLength(0);
			listener.characters(c, 0, c.length);
		}
	}

	private void flushText() throws SAXException {
		if (text.length() > 0) {
			char[] c = text.toString().toCharArray();
			text.setLength(0);
			handler.characters(c, 0, c.length);
		}
	}

	/**
	 * Characters read so far go out before the event, so the listener sees everything in document
	 * order.
	 */
	private void listen(Runnable event) {
		flushReport();
		event.run();
	}

	/**
	 * Only the four XML white space characters count here; Character.isWhitespace would accept
	 * more.
	 */
	static boolean isSpace(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}

	static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_' || c == ':';
	}

	static boolean isNameChar(char c) {
		return isNameStart(c) || Character.isDigit(c) || c == '-' || c == '.' || c == '\u00b7';
	}

	/**
	 * A part of the grammar. Its name is its place among the nested classes of this parser, e.g.
	 * "Element_Rule.Element_content"; the name stack adds the rules it stands in.
	 */
	public abstract static class Rule {
		final Rule parent;

		Rule(Rule parent) {
			this.parent = parent;
		}

		public String getName() {
			String name = getClass().getName();
			// The package and outer class are dropped, e.g.
			// "...OutputSAXParser$Element_Rule$Element_content" becomes
			// "Element_Rule.Element_content".
			return name.substring(name.indexOf('$') + 1).replace('$', '.');
		}

		public String getNameStack() {
			// The outermost rule comes first, e.g. "Document_Rule > Element_Rule >
			// Attribute_Rule".
			return parent == null ? getName() : parent.getNameStack() + " > " + getName();
		}

		/**
		 * @return false if the character ends this rule and goes to the rule that is current now
		 */
		boolean next(char c) throws SAXException {
			// Rules that only name what is missing, such as FixedRule, are never made current.
			throw new IllegalStateException(getName() + " reads nothing");
		}

		/**
		 * The input ended in this rule.
		 */
		void end() throws SAXException {
		}
	}

	/**
	 * A fixed text, such as "=" or "/>".
	 */
	public static class FixedRule extends Rule {
		final String content;

		/**
		 * This rule never reads; it only names the expected text in an exception.
		 */
		FixedRule(String content, Rule parent) {
			super(parent);
			this.content = content;
		}

		@Override
		public String getName() {
			return "FixedRule(" + content + ")";
		}
	}

	/**
	 * One of two rules.
	 */
	public static class OrRule extends Rule {
		final Rule first;
		final Rule second;

		OrRule(Rule first, Rule second, Rule parent) {
			super(parent);
			this.first = first;
			this.second = second;
		}

		@Override
		public String getName() {
			return "OrRule(" + first.getName() + "|" + second.getName() + ")";
		}
	}

	/**
	 * A name, where one must follow.
	 */
	class Name_Rule extends Rule {
		Name_Rule(Rule parent) {
			super(parent);
		}
	}

	/**
	 * The prolog, the root element and what may follow it: white space, comments and processing
	 * instructions.
	 */
	class Document_Rule extends Rule {
		boolean rootSeen;
		boolean rootDone;

		Document_Rule() {
			super(null);
		}

		@Override
		boolean next(char c) throws SAXException {
			if (isSpace(c))
				return true;
			if (c == '<') {
				current = new Markup_Rule(this);
				return true;
			}
			// Once the root has ended, only white space, comments and processing instructions may
			// follow.
			if (rootDone)
				throw new GarbageAtEndException("Content is not allowed after the root element", locator);
			// Text before the root is reported as a missing element.
			throw new RuleMissingException(locator, new Element_Rule(this), this);
		}

		@Override
		void end() throws SAXException {
			// A document that is empty, or holds only comments and processing instructions, lacks
			// its root.
			if (!rootSeen)
				throw new RuleMissingException(locator, new Element_Rule(this), this);
		}
	}

	/**
	 * What follows '<': an element, an end tag, a comment or a processing instruction.
	 */
	class Markup_Rule extends Rule {
		/**
		 * This is the position of '<'. The XML declaration is accepted only when it is 0.
		 */
		final MyLocator start = new MyLocator(locator);

		Markup_Rule(Rule parent) {
			super(parent);
		}

		@Override
		boolean next(char c) throws SAXException {
			if (c == '?') {
				// A processing instruction returns to the rule that '<' was read in, not to this
				// rule.
				current = new PI_Rule(parent, start);
			} else if (c == '!') {
				current = new Comment_Rule(parent);
			} else if (c == '/' && parent instanceof Element_Rule.Element_content) {
				// Only element content can hold an end tag. At document level, '/' falls through
				// to the error below.
				listen(listener::contentEnd);
				current = ((Element_Rule.Element_content) parent).new EndTag_Rule();
			} else if (isNameStart(c)) {
				// A second element at document level is refused once the root has ended.
				if (parent == document && document.rootDone)
					throw new GarbageAtEndException("Only one root element is allowed", locator);
				document.rootSeen = true;
				listen(listener::elementStart);
				// The new element returns to the rule that '<' was read in, and its rule reads the
				// name start character again.
				current = new Element_Rule(parent);
				return false;
			} else {
				throw new RuleMissingException(locator, new Name_Rule(this), this);
			}
			return true;
		}

		@Override
		void end() throws SAXException {
			throw new UnexpectedEndOfFileException("Markup not complete", locator);
		}
	}

	/**
	 * A start tag with its attributes, then the content and the end tag, or "/>".
	 */
	public class Element_Rule extends Rule {
		private final StringBuilder qName = new StringBuilder();
		private MyLocator nameAt;
		private final List<Attribute_Rule> raw = new ArrayList<Attribute_Rule>();
		/** 0: name, 1: attributes, 2: after '/'. */
		private int state;
		private boolean spaced;
		private String uri;
		private String localName;
		private int level;

		Element_Rule(Rule parent) {
			super(parent);
		}

		@Override
		boolean next(char c) throws SAXException {
			if (state == 0) {
				// The first name character is recorded so an unknown prefix can be reported there.
				if (qName.length() == 0)
					nameAt = new MyLocator(locator);
				if (qName.length() == 0 ? isNameStart(c) : isNameChar(c)) {
					qName.append(c);
					charMode = CharMode.ElementName;
					return true;
				}
				// The first character that is not a name character ends the name and is read below
				// as part of the tag.
				state = 1;
			}
			if (state == 2) {
				if (c != '>')
					throw new FixedRuleMissingException(locator, new FixedRule("/>", this), this);
				// "/>" sends the start and end events together, with no content in between.
				startTag();
				endTag();
				afterChar = listener::elementEnd;
				current = parent;
			} else if (isSpace(c)) {
				spaced = true;
			} else if (c == '/') {
				state = 2;
			} else if (c == '>') {
				startTag();
				// The listener hears contentStart only after the '>' itself has been reported.
				afterChar = listener::contentStart;
				current = new Element_content();
			} else if (spaced && isNameStart(c)) {
				// An attribute must follow white space, e.g. "<a b='1'c='2'>" fails at c. The new
				// rule reads this character again.
				spaced = false;
				current = new Attribute_Rule(this);
				return false;
			} else {
				throw new RuleMissingException(locator, new OrRule(new FixedRule("/>", this), new Element_content(), this), this);
			}
			return true;
		}

		@Override
		void end() throws SAXException {
			throw new RuleMissingException(locator, new OrRule(new FixedRule("/>", this), new Element_content(), this), this);
		}

		private void startTag() throws SAXException {
			flushText();
			// level marks the mappings declared on this tag, so endTag can undo exactly these.
			level = ++depth;
			// Declarations are handled before any prefix is resolved, so the element and its
			// attributes can use prefixes declared on the same tag.
			for (Attribute_Rule a : raw) {
				String name = a.name.toString();
				if (name.equals("xmlns")) {
					declare("", a.value.toString());
				} else if (name.startsWith("xmlns:")) {
					String prefix = name.substring(6);
					// An empty prefix and xmlns are refused, and xml may only be bound to its own
					// namespace.
					if (prefix.isEmpty() || prefix.equals("xmlns") || prefix.equals("xml") && !XML_NS.equals(a.value.toString()))
						throw new InvalidAttributeException(name, a.nameAt);
					// A prefix cannot be bound to an empty URI, but xmlns="" is allowed and resets
					// the default.
					if (a.value.length() == 0)
						throw new EmptyUriException(a.valueAt);
					declare(prefix, a.value.toString());
				}
			}
			String name = qName.toString();
			int colon = name.indexOf(':');
			localName = name.substring(colon + 1);
			// A name without a colon takes the default namespace. An undeclared prefix gives null.
			uri = namespaces.get(colon < 0 ? "" : name.substring(0, colon));
			if (uri == null)
				throw new UndefinedPrefixException(name.substring(0, colon), nameAt);
			attributes.clear();
			for (Attribute_Rule a : raw) {
				String attribute = a.name.toString();
				if (attribute.equals("xmlns") || attribute.startsWith("xmlns:"))
					continue;
				colon = attribute.indexOf(':');
				// Unprefixed attributes are in no namespace, not in the default one.
				String attributeUri = colon < 0 ? "" : namespaces.get(attribute.substring(0, colon));
				if (attributeUri == null)
					throw new InvalidPrefixException(attribute.substring(0, colon), a.nameAt);
				String attributeName = attribute.substring(colon + 1);
				// Duplicates are checked both by qualified name and by namespace plus local name.
				// Two prefixes for one URI with the same local name therefore fail too.
				if (attributes.getIndex(attribute) >= 0 || attributes.getIndex(attributeUri, attributeName) >= 0)
					throw new InvalidAttributeException(attribute, a.nameAt);
				// The value interval starts after the opening quote and ends at the closing quote.
				// For an empty value it is empty.
				attributes.addAttribute(attributeUri, attributeName, attribute, a.value.toString(),
						new SourceInterval(a.nameAt.getAbsPosition(), a.nameAt.getAbsPosition() + a.name.length()),
						new SourceInterval(a.valueAt.getAbsPosition(), a.valueEnd));
			}
			handler.startElement(uri, localName, name, attributes);
		}

		private void declare(String prefix, String value) throws SAXException {
			// put returns the mapping this one hides, or null if the prefix was unbound; endTag
			// restores it.
			mappings.add(new PrefixMapping(depth, prefix, namespaces.put(prefix, value)));
			handler.startPrefixMapping(prefix, value);
		}

		private void endTag() throws SAXException {
			flushText();
			handler.endElement(uri, localName, qName.toString());
			// The mappings of this element are the trailing entries with its level. They are found
			// backwards, then removed front to back.
			int first = mappings.size();
			while (first > 0 && mappings.get(first - 1).level == level)
				first--;
			// in the order of the declarations, as the JDK's parser reports them
			while (mappings.size() > first) {
				PrefixMapping mapping = mappings.remove(first);
				handler.endPrefixMapping(mapping.prefix);
				if (mapping.oldMapping == null)
					namespaces.remove(mapping.prefix);
				else
					namespaces.put(mapping.prefix, mapping.oldMapping);
			}
			depth--;
			// Ending the root leaves only white space, comments and processing instructions
			// allowed.
			if (parent == document)
				document.rootDone = true;
		}

		/**
		 * Text, references and markup up to the end tag.
		 */
		public class Element_content extends Rule {
			Element_content() {
				super(Element_Rule.this);
			}

			@Override
			boolean next(char c) throws SAXException {
				// A reference appends straight to the pending text, so it merges with the text
				// around it.
				if (c == '<')
					current = new Markup_Rule(this);
				else if (c == '&')
					current = new EntityRef_Rule(this, text);
				else
					text.append(c);
				return true;
			}

			@Override
			void end() throws SAXException {
				throw new UnexpectedEndOfFileException("Element '" + qName + "' is not closed", locator);
			}

			/**
			 * "</" name, white space and '>', closing this element.
			 */
			class EndTag_Rule extends Rule {
				private final StringBuilder name = new StringBuilder();
				private MyLocator nameAt;
				private boolean spaced;

				EndTag_Rule() {
					super(Element_content.this);
				}

				@Override
				boolean next(char c) throws SAXException {
					// After white space no more name characters are allowed, so "</a b>" fails.
					if (!spaced && (name.length() == 0 ? isNameStart(c) : isNameChar(c))) {
						if (name.length() == 0)
							nameAt = new MyLocator(locator);
						name.append(c);
						charMode = CharMode.ElementName;
					} else if (name.length() == 0) {
						throw new RuleMissingException(locator, new Name_Rule(this), this);
					} else if (isSpace(c)) {
						spaced = true;
					} else if (c == '>') {
						// Qualified names are compared as written, so a different prefix bound to
						// the same namespace does not close the element.
						if (!name.toString().equals(qName.toString()))
							throw new UnexpectedElementEndException(name.toString(), qName.toString(), nameAt);
						endTag();
						afterChar = listener::elementEnd;
						// Parsing goes back to the rule the element started in, skipping its
						// content rule.
						current = Element_Rule.this.parent;
					} else {
						throw new FixedRuleMissingException(locator, new FixedRule(">", this), this);
					}
					return true;
				}

				@Override
				void end() throws SAXException {
					throw new UnexpectedEndOfFileException("End tag of '" + qName + "' is not complete", locator);
				}
			}
		}
	}

	/**
	 * Name, '=' and the quoted value of an attribute.
	 */
	class Attribute_Rule extends Rule {
		final StringBuilder name = new StringBuilder();
		final StringBuilder value = new StringBuilder();
		/**
		 * The rule is created on the first name character, so this is the position of the name.
		 */
		final MyLocator nameAt = new MyLocator(locator);
		MyLocator valueAt;
		int valueEnd;
		/** 0: name, 1: before '=', 2: after '='. */
		private int state;

		Attribute_Rule(Element_Rule parent) {
			super(parent);
		}

		@Override
		boolean next(char c) throws SAXException {
			if (state == 0 && (name.length() == 0 ? isNameStart(c) : isNameChar(c))) {
				name.append(c);
				charMode = CharMode.AttributeName;
			} else if (isSpace(c)) {
				// White space ends the name and may stand on both sides of '='. After '=' the
				// state stays 2.
				state = Math.max(state, 1);
			} else if (state < 2 && c == '=') {
				state = 2;
			} else if (state < 2) {
				throw new FixedRuleMissingException(locator, new FixedRule("=", this), this);
			} else if (c == '"' || c == '\'') {
				charMode = CharMode.AttributeValue;
				// The opening quote decides which quote closes the value; the other kind may
				// appear inside it.
				current = new AttValue_Rule(this, c);
			} else {
				throw new RuleMissingException(locator, new AttValue_Rule(this, '"'), this);
			}
			return true;
		}

		@Override
		void end() throws SAXException {
			if (state < 2)
				throw new FixedRuleMissingException(locator, new FixedRule("=", this), this);
			throw new RuleMissingException(locator, new AttValue_Rule(this, '"'), this);
		}
	}

	/**
	 * The quoted value of an attribute; white space in it becomes blanks.
	 */
	public class AttValue_Rule extends Rule {
		private final char delimiter;
		private final Attribute_Rule attribute;

		AttValue_Rule(Attribute_Rule attribute, char delimiter) {
			super(attribute);
			this.attribute = attribute;
			this.delimiter = delimiter;
		}

		@Override
		boolean next(char c) throws SAXException {
			// This is set on the first character after the opening quote. For an empty value that
			// character is the closing quote.
			if (attribute.valueAt == null)
				attribute.valueAt = new MyLocator(locator);
			charMode = CharMode.AttributeValue;
			if (c == delimiter) {
				attribute.valueEnd = locator.getAbsPosition();
				Element_Rule element = (Element_Rule) attribute.parent;
				// An attribute reaches the element only once its value is complete.
				element.raw.add(attribute);
				current = element;
			} else if (c == '&') {
				current = new EntityRef_Rule(this, attribute.value);
			} else if (c == '<') {
				throw new FixedRuleMissingException(locator, new ClosingValue(), this);
			} else {
				// Tab and line feed become blanks. A character reference bypasses this and keeps
				// its character.
				attribute.value.append(isSpace(c) ? ' ' : c);
			}
			return true;
		}

		@Override
		void end() throws SAXException {
			throw new FixedRuleMissingException(locator, new ClosingValue(), this);
		}

		/**
		 * The quote that ends the value.
		 */
		public class ClosingValue extends Rule {
			ClosingValue() {
				super(AttValue_Rule.this);
			}

			public String getDelimiter() {
				return String.valueOf(delimiter);
			}
		}
	}

	/**
	 * A reference after '&': one of the predefined entities or a character reference.
	 */
	class EntityRef_Rule extends Rule {
		private final StringBuilder target;
		private final StringBuilder name = new StringBuilder();
		/** 0: start, 1: entity name, 2: after '#', 3: decimal, 4: hexadecimal. */
		private int state;

		EntityRef_Rule(Rule parent, StringBuilder target) {
			super(parent);
			this.target = target;
		}

		@Override
		boolean next(char c) throws SAXException {
			if (state == 0 && c == '#') {
				state = 2;
			} else if (state == 2 && c == 'x') {
				// Only a lower case x starts a hexadecimal reference.
				state = 4;
			} else if (state == 0 && isNameStart(c) || state == 1 && isNameChar(c)) {
				state = 1;
				name.append(c);
			} else if ((state == 2 || state == 3) && c >= '0' && c <= '9'
					|| state == 4 && Character.digit(c, 16) >= 0) {
				// The first decimal digit moves state 2 to 3, while hexadecimal digits keep state
				// 4.
				state = state == 2 ? 3 : state;
				name.append(c);
			} else if (c == ';' && name.length() > 0) {
				// Empty references such as "&;" and "&#;" never get here; they fail on the empty
				// name below.
				resolve();
				current = parent;
			} else if (name.length() == 0) {
				throw new RuleMissingException(locator, new EntityName_Rule(), this);
			} else {
				throw new FixedRuleMissingException(locator, new FixedRule(";", this), this);
			}
			// Inside an attribute value, the listener counts the reference as part of the value.
			if (parent instanceof AttValue_Rule)
				charMode = CharMode.AttributeValue;
			return true;
		}

		private void resolve() throws UndefinedEntityException {
			String entity = name.toString();
			if (state == 1) {
				int i = Arrays.asList("amp", "lt", "gt", "quot", "apos").indexOf(entity);
				if (i < 0)
					throw new UndefinedEntityException(entity, locator);
				// The position of the name in the list selects the character at the same position.
				target.append("&<>\"'".charAt(i));
				return;
			}
			int codePoint;
			try {
				// Too many digits overflow an int. They become -1, which fails the range check
				// below.
				codePoint = Integer.parseInt(entity, state == 4 ? 16 : 10);
			} catch (NumberFormatException nfe) {
				codePoint = -1;
			}
			// Allowed are tab, line feed, carriage return and 0x20 up to 0x10FFFF, excluding
			// surrogates, 0xFFFE and 0xFFFF.
			if (codePoint < 0x20 && !isSpace((char) codePoint) || codePoint >= 0xd800 && codePoint < 0xe000
					|| codePoint > 0x10ffff || codePoint == 0xfffe || codePoint == 0xffff)
				throw new UndefinedEntityException("#" + (state == 4 ? "x" : "") + entity, locator);
			// Code points above 0xFFFF are appended as a surrogate pair. A reference to a carriage
			// return stays one, since normalization has already happened.
			target.appendCodePoint(codePoint);
		}

		@Override
		void end() throws SAXException {
			if (name.length() == 0)
				throw new RuleMissingException(locator, new EntityName_Rule(), this);
			throw new FixedRuleMissingException(locator, new FixedRule(";", this), this);
		}

		/**
		 * The name or number of the reference.
		 */
		class EntityName_Rule extends Rule {
			EntityName_Rule() {
				super(EntityRef_Rule.this);
			}
		}
	}

	/**
	 * "<!--", text without "--", and "-->"; in element content "<![" starts a CDATA section.
	 */
	class Comment_Rule extends Rule {
		/** Dashes read: 0 and 1 before the text, then 2 in it, 3 and 4 after one or two dashes. */
		private int state;

		Comment_Rule(Rule parent) {
			super(parent);
		}

		@Override
		boolean next(char c) throws SAXException {
			// Right after "<!" in element content, '[' starts CDATA, and the new rule reads that
			// '[' again.
			if (state == 0 && c == '[' && parent instanceof Element_Rule.Element_content) {
				current = new CData_Rule(parent);
				return false;
			}
			charMode = CharMode.Comment;
			if (state < 2) {
				if (c != '-')
					throw new FixedRuleMissingException(locator, new FixedRule("--", this), this);
				state++;
			} else if (state == 4) {
				if (c != '>')
					throw new FixedRuleMissingException(locator, new FixedRule("-->", this), this);
				current = parent;
			} else {
				// A dash moves state 2 to 3 and 3 to 4; anything else goes back to 2. So "--"
				// inside a comment must be followed by '>'.
				state = c == '-' ? state + 1 : 2;
			}
			return true;
		}

		@Override
		void end() throws SAXException {
			throw new UnexpectedEndOfFileException("Comment is not closed", locator);
		}
	}

	/**
	 * "[CDATA[", then text up to "]]>", which is content as it stands.
	 */
	class CData_Rule extends Rule {
		private static final String START = "[CDATA[";
		private int read;
		/** The ']' read last and not yet known to be text. */
		private int brackets;

		CData_Rule(Rule parent) {
			super(parent);
		}

		@Override
		boolean next(char c) throws SAXException {
			if (read < START.length()) {
				// The '[' handed over from the comment rule is the first character checked here.
				if (c != START.charAt(read++))
					throw new FixedRuleMissingException(locator, new FixedRule(START, this), this);
			} else if (c == ']') {
				brackets++;
			} else if (c == '>' && brackets >= 2) {
				// Only the last two brackets close the section. Extra ones are text, e.g. "]]]>"
				// leaves one ']'.
				for (; brackets > 2; brackets--)
					text.append(']');
				current = parent;
			} else {
				// Brackets not followed by a closing '>' are text, e.g. "]>" after a single
				// bracket.
				for (; brackets > 0; brackets--)
					text.append(']');
				text.append(c);
			}
			return true;
		}

		@Override
		void end() throws SAXException {
			throw new UnexpectedEndOfFileException("CDATA section is not closed", locator);
		}
	}

	/**
	 * "<?" target, data and "?>"; the XML declaration is only allowed at the very start.
	 */
	class PI_Rule extends Rule {
		private final MyLocator start;
		private final StringBuilder target = new StringBuilder();
		private final StringBuilder data = new StringBuilder();
		private boolean inData;

		PI_Rule(Rule parent, MyLocator start) {
			super(parent);
			this.start = start;
		}

		@Override
		boolean next(char c) throws SAXException {
			if (!inData && (target.length() == 0 ? isNameStart(c) : isNameChar(c))) {
				target.append(c);
				return true;
			}
			if (target.length() == 0)
				throw new RuleMissingException(locator, new Name_Rule(this), this);
			if (!inData) {
				inData = true;
				// The check runs once, when the target ends. Any case of "xml" counts as a
				// declaration here.
				if (target.toString().equalsIgnoreCase("xml") && (start.getAbsPosition() != 0 || parent != document))
					throw new MisplacedXmlDeclarationException(start);
			}
			// the white space between target and data belongs to neither
			if (isSpace(c) && data.length() == 0)
				return true;
			// The '?' of "?>" has already been appended to the data and is cut off again.
			if (c == '>' && data.length() > 0 && data.charAt(data.length() - 1) == '?') {
				data.setLength(data.length() - 1);
				// The XML declaration is read but not passed on as a processing instruction.
				if (!target.toString().equals("xml")) {
					// Pending text goes out first, so the handler sees events in document order.
					flushText();
					handler.processingInstruction(target.toString(), data.toString());
				}
				current = parent;
			} else {
				data.append(c);
			}
			return true;
		}

		@Override
		void end() throws SAXException {
			throw new UnexpectedEndOfFileException("Processing instruction is not closed", locator);
		}
	}
}
