/*
 * Builds and shows modal dialogs for an Activity through static calls: plain, success, error and
 * alert messages, yes/no and three-way questions, delete/edit choices, and a bitmap preview. Each
 * text dialog goes through the same steps. When the activity is null or finishing it does nothing
 * at all. Otherwise it inflates a layout, fills the title and message views, builds an AlertDialog
 * around the layout, requests no title bar and shows it. Last, it wires the buttons to run any
 * Runnable the caller passed and close the dialog. Exceptions thrown while building are printed
 * and logged, never passed to the caller, so a failure just means no dialog appears. Every method
 * returns void, so callers get no handle to close a dialog themselves.
 */
package com.pelranix.sdmv2.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.shashank.sony.fancytoastlib.FancyToast;

public class CreateDialog {

    /**
     * Shows a message dialog whose icon is the drawable resource passed as icon. The built-in OK
     * button, the back key or a tap outside closes it.
     */
    public static void Message(Activity activity,String tittle, String message,int icon){
        try {
            if(activity!=null && !activity.isFinishing()){
                android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_message_new_layout,(ViewGroup) activity.findViewById(R.id.parent_layout));

                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                imgIcon.setImageResource(icon);
                TextView titleTxt = view.findViewById(R.id.titleTxt);
                TextView messageTxt = view.findViewById(R.id.messageTxt);

                titleTxt.setText(tittle);
                messageTxt.setText(message);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                // The listener is empty because the builder's own buttons dismiss the dialog after
                // calling their listener. The button only gives the user a way out.
                builder.setPositiveButton("OK",(dialog, which) -> { });

                // Cancelable means the back key and a tap outside also close the dialog.
                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                // This is requested after create() but before show(). The dialog installs its
                // content on first show, and a window feature requested after that throws, which
                // the handler below would then catch.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                dialog.show();
            }
        } catch (Exception ex) {
            // Every dialog method ends with this same handler. The stack trace goes to standard
            // error, and a non-empty exception message is also logged at error level under the tag
            // "Exception". Nothing is rethrown.
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Shows a success dialog from its own layout. Unlike Message it has no builder button, so the
     * layout's btnOk is what closes it.
     */
    public static void MessageSuccess(Activity activity,String tittle, String message){
        try {
            if(activity!=null && !activity.isFinishing()){
                android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_message_success_layout,(ViewGroup) activity.findViewById(R.id.parent_layout));

                TextView titleTxt = view.findViewById(R.id.titleTxt);
                TextView messageTxt = view.findViewById(R.id.messageTxt);
                Button btnOk = view.findViewById(R.id.btnOk);

                titleTxt.setText(tittle);
                messageTxt.setText(message);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                // The click listener below is attached after show(). When this runs on the main
                // thread, no click can be delivered until this method has returned, so the
                // listener is in place first.
                dialog.show();

                btnOk.setOnClickListener(v -> {
                    if(dialog.isShowing())
                        dialog.dismiss();
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Same steps as MessageSuccess, but with the failed-message layout.
     */
    public static void MessageError(Activity activity, String tittle, String message){
        try {
            if(activity!=null && !activity.isFinishing()){
                android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_message_failed_layout,(ViewGroup) activity.findViewById(R.id.parent_layout));

                TextView titleTxt = view.findViewById(R.id.titleTxt);
                TextView messageTxt = view.findViewById(R.id.messageTxt);
                Button btnOk = view.findViewById(R.id.btnOk);

                titleTxt.setText(tittle);
                messageTxt.setText(message);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                dialog.show();

                btnOk.setOnClickListener(v -> {
                    if(dialog.isShowing())
                        dialog.dismiss();
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Same steps as MessageSuccess with the alert layout, which MessageWithAction also inflates.
     */
    public static void MessageAlert(Activity activity, String tittle, String message){
        try {
            if(activity!=null && !activity.isFinishing()){
                android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_message_alert_layout, (ViewGroup) activity.findViewById(R.id.parent_layout));

                TextView titleTxt = view.findViewById(R.id.titleTxt);
                TextView messageTxt = view.findViewById(R.id.messageTxt);
                Button btnOk = view.findViewById(R.id.btnOk);

                titleTxt.setText(tittle);
                messageTxt.setText(message);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                dialog.show();

                btnOk.setOnClickListener(v -> {
                    if(dialog.isShowing())
                        dialog.dismiss();
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Reuses the alert layout, but relabels btnOk with button_message and makes its click run
     * action.
     */
    public static void MessageWithAction(Activity activity, String tittle, String message, String button_message,Runnable action){
        try {
            if(activity!=null && !activity.isFinishing()){
                android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_message_alert_layout, (ViewGroup) activity.findViewById(R.id.parent_layout));

                TextView titleTxt = view.findViewById(R.id.titleTxt);
                TextView messageTxt = view.findViewById(R.id.messageTxt);
                Button btnOk = view.findViewById(R.id.btnOk);
                btnOk.setText(button_message);

                titleTxt.setText(tittle);
                messageTxt.setText(message);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                // Not cancelable: the back key and outside taps do nothing, so the button, and
                // with it action, is the user's only way out.
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                dialog.show();

                btnOk.setOnClickListener(v -> {
                    // action runs first and the dialog is dismissed afterwards. A null action just
                    // closes the dialog.
                    if(action!=null)
                        action.run();

                    if(dialog.isShowing())
                        dialog.dismiss();
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Asks a yes/no question. btnYes runs action and then closes the dialog, while btnNo only
     * closes it.
     */
    public static void YesNo(Activity activity, String tittle, String message, Runnable action){
        try {
            if(activity!=null && !activity.isFinishing()){
                android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_message_question_layout, (ViewGroup) activity.findViewById(R.id.parent_layout));

                TextView titleTxt = view.findViewById(R.id.titleTxt);
                TextView messageTxt = view.findViewById(R.id.messageTxt);
                Button btnYes = view.findViewById(R.id.btnYes);
                Button btnNo = view.findViewById(R.id.btnNo);

                titleTxt.setText(tittle);
                messageTxt.setText(message);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                // Cancelable, so backing out or tapping outside acts like btnNo and action does
                // not run.
                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                dialog.show();

                btnYes.setOnClickListener(v -> {
                    if(action!=null)
                        action.run();

                    if(dialog.isShowing())
                        dialog.dismiss();
                });

                btnNo.setOnClickListener(v -> {
                    if(dialog.isShowing())
                        dialog.dismiss();
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Variant with two callbacks, where btnNo runs actionNegative before closing the dialog.
     */
    public static void YesNo(Activity activity, String tittle, String message, Runnable action, Runnable actionNegative){
        try {
            if(activity!=null && !activity.isFinishing()){
                android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_message_question_layout, (ViewGroup) activity.findViewById(R.id.parent_layout));

                TextView titleTxt = view.findViewById(R.id.titleTxt);
                TextView messageTxt = view.findViewById(R.id.messageTxt);
                Button btnYes = view.findViewById(R.id.btnYes);
                Button btnNo = view.findViewById(R.id.btnNo);

                titleTxt.setText(tittle);
                messageTxt.setText(message);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                // The back key and outside taps close this dialog without running either callback,
                // so actionNegative is not the only way a "no" can happen.
                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                dialog.show();

                btnYes.setOnClickListener(v -> {
                    if(action!=null)
                        action.run();

                    if(dialog.isShowing())
                        dialog.dismiss();
                });

                btnNo.setOnClickListener(v -> {
                    if(actionNegative!=null)
                        actionNegative.run();

                    if(dialog.isShowing())
                        dialog.dismiss();
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Uses the question layout with the buttons relabeled. btnYes reads "Continuar" and runs
     * action, and btnNo reads "Eliminar" and runs actionNegative. Each then dismisses the dialog.
     */
    public static void DeleteContinue(Activity activity, String tittle, String message, Runnable action, Runnable actionNegative){
        try {
            if(activity!=null && !activity.isFinishing()){
                android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_message_question_layout, (ViewGroup) activity.findViewById(R.id.parent_layout));

                TextView titleTxt = view.findViewById(R.id.titleTxt);
                TextView messageTxt = view.findViewById(R.id.messageTxt);
                Button btnYes = view.findViewById(R.id.btnYes);
                Button btnNo = view.findViewById(R.id.btnNo);

                btnYes.setText("Continuar");
                btnNo.setText("Eliminar");

                titleTxt.setText(tittle);
                messageTxt.setText(message);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                // Backing out or tapping outside closes the dialog without running either
                // callback.
                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                dialog.show();

                btnYes.setOnClickListener(v -> {
                    if(action!=null)
                        action.run();

                    if(dialog.isShowing())
                        dialog.dismiss();
                });

                btnNo.setOnClickListener(v -> {
                    if(actionNegative!=null)
                        actionNegative.run();

                    if(dialog.isShowing())
                        dialog.dismiss();
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Icon variant of YesNo, where imgIcon in the question layout shows icon. The dialog can't be
     * cancelled, so only btnYes or btnNo closes it.
     */
    public static void YesNo(Activity activity, String tittle, String message, Runnable action, int icon){
        try {
            if(activity!=null && !activity.isFinishing()){
                android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_message_question_layout, (ViewGroup) activity.findViewById(R.id.parent_layout));

                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                imgIcon.setImageResource(icon);
                TextView titleTxt = view.findViewById(R.id.titleTxt);
                TextView messageTxt = view.findViewById(R.id.messageTxt);
                Button btnYes = view.findViewById(R.id.btnYes);
                Button btnNo = view.findViewById(R.id.btnNo);

                titleTxt.setText(tittle);
                messageTxt.setText(message);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.show();

                // Unlike the other question dialogs, this one dismisses first and runs action
                // afterwards. Whatever action shows therefore appears with this dialog already
                // gone.
                btnYes.setOnClickListener(v -> {
                    if(dialog.isShowing())
                        dialog.dismiss();

                    if(action!=null)
                        action.run();
                });

                btnNo.setOnClickListener(v -> {
                    if(dialog.isShowing())
                        dialog.dismiss();
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Three-way question. btnYes, btnNo and btnCancel run actionPositive, actionNegative and
     * actionNeutral in that order, and each then dismisses the dialog. A null callback just closes
     * it.
     */
    public static void YesNoNeutral(Activity activity, String tittle, String message, Runnable actionPositive, Runnable actionNegative, Runnable actionNeutral){
        try {
            if(activity!=null && !activity.isFinishing()){
                android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_message_yes_no_neutral_layout, (ViewGroup) activity.findViewById(R.id.parent_layout));

                TextView titleTxt = view.findViewById(R.id.titleTxt);
                TextView messageTxt = view.findViewById(R.id.messageTxt);
                Button btnYes = view.findViewById(R.id.btnYes);
                Button btnNo = view.findViewById(R.id.btnNo);
                Button btnCancel = view.findViewById(R.id.btnCancel);

                titleTxt.setText(tittle);
                messageTxt.setText(message);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                // Backing out or tapping outside closes the dialog without calling actionNeutral,
                // even though btnCancel does call it.
                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.show();

                btnYes.setOnClickListener(v -> {
                    if(actionPositive!=null)
                        actionPositive.run();

                    if(dialog.isShowing())
                        dialog.dismiss();
                });

                btnNo.setOnClickListener(v -> {
                    if(actionNegative!=null)
                        actionNegative.run();

                    if(dialog.isShowing())
                        dialog.dismiss();
                });

                btnCancel.setOnClickListener(v -> {
                    if(actionNeutral!=null)
                        actionNeutral.run();

                    if(dialog.isShowing())
                        dialog.dismiss();
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Offers delete, edit or cancel through the AlertDialog's own buttons over the message layout.
     * Positive "Editar" runs runnableEdit, neutral "Eliminar" runs runnableDelete, and negative
     * "Cancelar" only closes the dialog.
     */
    public static void DeleteEditCancel(Activity activity,String tittle, String message,int icon,Runnable runnableDelete, Runnable runnableEdit){
        try {
            if(activity!=null && !activity.isFinishing()){
                android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_message_new_layout,(ViewGroup) activity.findViewById(R.id.parent_layout));

                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                imgIcon.setImageResource(icon);
                TextView titleTxt = view.findViewById(R.id.titleTxt);
                TextView messageTxt = view.findViewById(R.id.messageTxt);

                titleTxt.setText(tittle);
                messageTxt.setText(message);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                // Builder buttons close the dialog by themselves once their listener returns, so
                // none of these listeners calls dismiss.
                builder.setNegativeButton("Cancelar",(dialog, which) -> { });

                builder.setPositiveButton("Editar",(dialog, which) -> {
                    if(runnableEdit!=null)
                        runnableEdit.run();
                });

                builder.setNeutralButton("Eliminar",(dialog, which) -> {
                    if(runnableDelete!=null)
                        runnableDelete.run();
                });

                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Same as the overload above, except that "Cancelar" also runs runnableCancel. The back key or
     * an outside tap still closes the dialog without running it.
     */
    public static void DeleteEditCancel(Activity activity,String tittle, String message,int icon,Runnable runnableDelete, Runnable runnableEdit, Runnable runnableCancel){
        try {
            if(activity!=null && !activity.isFinishing()){
                android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_message_new_layout,(ViewGroup) activity.findViewById(R.id.parent_layout));

                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                imgIcon.setImageResource(icon);
                TextView titleTxt = view.findViewById(R.id.titleTxt);
                TextView messageTxt = view.findViewById(R.id.messageTxt);

                titleTxt.setText(tittle);
                messageTxt.setText(message);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                builder.setNegativeButton("Cancelar",(dialog, which) -> {
                    if(runnableCancel!=null)
                        runnableCancel.run();
                });

                builder.setPositiveButton("Editar",(dialog, which) -> {
                    if(runnableEdit!=null)
                        runnableEdit.run();
                });

                builder.setNeutralButton("Eliminar",(dialog, which) -> {
                    if(runnableDelete!=null)
                        runnableDelete.run();
                });

                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Shows photo alone in a plain Dialog with no title and a transparent window background, so
     * only the image is visible.
     */
    public static void showImage(Activity activity, Bitmap photo){
        try {
            if(activity!=null && !activity.isFinishing()){
                Dialog builder = new Dialog(activity);

                // Must come before addContentView, because window features can't be requested once
                // content has been added.
                builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

                builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                builder.setOnDismissListener(dialogInterface -> { });

                ImageView imageView = new ImageView(activity);

                imageView.setImageBitmap(photo);

                // The size is 700 by 700 raw pixels, not density-independent units, so the preview
                // looks larger on low-density screens and smaller on high-density ones.
                builder.addContentView(imageView, new RelativeLayout.LayoutParams(700, 700));

                builder.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage() != null && !ex.getMessage().isEmpty())
                Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Decodes voucher with ImageUtil.getFromByteArray and passes the bitmap to showImage. A null
     * array shows a short warning toast instead, while a non-null array that decodes to null shows
     * nothing at all.
     */
    public static void previewImage(Activity activity,byte[] voucher){
        if(voucher != null){
            Bitmap bitmap = ImageUtil.getFromByteArray(voucher);
            if(bitmap!=null)
                CreateDialog.showImage(activity,bitmap);
        }
        else
            FancyToast.makeText(activity, "Imagen no cargada.", FancyToast.LENGTH_SHORT, FancyToast.WARNING,false).show();
    }
}
