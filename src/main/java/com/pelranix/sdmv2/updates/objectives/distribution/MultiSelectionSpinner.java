package com.pelranix.sdmv2.updates.objectives.distribution;

import java.util.ArrayList;

/**
 * Holds the listener contract of a multi-selection spinner; the screens use MultiSpinnerSearch.
 */
public class MultiSelectionSpinner {

    public interface OnMultipleItemsSelectedListener {
        void selectedIndices(ArrayList<Integer> indices);
        void selectedStrings(ArrayList<String> strings);
    }
}
