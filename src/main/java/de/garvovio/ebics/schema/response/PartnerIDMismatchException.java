/*
 * Exception fixed to the EBICS_PARTNER_ID_MISMATCH return code, with an empty message.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

public class PartnerIDMismatchException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	public PartnerIDMismatchException()
	{
		super(ReturnCode.EBICS_PARTNER_ID_MISMATCH);
	}

}
