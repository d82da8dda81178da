/*
 * AutoCompleteTextView that treats the chosen suggestion as a HashMap of strings and puts its
 * "description" value into the field.
 */
package com.teltelix.passenger.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.dalvetra.utilities.Utility;

import java.util.HashMap;

/**
 * Class to set the custom text.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        Utility.printLog("selectedItem="+selectedItem);
        return ((HashMap<String, String>) selectedItem).get("description");
    }
}
