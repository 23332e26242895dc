/*
 * Decimal element with a no-argument constructor for parsing and one that sets the amount; it adds
 * nothing to DecimalElement.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.DecimalElement;

import java.math.BigDecimal;

/**
 * Decimal amount; subclasses add their own attributes.
 */
public class AmountValue extends DecimalElement
{
    private static final long serialVersionUID = 1L;

    public AmountValue()
    {
    }

    public AmountValue(BigDecimal value)
    {
        super(value);
    }
}
