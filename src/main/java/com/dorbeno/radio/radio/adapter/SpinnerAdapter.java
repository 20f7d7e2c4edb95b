/*
 * Supplies the toolbar spinner's category rows from a string list, drawing each row with the
 * platform's simple dropdown item layout.
 */
package com.dorbeno.radio.radio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Binds each category name to a row of the toolbar spinner; "All" comes first.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, List<String> categories) {
        super(context, android.R.layout.simple_spinner_dropdown_item, categories);
    }

}
