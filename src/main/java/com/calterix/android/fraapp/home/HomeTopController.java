/*
 * Controls a home top bar. It finds the title label and the drawer button inside the given view
 * and sets the title text from a HomeViewKind; the drawer button has a click listener that does
 * nothing.
 */
package com.calterix.android.fraapp.home;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;

public class HomeTopController {

    private View  homeTopView;
    private TextView labelTitle;
    private ImageButton drawer;

    public HomeTopController(View view) {

        homeTopView = view;
        labelTitle = (TextView)homeTopView.findViewById(R.id.labelTitle);
        drawer     = (ImageButton)homeTopView.findViewById(R.id.drawerButton);

        drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * The title is localized for Guide, Live and MyFRA; Undef and any other kind clear the label.
     */
    public void setViewKind(HomeViewKind viewKind) {
        String title = "";

        if (viewKind == HomeViewKind.HomeViewKind_Guide) {
            title = FRAStrings.getLCIDString("TAB.GUIDE");
        } else if (viewKind == HomeViewKind.HomeViewKind_Live) {
            title = FRAStrings.getLCIDString("TAB.LIVE");
        } else if (viewKind == HomeViewKind.HomeViewKind_MyFRA) {
            title = FRAStrings.getLCIDString("TAB.MYFRA");
        } else  {
            title = "";
        }

        labelTitle.setText(title);
    }
}
