package com.pelranix.sdmv2.utils.handle_errors;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Reports an exception caught by the app: the report (subject, body, screen and stack trace) goes
 * to the log, since no mail server is available, and a short toast tells the user.
 */
public class HandleTryCatchException {

    public HandleTryCatchException(Context context, Activity activity, Exception exception) {
        this(context, activity, exception, "", new StringBuilder());
    }

    public HandleTryCatchException(Context context, Activity activity, Exception exception, String subject, StringBuilder body) {
        Log.e("HandleTryCatchException", report(activity, subject, body, exception));
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> Toast.makeText(activity, "Ha ocurrido un error: " + exception.getMessage(), Toast.LENGTH_SHORT).show());
        }
    }

    static String report(Activity activity, String subject, StringBuilder body, Throwable throwable) {
        StringBuilder report = new StringBuilder();
        report.append(subject == null ? "" : subject).append('\n');
        if (body != null) {
            report.append(body);
        }
        if (activity != null) {
            report.append("Pantalla: ").append(activity.getClass().getName()).append('\n');
        }
        report.append(Log.getStackTraceString(throwable));
        return report.toString();
    }
}
