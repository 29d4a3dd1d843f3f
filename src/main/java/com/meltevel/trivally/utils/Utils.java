/*
 * Holds one shared Utils instance that applies the bundled DroidKufi-Bold font to a given
 * TextView, loading the typeface from assets again on every call.
 */
package com.meltevel.trivally.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class Utils {

    public static final Utils ourInstance = new Utils();

    public static Utils getInstance() {
        return ourInstance;
    }

    public void setFont(Context context, TextView textView) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DroidKufi-Bold.ttf");
        textView.setTypeface(tf);
    }

}
