/*
 * Wraps one progress layout in an AlertDialog that can be shown, re-shown and dismissed. The view
 * is inflated once and reused by every show, so show first calls dismiss to close the old dialog
 * and detach the view before building a new dialog around it. The message and the cancelable flag
 * live on the instance and take effect on the next show.
 */
package com.pelranix.sdmv2.utils.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelranix.sdmv2.R;
import com.google.android.material.button.MaterialButton;

public class CustomProgressBarSpinner {
    AlertDialog alertDialog;
    Activity activity;
    View view;
    TextView messageTxt;
    MaterialButton cancelBtn;
    boolean cancelable;
    public CustomProgressBarSpinner(Activity activity) {
        this.activity = activity;
        // Inflated with attachToRoot false, so the view has no parent until a dialog adopts it.
        view = activity.getLayoutInflater().inflate(R.layout.custom_progress_bar_spinner, activity.findViewById(R.id.parent_layout), false);
        messageTxt = view.findViewById(R.id.messageTxt);
        cancelBtn = view.findViewById(R.id.cancelBtn);
        // The cancel button stays hidden unless setNegativeButton is called.
        cancelBtn.setVisibility(View.GONE);
        cancelable = true;

    }

    public void show(){
        try {
            dismiss();
            // The cancelable flag is read only here, so setCancelable affects dialogs built by
            // later show calls, not one already on screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(view).setCancelable(cancelable);
            alertDialog = builder.create();
            alertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void show(String message){
        if(messageTxt!=null)
            messageTxt.setText(message);
        show();
    }

    public void show(String message, boolean cancelable){
        if(messageTxt!=null)
            messageTxt.setText(message);
        this.cancelable = cancelable;
        show();
    }

    public void dismiss(){
        try {
            if(alertDialog!=null && alertDialog.isShowing())
                alertDialog.dismiss();
            // A View can have only one parent; without this removal, handing the same view to the
            // next dialog would throw IllegalStateException.
            if (view!=null && view.getParent()!=null)
                ((ViewGroup)view.getParent()).removeView(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setMessage(String message){
        if(messageTxt!=null)
            messageTxt.setText(message);
    }

    public void setCancelable(boolean cancelable){
        this.cancelable = cancelable;
    }

    public boolean isShowing(){
        return (alertDialog!=null && alertDialog.isShowing());
    }

    public void setNegativeButton(Runnable runnable){
        if(cancelBtn!=null) {
            cancelBtn.setVisibility(View.VISIBLE);
            // The click only runs the runnable and does not close the dialog; the runnable must
            // dismiss it if needed.
            cancelBtn.setOnClickListener(view -> {
                if(runnable!=null)
                    runnable.run();
            });
        }
    }
}
