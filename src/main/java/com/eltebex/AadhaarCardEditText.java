/*
 * Numeric text field that keeps a separator between groups of four digits and shows, at its right
 * end, the drawable of the first regex entry that the bare digits match. Each edit reaches
 * onTextChanged through CreditCardTextWatcher. That method strips the separators and runs
 * matchRegexPatternsWithText. When the text grew by something other than the separator, it calls
 * addSeparatorToText, which rewrites the whole text with the watcher detached. The pattern list
 * comes from CreditCardPatterns at the end of init, and getCreditCardNumber returns the bare
 * digits only while their count lies within the minimum and maximum lengths.
 */
package com.eltebex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.List;

public class AadhaarCardEditText extends AppCompatEditText implements CreditCardTextWatcher.TextWatcherListener
{
    /**
     * Holds a regex for the bare digits, the drawable to show and a type label; the constructor
     * rejects any null argument, so a stored drawable is never null.
     */
    public static class CreditCard
    {
        private String mRegexPattern;
        private Drawable mDrawable;
        private String mType;

        public CreditCard(String mRegexPattern, Drawable mDrawable, String type)
        {
            if(mRegexPattern == null || mDrawable == null || type == null)
            {
                throw new IllegalArgumentException();
            }

            this.mRegexPattern = mRegexPattern;
            this.mDrawable = mDrawable;
            mType = type;
        }

        public String getRegexPattern()
        {
            return mRegexPattern;
        }

        public Drawable getDrawable()
        {
            return mDrawable;
        }

        public String getType()
        {
            return mType;
        }
    }

    /**
     * Supplies the entries in the order they are checked; the first matching regex wins.
     */
    public interface CreditCartEditTextInterface
    {
        List<CreditCard> mapOfRegexStringAndImageResourceForAadhaarCardEditText(AadhaarCardEditText aadhaarCardEditText);
    }

    private static final String SEPARATOR = " ";

    private static int DEFAULT_NO_MATCH_FOUND_DRAWABLE = R.drawable.credit_card;
    private static final int MINIMUM_CREDIT_CARD_LENGTH = 14;
    private static final int MAXIMUM_CREDIT_CARD_LENGTH = 14;
    private List<CreditCard> mListOfCreditCardChecks;
    private int mMinimumCreditCardLength;
    private int mMaximumCreditCardLength;
    /**
     * Full text from the last change, separators included; it is null until the first change, so
     * that change never triggers separator insertion.
     */
    private String mPreviousText;
    private CreditCardTextWatcher mTextWatcher;
    private CreditCartEditTextInterface mCreditCardEditTextInterface;
    private String mSeparator;
    private CreditCard mCurrentCreditCardMatch;

    /**
     * Instantiates a new credit card edit text.
     *
     * @param context
     *            the context
     */
    public AadhaarCardEditText(Context context)
    {
        super(context);
        init();
        mSeparator = SEPARATOR;
    }

