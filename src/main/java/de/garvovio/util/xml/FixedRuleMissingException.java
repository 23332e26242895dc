/*
 * Rule-missing error that also records the literal text the parser expected, taken from the
 * missing fixed rule's content or from a closing attribute value's delimiter.
 */
package de.garvovio.util.xml;

import org.xml.sax.Locator;

public class FixedRuleMissingException extends RuleMissingException {
  
  private static final long serialVersionUID = 1L;

  private final String expected;

  public FixedRuleMissingException(Locator locator, OutputSAXParser.FixedRule missing, OutputSAXParser.Rule in) {
    super(locator, missing, in);
    this.expected=missing.content;
  }
  
  public FixedRuleMissingException(Locator locator, OutputSAXParser.AttValue_Rule.ClosingValue missing, OutputSAXParser.Rule in) {
    super(locator, missing, in);
    this.expected=missing.getDelimiter();
  }
  
  public String getExpected() {
    return expected;
  }
  
}
