/*
 * A TextView subclass that adds nothing: each constructor passes its arguments straight to the
 * matching TextView constructor, so it behaves as a plain TextView in layouts and code.
 */
package com.drarilor.blockcall.blocksms.utils.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context) {
        super(context);
    }
}
