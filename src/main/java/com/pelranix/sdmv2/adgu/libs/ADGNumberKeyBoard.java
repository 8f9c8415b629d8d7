/*
 * Drives a numeric keypad laid out in a given view. linkObjectADGCalculator finds the value field,
 * label and buttons and wires their clicks; digit buttons go through showingValue, while the +1
 * and -1 buttons read the field through getValueToReturn. All state is static and shared by every
 * keypad: a weak reference to the field, the pending default value and the last text read.
 * linkObjectADGCalculator must run before showingValue or getValueToReturn, since both read the
 * stored field reference.
 */
package com.pelranix.sdmv2.adgu.libs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelranix.sdmv2.R;

import java.lang.ref.WeakReference;

/**
 * Class managed to Number KeyBoard
 */

public class ADGNumberKeyBoard {

    /**
     * View Objects
     */

    private static WeakReference<EditText> editTextValue;

    /**
     * Strings
     */
    private static String previousValue = "";
    /**
     * While this is non-empty the field still shows its starting value, so the next digit replaces
     * it instead of appending. For example, with default "5", pressing 3 gives "3" and then
     * pressing 4 gives "34".
     */
    private static String defaultValue = "";

    /**
     * Number Variables
     */

    private static long longValue = 0L;

    /**
     * Method managed to linkObjectADGCalculator between ADGAlertDialog and ADGCalculator
     */

    public static void linkObjectADGCalculator(View viewCalculator, String propertyName, String defaultValueString) {

        // A null view wires nothing and leaves any earlier field reference in place.
        if (viewCalculator != null) {

            /**
             * Set objects values
             */

            editTextValue = new WeakReference<>(viewCalculator.findViewById(R.id.editTextValue));
            // With no key listener the field can't be typed into, so only the buttons change its
            // text.
            editTextValue.get().setKeyListener(null);
            editTextValue.get().setText(defaultValueString);
            defaultValue = defaultValueString;

            // An empty or null default falls back to "1", so the first digit press replaces that
            // "1".
            if (ADGString.emptyOrNull(defaultValue)) {
                editTextValue.get().setText("1");
                defaultValue = "1";
            }

            TextView textViewLabelProperty;
            textViewLabelProperty = viewCalculator.findViewById(R.id.textViewLabelProperty);
            textViewLabelProperty.setText(propertyName);

            /**
             * The buttons
             */

            Button buttonZero = viewCalculator.findViewById(R.id.buttonZero);
            Button buttonOne = viewCalculator.findViewById(R.id.buttonOne);
            Button buttonTwo = viewCalculator.findViewById(R.id.buttonTwo);
            Button buttonThree = viewCalculator.findViewById(R.id.buttonThree);
            Button buttonFour = viewCalculator.findViewById(R.id.buttonFour);
            Button buttonFive = viewCalculator.findViewById(R.id.buttonFive);
            Button buttonSix = viewCalculator.findViewById(R.id.buttonSix);
            Button buttonSeven = viewCalculator.findViewById(R.id.buttonSeven);
            Button buttonEight = viewCalculator.findViewById(R.id.buttonEight);
            Button buttonNine = viewCalculator.findViewById(R.id.buttonNine);
            Button buttonBackspace = viewCalculator.findViewById(R.id.buttonBackspace);
            Button buttonClearAll = viewCalculator.findViewById(R.id.buttonClearAll);
            Button buttonPlusOne = viewCalculator.findViewById(R.id.buttonPlusOne);
            Button buttonMinusOne = viewCalculator.findViewById(R.id.buttonMinusOne);
            Button buttonPoint = viewCalculator.findViewById(R.id.buttonPoint);

            /**
             * Listener Buttons
             */

            buttonZero.setOnClickListener(v -> showingValue("0"));

            buttonOne.setOnClickListener(v -> showingValue("1"));

            buttonTwo.setOnClickListener(v -> showingValue("2"));

            buttonThree.setOnClickListener(v -> showingValue("3"));

            buttonFour.setOnClickListener(v -> showingValue("4"));

            buttonFive.setOnClickListener(v -> showingValue("5"));

            buttonSix.setOnClickListener(v -> showingValue("6"));

            buttonSeven.setOnClickListener(v -> showingValue("7"));

            buttonEight.setOnClickListener(v -> showingValue("8"));

            buttonNine.setOnClickListener(v -> showingValue("9"));

            buttonBackspace.setOnClickListener(v -> {
                previousValue = editTextValue.get().getText().toString().trim();
                previousValue = ADGString.removeLastCharFromString(previousValue);
                editTextValue.get().setText(previousValue);
            });

            buttonClearAll.setOnClickListener(v -> editTextValue.get().setText(""));

            buttonPlusOne.setOnClickListener(v -> {
                previousValue = editTextValue.get().getText().toString().trim();
                // The field must hold a whole number. An empty field, for example after Clear All,
                // counts as 0.
                longValue = getValueToReturn();
                longValue++;
                editTextValue.get().setText(String.valueOf(longValue));
            });
            buttonMinusOne.setOnClickListener(v -> {
                previousValue = editTextValue.get().getText().toString().trim();
                longValue = getValueToReturn();
                // Nothing stops the value from going below zero: "0" becomes "-1", and a later
                // digit appends to it, for example "-12".
                longValue--;
                editTextValue.get().setText(String.valueOf(longValue));
            });
            buttonPoint.setOnClickListener(v -> {
            });

        }
    }


    /**
     * Method managed to showingValue in ADGCalculator Value
     */

    public static void showingValue(String _value) {

        previousValue = editTextValue.get().getText().toString().trim();

        // The digit is appended only if the whole text still parses as a long. For example,
        // "9223372036854775807" plus "0" overflows, so the field keeps its value.
        if (ADGString.emptyOrNull(defaultValue)) {
            String appendedValue = previousValue + _value;
            try {
                Long.parseLong(appendedValue);
                previousValue = appendedValue;
            } catch (NumberFormatException e) {
                // The digit would not fit in a long, so the field keeps its current value.
            }
        }
        else {
            // The first digit after linking replaces the default, and clearing defaultValue
            // switches later presses to appending.
            previousValue = _value;
            defaultValue = "";
        }

        editTextValue.get().setText(previousValue);

    }


    /**
     * Method managed to return Value when ADGCalculator is closed
     */

    public static long getValueToReturn() {

        // An empty field, for example after Clear All, counts as 0. Otherwise the trimmed text is
        // parsed, and Long.parseLong throws NumberFormatException if it is not a whole number,
        // such as a non-numeric default string.
        if (ADGString.emptyOrNull(editTextValue.get().getText().toString())) {
            return 0L;
        }
        else {
            return Long.parseLong(editTextValue.get().getText().toString().trim());

        }
    }
}
