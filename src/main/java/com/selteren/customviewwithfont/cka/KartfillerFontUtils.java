/*
 * applyCustomFont reads one style value from the view's attributes, fontFor turns it into an asset
 * path, and getTypeface returns the Typeface for that path from a static map shared by every
 * caller, creating it on first use.
 */
package com.selteren.customviewwithfont.cka;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Font helper for the Kartfiller views. The view's android:textStyle picks one of the asset
 * fonts under fonts/; without attrs the normal face is used. Each face is loaded once.
 */
public class KartfillerFontUtils
{
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    public static void applyCustomFont(TextView textView, Context context, AttributeSet attrs) {
        int textStyle = Typeface.NORMAL;
        if (attrs != null) {
            // The attribute array holds only textStyle, so it sits at index 0; the TypedArray is
            // recycled once it has been read.
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textStyle});
            textStyle = array.getInt(0, Typeface.NORMAL);
            array.recycle();
        }
        textView.setTypeface(getTypeface(context, fontFor(textStyle)));
    }

    private static String fontFor(int textStyle) {
        // Combined flags arrive as one value: bold|italic is 3, which is BOLD_ITALIC; NORMAL and
        // any value outside 1 to 3 fall to the regular face.
        switch (textStyle) {
            case Typeface.BOLD:
                return "fonts/DejaVuSans-Bold.ttf";
            case Typeface.ITALIC:
                return "fonts/DejaVuSans-Oblique.ttf";
            case Typeface.BOLD_ITALIC:
                return "fonts/DejaVuSans-BoldOblique.ttf";
            default:
                return "fonts/DejaVuSans.ttf";
        }
    }

    /**
     * Synchronized so concurrent callers create each path's Typeface once; assets come from the
     * application context since the map outlives any one view.
     */
    private static synchronized Typeface getTypeface(Context context, String path) {
        Typeface typeface = TYPEFACES.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
            TYPEFACES.put(path, typeface);
        }
        return typeface;
    }
}
