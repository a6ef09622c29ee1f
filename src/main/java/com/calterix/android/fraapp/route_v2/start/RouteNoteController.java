/*
 * Note panel with a headline and subline that fills in its localized texts once its layout has
 * been inflated; the route activity shows it after a failed calculation and hides it once a route
 * exists.
 */
package com.calterix.android.fraapp.route_v2.start;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;

public class RouteNoteController extends LinearLayout{

    // Controls
    TextView headline;
    TextView subline;

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // setViews has to run first, since setTexts writes into the two fields that stay null
        // until they are looked up.
        setViews();
        setTexts();
    }

    private void setTexts(){

        headline.setText(FRAStrings.getLCIDString("ROUTENOTE.HEADLINE"));
        subline.setText(FRAStrings.getLCIDString("ROUTENOTE.SUBLINE"));
    }
    private void setViews(){

        headline = (TextView) findViewById(R.id.navigation);
        subline = (TextView) findViewById(R.id.naviDesc);
    }
    public RouteNoteController(Context context) {
        super(context);
    }
    public RouteNoteController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
