package com.selteren.empstoremarketing.navdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Wraps the drawer fragment in activity_main; NavigationDrawerFragment.setup recognises it by
 * type and opens and closes this wrapper instead of the fragment's own view.
 */
public class ScrimInsetsFrameLayout extends FrameLayout
{
    public ScrimInsetsFrameLayout(Context context) {
        super(context);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
