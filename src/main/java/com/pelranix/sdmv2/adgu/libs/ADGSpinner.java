package com.pelranix.sdmv2.adgu.libs;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Class managed to Auxiliary Functions For Spinners
 *
 */

public class ADGSpinner {

    /**
     * Variables Spinner
     */

    public static int position = 0; // Static variable to manage current values start with 0 in order to spinner object

    /**
     * Method managed to Fill a Spinner and Select the Item matching a Value
     */

    public static void FillAndSelectedSpinner(Activity activity, Spinner spinner, ArrayList<ArrayList<String>> listOfValue, String selectedValue) {

        // Data bind - set list view adapter for base screen list view
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, listOfValue.get(0));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter); // Assigning the adapter to spinner object
        // listOfValue.get(0) holds the shown texts and get(1) the matching values, in the same
        // order. The index found among the values becomes the selected position among the texts.
        spinner.setSelection(SelectSpinnerItemByValue(spinner, selectedValue, listOfValue.get(1)));

    }


    public static void FillAndSelectedSpinner(Activity activity, Spinner spinner, ArrayList<ArrayList<String>> listOfValue, String selectedValue, int text_layout, int dropdown_layout) {

        // Data bind - set list view adapter for base screen list view
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, text_layout, listOfValue.get(0));
        dataAdapter.setDropDownViewResource(dropdown_layout);

        spinner.setAdapter(dataAdapter); // Assigning the adapter to spinner object
        spinner.setSelection(SelectSpinnerItemByValue(spinner, selectedValue, listOfValue.get(1)));

    }


    /**
     * Method managed to Get/Save position For Each Option in Spinner
     */

    public static int SelectSpinnerItemByValue(Spinner spinner, String value, ArrayList<String> listOfValues) {

        if (value == null)
            return 0;

        // A null or blank value, an empty value list or no match selects position 0.
        if (value.trim().length() > 0 && listOfValues.size() > 0) {

            int lnCount = spinner.getCount();
            String itemIDStr, myStringValue = value.trim();

            // The loop counts the adapter's texts but indexes listOfValues, so the value list must
            // be at least as long as the text list.
            for (int lnI = 0; lnI < lnCount; lnI++) {
                itemIDStr = listOfValues.get(lnI).trim();
                if (itemIDStr.equals(myStringValue.trim())) {
                    return lnI;
                }
            }
        }

        // If Not Found Return Zero

        position = 0;
        // position is reset only on this path, and a match returns without updating it.
        return 0;

    }


    /**
     * Method managed to Set Spinner Empty
     */

    public static void SetSpinnerEmpty(Activity activity, Spinner spinner) {

        // A new empty list leaves the spinner with no items and a count of 0.
        ArrayList<String> listElements = new ArrayList<>();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, listElements);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter); // Assigning the adapter to spinner object

    }

}
