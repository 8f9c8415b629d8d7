/*
 * Builds a FancyToast with the given duration and type, places it at the given gravity offset 100
 * pixels vertically, and shows it.
 */
package com.pelranix.sdmv2.utils.toast;

import android.content.Context;
import android.widget.Toast;

import com.shashank.sony.fancytoastlib.FancyToast;

public class ToastUtil {

    public static void show(Context context, String message, int duration, int type, int gravity) {
        Toast toast = FancyToast.makeText(context, message, duration, type, false);
        toast.setGravity(gravity, 0, 100);
        toast.show();
    }

}
