package com.pelranix.sdmv2.adgu.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.pelranix.sdmv2.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Class managed to Alerts Dialogs
 *
 */

public class ADGAlertDialog {

    /**
     * Held weakly, so getViewObject returns null once the inflated view is no longer referenced
     * elsewhere.
     */
    public static WeakReference<View> viewObject;
    /**
     * Every setting here is static and shared by all dialogs. A title, message, button text or
     * icon set before one call stays in effect for every later dialog until it is changed, so
     * callers set them first and then call a show method.
     */
    private static String dialogTitle, dialogMessage, messageNegativeButton, messagePositiveButton, messageNeutralButton;
    private static boolean booleanReturn;
    /**
     * Holds a drawable resource id, not the code passed to setIcon, and is 0 until setIcon first
     * runs.
     */
    private static int iconDialog;
    /**
     * Holds 1 for positive, 2 for negative and 3 for neutral, as set by the YesNo(activity,
     * positive, negative), YesNoCancel and Custom buttons.
     */
    private static int intResponse;
    /**
     * Holds the last dialog shown by Message, YesNo(activity, runnable), YesOrNo, Custom and
     * CustomInfo, and closeDialog cancels only this one.
     */
    public static AlertDialog alertDialog;
    private static ArrayList<Integer> selectedItems;

    /**
     * Method managed to Show a Alert Dialog Only with Message and OK Button
     */

