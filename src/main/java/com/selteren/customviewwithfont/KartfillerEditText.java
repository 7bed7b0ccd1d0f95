/*
 * Edit field whose constructors each call KartfillerFontUtils.applyCustomFont with the view, its
 * context and the XML attributes after the superclass constructor; the code-only constructor
 * passes null attributes.
 */
package com.selteren.customviewwithfont;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.selteren.customviewwithfont.cka.KartfillerFontUtils;

public class KartfillerEditText extends AppCompatEditText
{
    public KartfillerEditText(Context context) {
        // Runs the superclass constructor first so the helper works on a constructed edit field.
        super(context);
        KartfillerFontUtils.applyCustomFont(this, context, null);
    }

    public KartfillerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        KartfillerFontUtils.applyCustomFont(this, context, attrs);
    }

    public KartfillerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        KartfillerFontUtils.applyCustomFont(this, context, attrs);
    }
}
