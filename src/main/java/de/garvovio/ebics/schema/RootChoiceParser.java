/*
 * Picks the parser for a root element among registered alternatives. createChild first tries the
 * registered roots, each a namespace and local name bound to an EbicsElement class whose new
 * instance supplies the parser, and then asks each added delegate parser in order. The first
 * accepted match is kept in subParser, and endElement hands the finished element over to it.
 */
package de.garvovio.ebics.schema;

import de.garvovio.util.SystemUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Parser to parse on root choice options
 */
public class RootChoiceParser extends ElementParser {
	private final List<ElementParser> parsers = new ArrayList<>();
	private final List<Info> infos = new ArrayList<>();
	private ElementParser subParser;

	@Override
	protected ElementParser createChild(String uri, String localName, String qName) throws SAXException {
		// Check if one of the infos would be matching, and if said possible parsers then try with that one
		for (Info info : infos) {
			// A null namespace matches any uri
			if ((info.namespace == null || info.namespace.equals(uri)) && localName.equals(info.localName)
					&& allowChild(0)) {
				try {
					// Each match creates a fresh element instance just to obtain its parser.
					subParser = info.clazz.newInstance().createParser();
					return subParser;
				} catch (Exception e) {
					SystemUtils.throwRuntimeException(e);
				}
			}
		}

		// Delegates are tried only after no registered root matched, in the order they were added;
		// returning null means no alternative fits.
		for (ElementParser parser : parsers) {
			subParser = parser.createChild(uri, localName, qName);
			if (subParser != null && allowChild(0)) {
				return subParser;
			}
		}
		return null;
	}

	@Override
	protected EbicsElement endElement() throws SAXException {
		checkLastMandatory(0);
		// Relies on createChild having set subParser for the root element.
		return subParser.endElement();
	}

	public void addParser(ElementParser parser) {
		parsers.add(parser);
	}

	public void addPossibleRoot(String namespace, String localName, Class<? extends EbicsElement> clazz) {
		infos.add(new Info(namespace, localName, clazz));
	}

	/**
	 * One entry per registered root in registration order, so the list can contain null (match
	 * any) and repeated namespaces.
	 */
	public List<String> getRootNamespaces() {
		List<String> toReturn = new ArrayList<String>();
		for (Info i : infos) {
			toReturn.add(i.namespace);
		}
		return toReturn;
	}

	public void addPossibleRoot(Class<? extends EbicsElement> clazz) {
		try {
			// getDeclaredField finds only fields declared on clazz itself, not inherited ones;
			// reading them with clazz as target works only if they are static.
			Field uri = clazz.getDeclaredField("URI");
			Field name = clazz.getDeclaredField("NAME");
			infos.add(new Info((String) uri.get(clazz), (String) name.get(clazz), clazz));
		} catch (Exception e) {
			SystemUtils.throwRuntimeException(e);
		}
	}

	private static class Info {
		private final String namespace;
		private final String localName;
		Class<? extends EbicsElement> clazz;

		Info(String namespace, String localName, Class<? extends EbicsElement> clazz) {
			this.namespace = namespace;
			this.localName = localName;
			this.clazz = clazz;
		}
	}
}
