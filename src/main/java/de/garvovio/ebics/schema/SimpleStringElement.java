/*
 * Holds the text content of an XML element as one string and supplies the SAX-side parsers that
 * collect it. createParser hands out a StringParser bound to this element. Character chunks pile
 * up in the parser's buffer and attributes are forwarded to the element. On the closing tag the
 * element's endElement copies the buffer into value, and subclasses may first normalise or check
 * it there. The Parser helpers rewrite the shared buffer in place, so anything read from it after
 * getReplaced or getCondensed sees the changed text.
 */
package de.garvovio.ebics.schema;

import java.util.regex.Pattern;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SimpleStringElement extends EbicsElement
{
    private static final long serialVersionUID = 1L;

    public SimpleStringElement()
    {
    }

    public SimpleStringElement(String value)
    {
        this.value = value;
    }

    /**
     * Null until the String constructor or endElement sets it. hashCode, equals and valueEquals
     * call methods on it, so they need a non-null value.
     */
    protected String value;

    public String getValue()
    {
        return value;
    }

    /**
     * Maps a null element to the empty string. A non-null element returns whatever getValue holds,
     * and that may itself be null.
     */
    public static String getNonNullValue(SimpleStringElement e)
    {
        if (e != null)
        {
            return e.getValue();
        }
        else
        {
            return "";
        }
    }

    public static String getValue(SimpleStringElement e)
    {
        if (e == null)
        {
            return null;
        }
        else
        {
            return e.value;
        }
    }

    @Override
    public void printValue(EbicsPrintStream ps)
    {
        ps.print(value);
    }

    @Override
    public String toString()
    {
        return value;
    }

    @Override
    public ElementParser createParser()
    {
        return new StringParser(this);
    }

    @Override
    public int hashCode()
    {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof SimpleStringElement))
        {
            return false;
        }
        return ((SimpleStringElement) obj).value.equals(value);
    }

    /**
     * Unlike equals, this takes a null argument and returns false for it. Only the strings are
     * compared, so subclasses are not told apart.
     */
    public boolean valueEquals(SimpleStringElement se)
    {
        return se != null && value.equals(se.value);
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        // Stores the raw collected text with no whitespace handling. Subclasses such as Token
        // override this to condense it.
        value = ((StringParser) parser).sb.toString();
    }

    public static class Parser extends ElementParser
    {
        /**
         * Receives every characters callback in order, because SAX may split one text node into
         * several chunks.
         */
        protected StringBuilder sb = new StringBuilder();

        protected Parser()
        {
            super(0);
        }

        @Override
        protected void characters(char[] content, int offset, int length)
        {
            sb.append(content, offset, length);
        }

        @Override
        protected EbicsElement endElement() throws SAXException
        {
            // Used when the parser is not bound to an element: it wraps the collected text in a
            // fresh element.
            return new SimpleStringElement(sb.toString());
        }

        private void replace()
        {
            // Rewrites the buffer in place and keeps its length, so positions stay valid for
            // callers that compact it afterwards.
            for (int i = 0; i < sb.length(); i++)
            {
                char c = sb.charAt(i);
                if (c == '\t' || c == '\n' || c == '\r')
                {
                    sb.setCharAt(i, ' ');
                }
            }
        }

        /**
         * Replaces '\n', '\r' and '\t' in the XML string with ' '.
         *
         * @return the replaced string
         */
        public String getReplaced()
        {
            replace();
            return sb.toString();
        }

        /**
         * Replaces '\n', '\r', '\t' with ' ', removes leading and trailing spaces and collapses runs of ' ' in the
         * XML string.
         *
         * @return the condensed string
         */
        public String getCondensed()
        {
            replace();
            // wpos marks the next write slot and never passes rpos, so the compaction can reuse
            // the same buffer. c starts as a non-space placeholder, so an empty or all-space
            // buffer ends with length zero.
            int wpos = 0;
            int rpos = 0;
            char c = '#';
            while (rpos < sb.length())
            {
                while (rpos < sb.length() && sb.charAt(rpos) == ' ')
                {
                    rpos++;
                }
                while (rpos < sb.length())
                {
                    c = sb.charAt(rpos);
                    sb.setCharAt(wpos++, c);
                    rpos++;
                    if (c == ' ')
                    {
                        break;
                    }
                }
            }
            // Each kept run ends by writing one space, so if the last character written is that
            // space it is trailing and is dropped. Example: '  a \t b  ' becomes '  a   b  ' after
            // replace, then 'a', ' ', 'b', ' ' are written and the result is cut to 'a b'.
            sb.setLength(c == ' ' ? wpos - 1 : wpos);
            return sb.toString();
        }

        public void checkLength(int minLength, int maxLength) throws SAXParseException
        {
            // Both bounds are inclusive and apply to the buffer as it is now, so an earlier
            // getCondensed changes what is measured. With bounds 1 and 3, 'abcd' fails the upper
            // bound.
            if (sb.length() < minLength)
            {
                throw new SAXParseException("Length must be at least " + minLength, locator);
            }
            if (sb.length() > maxLength)
            {
                throw new SAXParseException("Length must be at most " + maxLength, locator);
            }
        }

        public void checkPattern(Pattern pattern) throws SAXParseException
        {
            // matches requires the whole buffer to fit the pattern, not just a part of it.
            if (pattern.matcher(sb.toString()).matches())
            {
                return;
            }
            throw new SAXParseException(getClass().getName() + ": Unmatched value '" + sb + "' for " + pattern.pattern(), locator);
        }
    }

    public static class StringParser extends Parser
    {
        private final EbicsElement toReturn;

        public StringParser(EbicsElement toReturn)
        {
            this.toReturn = toReturn;
        }

        @Override
        protected void setAttributes(EbicsAttributes attributes) throws SAXException
        {
            // Forwards attributes to the bound element so subclasses can read them, for example
            // FileFormat's CountryCode.
            toReturn.setAttributes(attributes);
        }

        @Override
        protected EbicsElement endElement() throws SAXException
        {
            // Returns the bound element itself rather than a new one, so a parent holding that
            // reference sees the parsed value.
            toReturn.endElement(this);
            return toReturn;
        }
    }
}
