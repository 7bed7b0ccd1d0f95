package com.eltebex;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Adapts TextWatcher to a single callback that receives the field and its full text. The start,
 * before and count values are dropped.
 */
public class CreditCardTextWatcher implements TextWatcher {

    /**
     * The Interface TextWatcherListener.
     */
    public interface TextWatcherListener {

        /**
         * On text changed.
         *
         * @param editText
         *            the edit text
         * @param text
         *            the text
         */
        void onTextChanged(EditText editText, String text);
    }

    private final TextWatcherListener mListener;
    private final EditText mEditText;

    /**
     * Instantiates a new text watcher.
     *
     * @param editText
     *            the edit text
     * @param listener
     *            the listener
     */
    public CreditCardTextWatcher(EditText editText, TextWatcherListener listener) {
        mEditText = editText;
        mListener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty body
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Empty body
    }

    /**
     * Fires on every change, including ones made by setText while this watcher is attached.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        mListener.onTextChanged(mEditText, text.toString());
    }

}