    public static void Message(Activity activity) {
        try {
            // Called from the UI thread, the block runs at once and its exceptions reach this
            // catch. Called from any other thread, it is posted, so this method returns before the
            // dialog exists and exceptions inside the block are not caught here. Title, message
            // and icon are read when the block runs, not at the call.
            activity.runOnUiThread(() -> {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(getTitle());
                // Because the dialog is not cancelable, back and outside taps do not close it, and
                // only a button or closeDialog does.
                alertDialogBuilder
                        .setMessage(getMessage())
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, id) -> dialog.cancel())
                        .setIcon(getIcon());
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            });
        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }


    /**
     * Method managed to Show a Alert Dialog Only with Message and OK Button that execute a Custom Function
     */

    public static void Message(Activity activity, Runnable runnableFunction) {
        try {
            activity.runOnUiThread(() -> {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(getTitle());
                alertDialogBuilder
                        .setMessage(getMessage())
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, id) -> {
                            // The dialog is cancelled before the runnable runs, so the runnable
                            // can open another dialog; exceptions the runnable throws are not
                            // caught here.
                            dialog.cancel();
                            runnableFunction.run();
                        })
                        .setIcon(getIcon());

                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            });
        } catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }


    /**
     * Method managed to Show a Alert Dialog with
     * Message,Yes Button and No Button
     * Only execute a Custom Function when Yes Button is Selected
     */

    public static void YesNo(Activity activity, Runnable runnableFunction) {
        try {

            activity.runOnUiThread(() -> {
                // This overwrites any icon set earlier with the question mark, and the icon stays
                // set for later Message calls.
                setIcon(4);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(getTitle());
                alertDialogBuilder.setMessage(getMessage())
                        .setIcon(getIcon())
                        .setCancelable(false)
                        .setPositiveButton(getMessagePositiveButton(), (dialog, id) -> {
                            // If this buttons is clicked, then succeed code below
                            dialog.cancel();
                            // The runnable runs before setReturn, so isReturn still gives the
                            // previous answer while the runnable executes.
                            runnableFunction.run();
                            setReturn(true);
                        });
                alertDialogBuilder.setNegativeButton(getMessageNegativeButton(), (dialog, which) -> {
                    // If this buttons is clicked, then just close the dialog box and do nothing
                    dialog.cancel();
                    setReturn(false);
                });

                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            });
        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }

    /**
     * Method managed to Show a Alert Dialog with
     * Message,Yes Button and No Button
     * Only execute a Custom Function when Yes Button is Selected
     * Only execute a Custom Function when No Button is Selected
     */

    public static void YesOrNo(Activity activity, Runnable runnablePositive, Runnable runnableNegative) {
        try {
            activity.runOnUiThread(() -> {
                setIcon(4);
                alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(getTitle())
                        .setMessage(getMessage())
                        .setIcon(getIcon())
                        .setCancelable(false)
                        .setPositiveButton(getMessagePositiveButton(), (dialog, id) -> {
                            // If this buttons is clicked, then succeed code below
                            dialog.cancel();
                            // Either runnable may be null, and the return flag is set either way.
                            if (runnablePositive != null) {
                                runnablePositive.run();
                            }
                            setReturn(true);
                        })
                        .setNegativeButton(getMessageNegativeButton(), (dialog, which) -> {
                            dialog.cancel();
                            if (runnableNegative != null) {
                                runnableNegative.run();
                            }
                            setReturn(false);
                        })
                        .create();

                alertDialog.show();
            });
        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }


    /**
     * Method managed to Show a Alert Dialog with
     * Message,Yes Button,No Button, and Optional a Neutral Button
     * Only execute a Custom Function when Yes Button is Selected
     * Only execute a Custom Function when No Button is Selected
     * Only execute a Custom Function when Neutral Button is Selected
     */

    public static void YesNoCancel(Activity activity, Runnable positiveFunction, Runnable negativeFunction, Runnable neutralFunction) {
        try {

            activity.runOnUiThread(() -> {
                setIcon(4);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(getTitle());
                alertDialogBuilder.setMessage(getMessage())
                        .setIcon(getIcon())
                        .setCancelable(false)
                        .setPositiveButton(getMessagePositiveButton(), (dialog, id) -> {
                            // If this buttons is clicked, then succeed code below
                            dialog.cancel();
                            // positiveFunction and negativeFunction must not be null, because only
                            // neutralFunction is checked. The response is set after the runnable,
                            // so the runnable sees the previous value.
                            positiveFunction.run();
                            setIntResponse(1);

                        });
                alertDialogBuilder.setNegativeButton(getMessageNegativeButton(), (dialog, which) -> {
                    dialog.cancel();
                    negativeFunction.run();
                    setIntResponse(2);
                });
                // getMessageNeutralButton has no default and returns null when no text was set.
                alertDialogBuilder.setNeutralButton(getMessageNeutralButton(), (dialog, which) -> {
                    dialog.cancel();
                    if (neutralFunction != null) {
                        neutralFunction.run();
                    }
                    setIntResponse(3);
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            });
        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }

    /**
     * Method managed to Show a Alert Dialog with
     * Message,Yes Button,No Button
     * Only execute a Custom Function when Yes Button is Selected
     * Only execute a Custom Function when No Button is Selected
     */

    public static void YesNo(Activity activity, Runnable positiveFunction, Runnable negativeFunction) {
        try {

            activity.runOnUiThread(() -> {
                setIcon(4);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(getTitle());
                alertDialogBuilder.setMessage(getMessage())
                        .setIcon(getIcon())
                        .setCancelable(false)
                        .setPositiveButton(getMessagePositiveButton(), (dialog, id) -> {
                            // If this buttons is clicked, then succeed code below
                            dialog.cancel();
                            positiveFunction.run();
                            setIntResponse(1);

                        });
                alertDialogBuilder.setNegativeButton(getMessageNegativeButton(), (dialog, which) -> {
                    dialog.cancel();
                    negativeFunction.run();
                    setIntResponse(2);
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            });
        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }

    /**
     * Method managed to Show a Custom View in Alert Dialog
     * Variable integer Custom_Layout represent a Layout XML
     * Other Variable represent a Custom Code for send to the View
     * Other Variable represent a Custom Code for send to the View
     */

    public static void Custom(Activity activity, int custom_layout, Runnable linksObjectToView, Runnable positiveFunction) {
        try {

            activity.runOnUiThread(() -> {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(getTitle());

                // Configuring dialog
                View dialogView = LayoutInflater.from(activity).inflate(custom_layout, null);
                // The view is stored before show so that linksObjectToView, which runs after show,
                // can reach it through getViewObject.
                ADGAlertDialog.setViewObject(dialogView);

                // No message is set, because the inflated layout is the dialog body.
                alertDialogBuilder.setView(dialogView)
                        .setIcon(getIcon())
                        .setCancelable(false)
                        .setPositiveButton(getMessagePositiveButton(), (dialog, id) -> {
                            // If this buttons is clicked, then succeed code below
                            dialog.cancel();
                            positiveFunction.run();
                            ADGAlertDialog.setIntResponse(1);

                        });

                alertDialogBuilder.setNegativeButton(getMessageNegativeButton(), (dialog, which) -> {
                    // If this buttons is clicked, then just close the dialog box and do nothing
                    dialog.cancel();
                    ADGAlertDialog.setIntResponse(2);
                });

                alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                // This runs after show, so the view is already part of the shown dialog when the
                // runnable fills it.
                linksObjectToView.run();

            });

        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }

    }


    /**
     * Method managed to Show a Custom View in Alert Dialog
     * Variable integer Custom_Layout represent a Layout XML
     * Other Variable represent a Custom Code for send to the View
     */

    public static void CustomInfo(Activity activity, int custom_layout, Runnable linksObjectToView) {
        try {

            activity.runOnUiThread(() -> {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(getTitle());

                // Configuring dialog
                View dialogView = LayoutInflater.from(activity).inflate(custom_layout, null);
                ADGAlertDialog.setViewObject(dialogView);

                alertDialogBuilder.setView(dialogView)
                        .setIcon(getIcon())
                        .setCancelable(false)
                        .setPositiveButton(getMessagePositiveButton(), (dialog, id) -> dialog.cancel());

                alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                linksObjectToView.run();
            });

        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }

    /**
     * Method managed to Show Multiple Choice Options in a Alert Dialog
     * Title = Integer for Title Id of dialog
     * ArrayOptions= String Array with the Options
     * Boolean array for set each Option in default Value selected or no
     * _PositiveButton = Runnable function that saves the data
     */

    public static void CustomChoiceOptions(Activity _Activity, int _Title, int _ArrayOptions, boolean []checkedValues, Runnable _PositiveButton) {

        try {

            _Activity.runOnUiThread(() -> {

                // A fresh list is made on every call, so a list obtained earlier from
                // getSelectedItems no longer tracks this dialog.
                selectedItems = new ArrayList<>();
                AlertDialog.Builder builder = new AlertDialog.Builder(_Activity);

                // Indices that start checked are added first so the list matches the initial
                // ticks. checkedValues should have one entry per option.
                for (int i = 0; i < checkedValues.length; i++) {
                    if (checkedValues[i]) {
                        selectedItems.add(i);
                    }
                }

                // _Title and _ArrayOptions are resource ids. The negative button only closes the
                // dialog, and selectedItems keeps any toggles made, so the list is meaningful only
                // inside _PositiveButton.
                builder.setTitle(_Title)
                        .setMultiChoiceItems(_ArrayOptions, checkedValues, (dialog, which, isChecked) -> {
                            if (isChecked) {
                                // A check adds the index, and an uncheck removes it by value, not
                                // by position. For example, unchecking 2 in [0, 2] leaves [0],
                                // whereas remove(2) by position would throw.
                                selectedItems.add(which);
                            }
                            else if (selectedItems.contains(which)) {
                                selectedItems.remove(Integer.valueOf(which));
                            }

                        })
                        .setPositiveButton(getMessagePositiveButton(), (dialog, id) -> _PositiveButton.run())
                        .setNegativeButton(getMessageNegativeButton(), (dialog, id) -> {
                        });


                builder.create();
                builder.show();
            });

        } catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }


    /**
     * Method managed to Show a Custom Error Alert Dialog Only with Message and OK Button
     */

    public static void CustomError(Activity _Activity) {

        // Error Dialog

        try {
            // Reading through the getters stores the placeholder text when none was set, and icon
            // code 2 selects the error icon.
            setTitle(getTitle());
            setMessage(getMessage());
            setIcon(2);
            Message(_Activity);

        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }

    }


    /**
     * Method managed to Show a Custom Warning Alert Dialog Only with Message and OK Button
     */

    public static void CustomWarning(Activity _Activity) {

        // Warning Dialog

        try {
            setTitle(getTitle());
            setMessage(getMessage());
            // Icon code 3 selects the warning icon.
            setIcon(3);
            Message(_Activity);

        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }

    }


    /**
     * Method managed to Get the View Object of the Alert Dialog
     */

    public static View getViewObject() {
        // Throws NullPointerException if no view was ever set, and returns null if the view has
        // been collected.
        return viewObject.get();
    }


    /**
     * Method managed to Set a View Object into Alert Dialog
     */

    public static void setViewObject(View SourceViewObject) {
        try {
            viewObject = new WeakReference<>(SourceViewObject);
        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }

    }


    /**
     * Method managed to Close Current Dialog
     */

    public static void closeDialog() {
        try {
            // Does nothing when no dialog has been stored yet.
            if (alertDialog != null) {
                alertDialog.cancel();
            }
        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }

    /**
     * Method managed to getTitle from Dialog
     */

    public static String getTitle() {

        try {

            // A missing title is replaced in the field itself, so the placeholder stays until
            // setTitle is called.
            if (ADGString.emptyOrNull(dialogTitle)) {
                dialogTitle = "Título no definido";
            }

        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }

        return dialogTitle.trim();
    }


    /**
     * Method managed to setTitle into Alert Dialog
     */

    public static void setTitle(String dialogTitle) {
        try {
            // A null argument throws in trim and is only logged, leaving the previous title in
            // place.
            ADGAlertDialog.dialogTitle = dialogTitle.trim();
        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }

    /**
     * Method managed to getMessage from Dialog
     */

    public static String getMessage() {
        try {
            if (ADGString.emptyOrNull(dialogMessage)) {
                dialogMessage = "Mensaje no definido";
            }
        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }

        return dialogMessage.trim();
    }

    /**
     * Method managed to setMessage into Alert Dialog
     */


    public static void setMessage(String dialogMessage) {
        try {
            // A null argument throws in trim and is only logged, leaving the previous message in
            // place.
            ADGAlertDialog.dialogMessage = dialogMessage.trim();
        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }

    /**
     * Method managed to getReturn from Answers Dialogs
     */

    public static boolean isReturn() {
        return booleanReturn;
    }


    /**
     * Method managed to setReturn from Answers Dialogs
     */

    public static void setReturn(boolean booleanReturn) {
        try {
            ADGAlertDialog.booleanReturn = booleanReturn;
        }
        catch (Exception ex) {
            if (!ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }

    /**
     * Method managed to getIntResponse from Dialogs
     */

    public static int getIntResponse() {
        return intResponse;
    }


    /**
     * Method managed to setIntResponse from Dialogs
     */

    public static void setIntResponse(int _intResponse) {

        try {
            ADGAlertDialog.intResponse = _intResponse;
        } catch (Exception ex) {
            if (!ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }

    /**
     * Method managed to Get a Positive Button Text
     */

    public static String getMessagePositiveButton() {
        try {
            if (ADGString.emptyOrNull(messagePositiveButton)) {
                // The default label is stored back into the field.
                messagePositiveButton = "Si";
            }
        }
        catch (Exception ex) {
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }

        return messagePositiveButton.trim();
    }

    /**
     * Method managed to Set a Positive Button Text
     */

    public static void setMessagePositiveButton(String messagePositiveButton) {
        // The text is stored untrimmed, and the getter trims it on read; a value emptyOrNull
        // rejects reverts to the default.
        ADGAlertDialog.messagePositiveButton = messagePositiveButton;
    }

    /**
     * Method managed to Get a Negative Button Text
     */

    public static String getMessageNegativeButton() {
        if (ADGString.emptyOrNull(messageNegativeButton)) {
            messageNegativeButton = "No";
        }
        return messageNegativeButton.trim();
    }

    /**
     * Method managed to Set a Negative Button Text
     */

    public static void setMessageNegativeButton(String messageNegativeButton) {
        // The text is stored untrimmed, and the getter trims it and falls back to "No".
        ADGAlertDialog.messageNegativeButton = messageNegativeButton;
    }

    /**
     * Method managed to Get a Neutral Button Text
     */

    public static String getMessageNeutralButton() {
        // There is no default, so this returns null if the text was never set.
        return messageNeutralButton;
    }


    /**
     * Method managed to Set a Neutral Button Text
     */

    public static void setMessageNeutralButton(String messageNeutralButton) {
        ADGAlertDialog.messageNeutralButton = messageNeutralButton;
    }

    /**
     * Method managed to Get a IconDialog
     */

    public static int getIcon() {
        return iconDialog;
    }


    /**
     * Method managed to Get a AlertDialog
     */

    public static AlertDialog getAlertDialog() {
        return alertDialog;
    }

    /**
     * Method managed to Set a AlertDialog
     */

    public static void setAlertDialog(AlertDialog alertDialog) {
        ADGAlertDialog.alertDialog = alertDialog;
    }

    /**
     * Method managed to Get a ArrayList of Selected Items
     */

    public static ArrayList<Integer> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Method managed to Set a ArrayList of Selected Items
     */

    public static void setSelectedItems(ArrayList<Integer> selectedItems) {
        ADGAlertDialog.selectedItems = selectedItems;
    }

    /**
     * Method managed to Set a Icon Dialog
     */

    public static void setIcon(int _IconDialog) {

        try {


            // 2 gives error, 3 warning, 4 question mark, 5 filter, 6 calculator and 7 lock. Any
            // other code, including 0 and 1, gives the OK icon.
            switch (_IconDialog) {
                case 2:
                    iconDialog = R.drawable.ic_error;
                    break;
                case 3:
                    iconDialog = R.drawable.ic_warning;
                    break;

                case 4:
                    iconDialog = R.drawable.ic_questionmark;
                    break;

                case 5:
                    iconDialog = R.drawable.ic_filter;
                    break;

                case 6:
                    iconDialog = R.drawable.ic_calculator;
                    break;

                case 7:
                    iconDialog = R.drawable.ic_lock;
                    break;

                default:
                    iconDialog = R.drawable.ic_ok;
                    break;
            }
        }
        catch (Exception ex) {
            if (!ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }

}
