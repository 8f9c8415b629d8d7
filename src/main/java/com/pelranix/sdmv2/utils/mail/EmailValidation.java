package com.pelranix.sdmv2.utils.mail;

import android.util.Patterns;

/**
 * Checks the form of an e-mail address.
 */
public class EmailValidation {

    public boolean isValidate(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