    public AadhaarCardEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
        initPropertiesFromAttributes(context, attrs);
    }

    public AadhaarCardEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
        initPropertiesFromAttributes(context, attrs);
    }

    /**
     * Fetches the entry list from the new listener straight away; passing null keeps the current
     * list.
     */
    public void setCreditCardEditTextListener(CreditCartEditTextInterface impl)
    {
        mCreditCardEditTextInterface = impl;

        if (mCreditCardEditTextInterface != null)
        {
            mListOfCreditCardChecks = mCreditCardEditTextInterface
                    .mapOfRegexStringAndImageResourceForAadhaarCardEditText(this);
        }
    }

    /**
     * Null until some entry has matched.
     */
    public String getTypeOfSelectedCreditCard()
    {
        return mCurrentCreditCardMatch != null ? mCurrentCreditCardMatch.getType() : null;
    }

    public int getMaximumCreditCardLength()
    {
        return mMaximumCreditCardLength;
    }

    /**
     * Only getCreditCardNumber reads this bound; separator insertion stops at the fixed constant
     * instead.
     */
    public void setMaximumCreditCardLength(int mMaximumCreditCardLength)
    {
        this.mMaximumCreditCardLength = mMaximumCreditCardLength;
    }

    public int  getMinimumCreditCardLength()
    {
        return mMinimumCreditCardLength;
    }

    public void setMinimumCreditCardLength(int mMinimumCreditCardLength)
    {
        this.mMinimumCreditCardLength = mMinimumCreditCardLength;
    }

    public String getCreditCardNumber()
    {
        // Example with both default bounds at 14: "1234 5678 9012" strips to 12 digits and yields
        // null, so only exactly 14 digits come back.
        String mWithoutDashes = getText().toString().replace(mSeparator, "");
        if (mWithoutDashes.length() < mMinimumCreditCardLength || mWithoutDashes.length() > mMaximumCreditCardLength)
        {
            return null;
        }
        else
        {
            return mWithoutDashes;
        }
    }

    private void initPropertiesFromAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AadhaarCardEditText);
        if (a != null)
        {
            mSeparator = a.getString(R.styleable.AadhaarCardEditText_separator);
            // Falls back to a single space when the separator attribute is absent.
            if (mSeparator == null)
            {
                mSeparator = SEPARATOR;
            }

            // recycle hands the TypedArray back for reuse, so it must not be read after this line.
            a.recycle();
        }
    }

    private void init()
    {
        mMinimumCreditCardLength = MINIMUM_CREDIT_CARD_LENGTH;
        mMaximumCreditCardLength = MAXIMUM_CREDIT_CARD_LENGTH;

        setInputType(InputType.TYPE_CLASS_NUMBER);
        if (mCreditCardEditTextInterface != null)
        {
            mListOfCreditCardChecks = mCreditCardEditTextInterface
                    .mapOfRegexStringAndImageResourceForAadhaarCardEditText(this);
        }

        // The view is both the watched field and the listener, so every edit lands in
        // onTextChanged below.
        mTextWatcher = new CreditCardTextWatcher(this, this);
        addTextChangedListener(mTextWatcher);

        // Installs the default patterns, which also fills mListOfCreditCardChecks.
        setCreditCardEditTextListener(new CreditCardPatterns(getContext()));
    }

    private void addSeparatorToText()
    {
        String mWithoutSpaces = getText().toString().replace(mSeparator, "");

        // Once 14 or more digits are present, the text is left as typed.
        if(mWithoutSpaces.length() >= MAXIMUM_CREDIT_CARD_LENGTH)
        {
            return;
        }

        // Only the first character of the separator is inserted, although the whole separator
        // string is stripped.
        char mSeperatorChar = mSeparator.charAt(0);
        StringBuilder mWithSpaces = new StringBuilder(mWithoutSpaces);
        // Insert a separator after every group of four digits
        for (int mPosition = 0; mPosition < mWithoutSpaces.length() / 4; mPosition ++)
        {
            // Each insert shifts later positions by one, hence the + mPosition term. Example:
            // "12345678" loops twice, inserting at 4 and then at 9, which gives "1234 5678 " with
            // a trailing separator because the digit count is a multiple of four.
            mWithSpaces.insert((mPosition + 1) * 4 + mPosition, mSeperatorChar);
        }

        // Detaching the watcher keeps setText from re-entering onTextChanged and inserting again.
        removeTextChangedListener(mTextWatcher);

        setText(mWithSpaces.toString());
        // Moves the cursor to the end of the rewritten text.
        setSelection(getText().length());

        addTextChangedListener(mTextWatcher);
    }

    private void matchRegexPatternsWithText(String textWithoutDashes)
    {
        if (mListOfCreditCardChecks != null && mListOfCreditCardChecks.size() > 0)
        {
            // When no entry matches, the stored match and the shown drawable stay as they were.
            for (CreditCard mCreditCard : mListOfCreditCardChecks)
            {
                if (textWithoutDashes.matches(mCreditCard.getRegexPattern()))
                {
                    mCurrentCreditCardMatch = mCreditCard;
                    showRightDrawable(mCreditCard.getDrawable());
                    return;
                }
            }
        }
    }

    /**
     * A null drawable leaves the drawables unchanged and only clears the current match.
     */
    private void showRightDrawable(Drawable drawable)
    {
        if (drawable != null)
        {
            // setCompoundDrawables draws using the drawable's bounds, so they are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Keeps the left, top and bottom drawables and replaces only the right one.
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawable,
                    getCompoundDrawables()[3]);
        }
        else
        {
            // Nothing matched, so clear the current match
            mCurrentCreditCardMatch = null;
        }

    }


    @Override
    public void onTextChanged(EditText editText, String text)
    {
        // Get text without separators
        String mTextWithoutSpaces = text.replace(mSeparator, "");

        // Match with regex to find the current card type
        matchRegexPatternsWithText(mTextWithoutSpaces);

        // Check to see if we need to add a separator
        if (mPreviousText != null && text.length() > mPreviousText.length())
        {
            // difference returns the tail of mPreviousText from the first differing index. For an
            // append such as "1234" to "12345" that tail is empty, which differs from the
            // separator, so the separators are rebuilt.
            String difference = StringUtil.difference(text, mPreviousText);
            if (!difference.equals(mSeparator))
            {
                addSeparatorToText();
            }
        }

        // Stores the text as received, not any rewrite made above.
        mPreviousText = text;
    }
}
