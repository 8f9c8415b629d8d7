/*
 * Shows a custom password dialog and, when it is confirmed, compares the MD5 hash of the typed
 * text with a stored hash. On a match it opens DashboardSettings; otherwise it shows an alert. The
 * constructor sets the icon, title and button labels on ADGAlertDialog through static calls, then
 * calls Custom. Custom receives linksObjectToAlertDialog, which fetches the password field from
 * the dialog's view, and secureLogin, which is the positive-button action. secureLogin reads that
 * field, so the link callback must run first.
 */
package com.pelranix.sdmv2.utils.secure_login;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.sdm.DashboardSettings;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;

public class SecureSettingsLogin {
    private Activity activity;
    /* ViewObjects from CustomAlertDialog */
    private EditText editTextPassword;
    /**
     * Compared against an MD5 hash of the entry with equalsIgnoreCase, so upper-case and
     * lower-case hex forms of the same hash both match.
     */
    private final String storedPassword;

    public SecureSettingsLogin(Activity activity, String storedPassword) {
        this.setActivity(activity);
        this.storedPassword = storedPassword;
        ADGAlertDialog.setIcon(7);
        ADGAlertDialog.setTitle(this.getActivity().getString(R.string.app_name_large));
        ADGAlertDialog.setMessagePositiveButton(this.getActivity().getString(R.string.button_access));
        ADGAlertDialog.setMessageNegativeButton(this.getActivity().getString(R.string.button_cancel));
        ADGAlertDialog.Custom(this.getActivity(), R.layout.form_setting_signin, this::linksObjectToAlertDialog, this::secureLogin);
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void secureLogin() {
        String _message;
        // The entry is trimmed first, so a password made only of spaces counts as empty and gets
        // the specify-password alert rather than a failed comparison.
        String _password = this.editTextPassword.getText().toString().trim();

        if (!ADGString.emptyOrNull(_password)) {
            // The hash output is trimmed as well. A match closes this screen and starts
            // DashboardSettings; a mismatch shows the invalid-password alert.
            _password = ADGString.md5(_password).trim();
            if (this.storedPassword.equalsIgnoreCase(_password)) {
                new ADGCloseAndStartActivity(this.getActivity(), false, DashboardSettings.class, R.string.app_name_large);
            } else {
                _message = this.getActivity().getString(R.string.invalid_password);
                CreateDialog.MessageAlert(this.getActivity(), this.getActivity().getString(R.string.app_name_large), _message);
            }
        } else {
            _message = this.getActivity().getString(R.string.specify_password);
            CreateDialog.MessageAlert(this.getActivity(), this.getActivity().getString(R.string.app_name_large), _message);
        }
    }

    private void linksObjectToAlertDialog() {
        View viewObjectDialog = ADGAlertDialog.getViewObject();

        if (viewObjectDialog != null) {
            // If the dialog has no view object, the field is left unchanged.
            this.editTextPassword = viewObjectDialog.findViewById(R.id.EditTextPassword);
        }
    }
}
