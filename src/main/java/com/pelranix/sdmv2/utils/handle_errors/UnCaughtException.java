package com.pelranix.sdmv2.utils.handle_errors;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Default handler for uncaught exceptions: logs the crash report, then hands the crash to the
 * handler the platform had installed (which shows the crash dialog and ends the process).
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {

    private static Thread.UncaughtExceptionHandler platformHandler;
    private final Activity activity;
    private final String subject;
    private final StringBuilder body;

    public UnCaughtException(Context context, Activity activity) {
        this(context, activity, "", new StringBuilder());
    }

    public UnCaughtException(Context context, Activity activity, String subject, StringBuilder body) {
        this.activity = activity;
        this.subject = subject;
        this.body = body;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof UnCaughtException)) {
            platformHandler = current;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("UnCaughtException", "Hilo: " + thread.getName() + '\n' + HandleTryCatchException.report(activity, subject, body, throwable));
        if (platformHandler != null) {
            platformHandler.uncaughtException(thread, throwable);
        }
    }
}
