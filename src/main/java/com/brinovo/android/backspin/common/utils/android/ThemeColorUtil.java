package com.brinovo.android.backspin.common.utils.android;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Colours of the app's theme.
 */
public class ThemeColorUtil {

    /**
     * The colorPrimary of the context's theme, 0 if the theme has none.
     */
    public static int fetchPrimaryColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }
}
