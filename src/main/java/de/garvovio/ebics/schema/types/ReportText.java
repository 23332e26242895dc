/*
 * Text element holding a localized report message, built from a ReturnCode as its symbolic name in
 * brackets followed by the bundle text.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.Locale;
import java.util.ResourceBundle;

public class ReportText extends SimpleStringElement
{
    private static final long serialVersionUID = 1L;
    
    public ReportText()
    {
    }
    
    private ReportText(String text)
    {
        super(text);
    }
    
    public static ReportText getReportFor(Locale locale, ReturnCode code)
    {
        // The bundle key is the raw six-digit value, and a missing key throws
        // MissingResourceException with no fallback, unlike ReturnCode.getText.
        ResourceBundle bundle = ResourceBundle.getBundle(ReportText.class.getName(),
                                                         locale);
        return new ReportText("[" + code.getSymbolicName() + "] " + bundle.getString(code.getValue()));
    }
}
