/*
 * Shows a horizontal progress bar with a message, a "current/max" count, a percentage and an
 * optional cancel button inside an AppCompat AlertDialog. The layout is inflated once in the
 * constructor and kept for reuse. Each show() first closes any earlier dialog and detaches the
 * view, then builds a fresh dialog around it using the current cancelable flag. setMax,
 * setProgress, setMessage and setNegativeButton change the kept view directly, so they work both
 * before show() and while the dialog is showing.
 */
package com.pelranix.sdmv2.utils.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelranix.sdmv2.R;
import com.google.android.material.button.MaterialButton;

public class CustomProgressBarHorizontal {
    // android
    Activity activity;
    View view;
    AlertDialog alertDialog;

    // view elements
    ProgressBar progressBar;
    TextView messageTxt;
    MaterialButton cancelBtn;
    TextView progressValueTxt;
    TextView progressPercentTxt;

    // values
    boolean cancelable;

    // constructor
    public CustomProgressBarHorizontal(Activity activity) {
        this.activity = activity;
        // attachToRoot is false, so the view comes back without a parent and can be handed to a
        // dialog. The parent only supplies layout parameters.
        view = activity.getLayoutInflater().inflate(R.layout.custom_progress_bar_horizontal,(ViewGroup) activity.findViewById(R.id.parent_layout), false);
        progressBar = view.findViewById(R.id.progressBar);
        messageTxt = view.findViewById(R.id.messageTxt);
        progressPercentTxt = view.findViewById(R.id.progressPercentTxt);
        progressValueTxt = view.findViewById(R.id.progressValueTxt);
        cancelBtn = view.findViewById(R.id.cancelBtn);
        // Stays hidden until setNegativeButton makes it visible.
        cancelBtn.setVisibility(View.GONE);
        cancelable = true;
    }
    /**
     * The dismiss() call is needed because the view may still sit in the previous dialog, and a
     * view that already has a parent can't be set on a new one.
     */
    public void show(){
        try {
            dismiss();
            AlertDialog.Builder builder =  new AlertDialog.Builder(activity)
                    .setView(view)
                    .setCancelable(cancelable);
            // Replacing the reference means isShowing and dismiss only track the newest dialog.
            alertDialog = builder.create();
            alertDialog.show();
        }catch (Exception ex){
            ex.printStackTrace();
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

            // detach the reused view so it can be set on a new dialog
            if(view!=null && view.getParent()!=null){
                ViewGroup parent = ((ViewGroup)view.getParent());
                parent.removeView(view);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void setMessage(String message){
        if(messageTxt!=null)
            messageTxt.setText(message);
    }

    /**
     * Takes effect only on the next show(); a dialog already showing keeps its setting.
     */
    public void setCancelable(boolean cancelable){
        this.cancelable = cancelable;
    }

    public boolean isShowing(){
        return (alertDialog!=null && alertDialog.isShowing());
    }

    /**
     * action runs first, then dismiss() closes the dialog and detaches the view.
     */
    public void setNegativeButton(Runnable action){
        if(cancelBtn!=null){
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(v -> {

                if(action!=null)
                    action.run();

                dismiss();
            });
        }
    }

    public void setMax(int max){
        if(progressBar!=null){
            progressBar.setMax(max);
            setProgressValueText();
        }
    }

    /**
     * ProgressBar keeps progress within 0..max, so the texts below show the clamped value.
     */
    public void setProgress(int progress){
        if(progressBar!=null){
            progressBar.setProgress(progress);
            setProgressValueText();
        }
    }

    private void setProgressValueText(){
        if(progressValueTxt!=null){
            int max = (progressBar!=null)?progressBar.getMax():0;
            int progress = (progressBar!=null)?progressBar.getProgress():0;
            String progressValue = progress+"/"+max;
            progressValueTxt.setText(progressValue);
            setProgressPercentText();
        }
    }

    private void setProgressPercentText(){
        if(progressPercentTxt!=null){
            int max = (progressBar!=null)?progressBar.getMax():0;
            int progress = (progressBar!=null)?progressBar.getProgress():0;
            // Integer division truncates, so progress 1 of max 3 gives "1/3" and 33%. A max of 0
            // gives 0% instead of a division by zero.
            int percent = (max>0)?((progress*100)/max):0;
            String progressPercent = percent+"%";
            progressPercentTxt.setText(progressPercent);
        }
    }
}
