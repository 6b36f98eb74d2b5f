package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the FancyToast library (not served by any registry): hands on to
 * android.widget.Toast, without the styling.
 */
public class FancyToast {
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    public static final int ERROR = 3;

    public static Toast makeText(Context context, CharSequence text, int duration, int type, boolean androidIcon) {
        return Toast.makeText(context, text, duration);
    }
}
