/*
 * Shows the login screen, publishes this activity and its settings to Repository's static fields,
 * and starts a login through UsersRepository. linkObjectView fills in the user name from the
 * stored host record and, when that record's serial is not validated, moves on to
 * UserSerialActivity. sessionStart refuses while serialValidated is zero. Otherwise it puts the
 * trimmed name and the password through ADGString.md5 into UsersRepository's static fields, which
 * userLogin then reads.
 */
package com.pelranix.sdmv2.views.forms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.UsersRepository;
import com.pelranix.sdmv2.updates.user_serial.UserSerialActivity;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;

public class LoginForm extends SDMActivity {

    TextInputEditText editTextUserName;
    TextInputEditText editTextUserPassword;

    /**
     * Stays zero when no host record exists, which keeps sessionStart showing the serial alert.
     */
    int serialValidated;

    /**
     * Back calls closeSession, finishes, and ends the whole process with System.exit instead of
     * returning to a previous screen.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {

            closeSession();
            finish();
            System.exit(0);

        }
    };

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        setContentView(R.layout.form_login);

        //region back event definition
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        //endregion

        //region hide getSupportActionBar
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        //endregion

        //region fill shared Repository
        Repository._Activity = new WeakReference<>(this);
        // Repository keeps only a weak reference to the activity, so its static field does not
        // keep this screen alive after it closes.
        Repository._DeviceSetting = deviceSetting;
        Repository.sharedPreference = sharedPreference;
        //endregion

        linkObjectView();
    }

    public void linkObjectView() {

        serialValidated = 0;

        TextView textViewAdgWeb = findViewById(R.id.textViewAdgWeb);
        textViewAdgWeb.setMovementMethod(LinkMovementMethod.getInstance());
        textViewAdgWeb.setLinkTextColor(Color.parseColor("#ffffff"));

        MaterialButton button_login = findViewById(R.id.button_login);

        editTextUserName = findViewById(R.id.editTextUserName);
        editTextUserPassword = findViewById(R.id.editTextUserPassword);

        button_login.setOnClickListener(buttonClickEvent);

        HostsModel hostsModel = new HostsModel(this);
        HostsController hostsController = hostsModel.getHost();

        // hostsController is read only when existsHosts is true; an empty stored user name leaves
        // the field blank for typing.
        if (hostsModel.existsHosts(this)) {

            if (!hostsController.getHostUser().matches("")) {
                editTextUserName.setText(hostsController.getHostUser());
                editTextUserPassword.requestFocus();
            }

            serialValidated = hostsController.getSerialValidated();

            if (serialValidated == 0) {

                // Finishes after starting the serial screen, so this login screen does not stay
                // underneath it.
                Intent intent = new Intent(this, UserSerialActivity.class);
                startActivity(intent);
                finish();

            }
        }
    }

    View.OnClickListener buttonClickEvent = v -> {
        switch (v.getId()) {
            case R.id.button_login:
                sessionStart();
                break;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    protected void sessionStart() {

        if (serialValidated == 0) {

            CreateDialog.MessageAlert(this, "Serial no validado", "Valide el serial antes de continuar");

        } else {

            UsersRepository._userName = editTextUserName.getText() != null ? editTextUserName.getText().toString().trim() : "";
            // Null text becomes an empty string before hashing, so ADGString.md5 always receives a
            // string.
            UsersRepository._userPassword = ADGString.md5(editTextUserPassword.getText() != null ? editTextUserPassword.getText().toString().trim() : "");

            UsersRepository.userLogin();

        }
    }

}
