package com.renbevex.uihelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's own TextView, inflated from the layouts.
 */
public class TextPlus extends TextView {

    public TextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
