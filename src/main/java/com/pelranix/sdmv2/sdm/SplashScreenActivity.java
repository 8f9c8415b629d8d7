/*
 * Shows a splash screen for one second, then opens DashboardActivity and finishes itself. Before
 * showing the layout it fixes portrait orientation, installs UnCaughtException as the default
 * handler for uncaught exceptions on any thread, and removes the window title.
 */
package com.pelranix.sdmv2.sdm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.utils.handle_errors.UnCaughtException;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure to set the orientation is ignored, so the splash still shows.
        try {
            final int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setRequestedOrientation(screenOrientation);
        }catch (Exception ignored){}

        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this, SplashScreenActivity.this));

        // Must come before setContentView, because Android does not accept window features
        // requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.view_splash_screen);
        // The task calls finish after starting the dashboard, so the splash is not left behind for
        // the back button.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Intent i = new Intent().setClass(SplashScreenActivity.this, DashboardActivity.class);
                startActivity(i);
                finish();
            }
        };

        // Delay in milliseconds; the timer runs the task once after 1000 ms.
        final long SPLASH_SCREEN_DELAY = 1000;
        Timer timer = new Timer();
        timer.schedule(task, SPLASH_SCREEN_DELAY);


    }//END onCreate

}//END
