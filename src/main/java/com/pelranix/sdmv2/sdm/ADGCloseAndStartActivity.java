/*
 * Finishes the given activity and starts another one, either at once or only after the user
 * confirms in a yes/no dialog. Each constructor does all of its work when it is called. It builds
 * one Runnable that calls finish and then startActivity. When response is true, it passes that
 * Runnable to the dialog, titled from the given string resource. The three constructors differ
 * only in the extras they put on the new Intent: none, key/value string pairs, or a Bundle.
 */
package com.pelranix.sdmv2.sdm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

import java.util.ArrayList;

public class ADGCloseAndStartActivity {
    /**
     * The Runnable that closes and restarts; it runs directly or as the dialog's yes action.
     */
    private final Runnable runnable;

    private Intent intent;
    private String[] keys;
    private String[] values;
    private int ArrayLength;

    public ADGCloseAndStartActivity(Activity activity, boolean response, Class<?> newActivityToStart, int title) {
        runnable = () -> {
            activity.finish();

            Intent i = new Intent(activity, newActivityToStart);
            activity.startActivity(i);
        };

        // With response false, the switch happens at once inside the constructor.
        if (response) {
            CreateDialog.YesNo(activity, activity.getString(title), activity.getString(R.string.exit_alert_dialog_message), runnable);
        } else runnable.run();
    }

    public ADGCloseAndStartActivity(Activity activity, boolean response, Class<?> newActivityToStart, int title, ArrayList<String[]> arrayListPutExtras) {
        runnable = () -> {
            activity.finish();

            intent = new Intent(activity, newActivityToStart);

            // Entry 0 holds the extra keys, entry 1 the matching values
            if (arrayListPutExtras != null) {
                keys = arrayListPutExtras.get(0);
                values = arrayListPutExtras.get(1);
                // The loop count comes from the keys alone, so the values array needs at least as
                // many entries as keys.
                ArrayLength = keys.length;

                for (int i = 0; i < ArrayLength; i++) {
                    intent.putExtra(keys[i], values[i]);
                }
            }

            activity.startActivity(intent);
        };

        if (response) {
            CreateDialog.YesNo(activity, activity.getString(title), activity.getString(R.string.exit_alert_dialog_message), runnable);
        } else runnable.run();
    }

    public ADGCloseAndStartActivity(Activity activity, boolean response, Class<?> newActivityToStart, int title, Bundle bundle) {
        runnable = () -> {
            activity.finish();

            Intent i = new Intent(activity, newActivityToStart);
            // All entries of the given bundle are copied onto the new Intent.
            i.putExtras(bundle);

            activity.startActivity(i);
        };

        if (response) {
            CreateDialog.YesNo(activity, activity.getString(title), activity.getString(R.string.exit_alert_dialog_message), runnable);
        } else runnable.run();
    }
}
