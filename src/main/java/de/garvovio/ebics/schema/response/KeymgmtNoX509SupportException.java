/*
 * Exception that defaults to EBICS_KEYMGMT_NO_X509_SUPPORT; the two-argument constructor accepts
 * any return code and message, so getReturnCode need not return that code.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;
import de.garvovio.ebics.schema.types.ReturnCode;

public class KeymgmtNoX509SupportException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param returnCode
	 * @param message
	 */
	public KeymgmtNoX509SupportException(ReturnCode returnCode, String message)
	{
		super(returnCode, message);
	}

	public KeymgmtNoX509SupportException()
	{
		super(AuthenticatedReturnCode.EBICS_KEYMGMT_NO_X509_SUPPORT);
	}

}
