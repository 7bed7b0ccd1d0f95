/*
 * Supplies the default entry list for AadhaarCardEditText: a single entry whose regex accepts
 * exactly twelve digits, paired with the visa drawable and the CreditCardTypeEnum.VISA type label.
 */
package com.eltebex;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CreditCardPatterns implements AadhaarCardEditText.CreditCartEditTextInterface
{
    private Context mContext;

    public CreditCardPatterns(Context context)
    {
        mContext = context;
    }

    @Override
    public List<AadhaarCardEditText.CreditCard>
    mapOfRegexStringAndImageResourceForAadhaarCardEditText(AadhaarCardEditText aadhaarCardEditText)
    {
        // A new list is built on each call, so every listener change gets its own list.
        List<AadhaarCardEditText.CreditCard> mListOfCreditCards = new ArrayList<>();
        // Visa
        mListOfCreditCards.add(new AadhaarCardEditText.CreditCard("^\\d{12}$",
                mContext.getResources().getDrawable(R.drawable.visa), CreditCardTypeEnum.VISA.cartType));
        return mListOfCreditCards;
    }


}
