/*
 * Button whose constructors each call KartfillerFontUtils.applyCustomFont with the view, its
 * context and the XML attributes once the superclass has been built; the code-only constructor
 * passes null attributes.
 */
package com.selteren.customviewwithfont;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.selteren.customviewwithfont.cka.KartfillerFontUtils;

public class KartfillerButton extends AppCompatButton
{
    public KartfillerButton(Context context) {
        // Runs the superclass constructor first so the helper works on a constructed button.
        super(context);
        KartfillerFontUtils.applyCustomFont(this, context, null);
    }

    public KartfillerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        KartfillerFontUtils.applyCustomFont(this, context, attrs);
    }

    public KartfillerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        KartfillerFontUtils.applyCustomFont(this, context, attrs);
    }
}
