/*
 * Inflates the custom info window layout with the given activity's inflater and keeps the
 * resulting view.
 */
package com.calterix.android.fraapp.flights;

import android.app.Activity;
import android.view.View;

import com.calterix.android.fraapp.R;

public class MyInfoViewAdapter {
    private final View myContentsView;

    MyInfoViewAdapter(Activity context) {
        myContentsView = context.getLayoutInflater().inflate(R.layout.element_custom_info_window, null);
    }
}
