package com.eltebex;

/**
 * Card types known to CreditCardPatterns; cartType is the name handed to each CreditCard.
 */
public enum CreditCardTypeEnum
{
    VISA("VISA");

    public final String cartType;

    CreditCardTypeEnum(String cartType)
    {
        this.cartType = cartType;
    }
}
