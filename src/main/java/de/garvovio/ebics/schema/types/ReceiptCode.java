/*
 * Integer element for a receipt code, built from a boolean as 0 for success and 1 for failure.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.IntegerElement;

public class ReceiptCode extends IntegerElement
{
    private static final long serialVersionUID = 1L;
    
    public ReceiptCode()
    {
    }
    
    public ReceiptCode(boolean success)
    {
        super(success ? 0L : 1L);
    }
    
    public boolean isSuccess()
    {
        // Only exactly 0 counts as success, so any other parsed number reads as failure.
        return this.value == 0L;
    }
}
