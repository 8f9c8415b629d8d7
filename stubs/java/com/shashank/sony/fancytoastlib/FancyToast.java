// Stand-in for FancyToast (not served by any registry): makeText gives a plain android.widget.Toast with the text.
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.widget.Toast;

public class FancyToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT, LENGTH_LONG = Toast.LENGTH_LONG;
    public static final int SUCCESS = 1, WARNING = 2, ERROR = 3, CONFUSING = 6;

    public static Toast makeText(Context context, CharSequence message, int duration, int type, boolean androidIcon) {
        return Toast.makeText(context, message, duration);
    }
}
