/*
 * Exception that carries an EBICS ReturnCode and an optional report text, and builds its message
 * from the code, that text and any constructor message.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;
import de.garvovio.util.StringUtils;

public class EbicsException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final ReturnCode returnCode;
	/**
	 * Optional; when it is null, getMessage falls back to the return code's own text.
	 */
	private String reportText;

	public EbicsException(ReturnCode code, String message)
	{
		super(message);
		this.returnCode = code;
	}

	public EbicsException(ReturnCode code)
	{
		super("");
		this.returnCode = code;
	}

	public ReturnCode getReturnCode()
	{
		return returnCode;
	}

	/**
	 * @return the reportText
	 */
	public String getReportText()
	{
		return reportText;
	}

	/**
	 * @param reportText the reportText to set
	 */
	public void setReportText(String reportText)
	{
		this.reportText = reportText;
	}

	@Override
	public String getMessage()
	{
		// Builds the code value, a colon, then reportText if it is set, or else the code's text;
		// for example, value V with report R gives "V:R".
		StringBuilder toReturn = new StringBuilder(this.returnCode.getValue()).append(':');
		if (reportText != null)
			toReturn.append(reportText);
		else
			toReturn.append(returnCode.getText());
		// The constructor message is appended in parentheses only when it is non-empty, and the
		// one-argument constructor passes "", so there it adds nothing.
		if (!StringUtils.isEmpty(super.getMessage()))
			toReturn.append(" (").append(super.getMessage()).append(')');
		return toReturn.toString();
	}
}
