/*
 * A tab-bar button that shows one tab's icon and localized title and switches between an active
 * and an inactive look. setTabID stores the tab and picks both icon resources. setActive then only
 * swaps the colors and the icon, so setTabID must be called first.
 */
package com.calterix.android.fraapp.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;

public class TabButtonCtrl extends LinearLayout {
    private ImageView imageIcon;
    private TabID tabID;
    private TextView textTitle;
    private View layoutRoot;

    /**
     * Drawable ids for the two states, both set by setTabID.
     */
    private int active;
    private int inactive;


    public TabButtonCtrl(Context context) {
        super (context);
    }

    public TabButtonCtrl(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageIcon = (ImageView)findViewById(R.id.imageIcon);
        layoutRoot = findViewById(R.id.layoutRoot);
        textTitle = (TextView)findViewById(R.id.textTitle);
    }

    public TabID getTabID() {
        return tabID;
    }

    /**
     * Handles Flights, Home, Watchlist and Shop. Any other value returns before any field or view
     * changes, so the previous tab is kept.
     */
    public void setTabID(TabID tabID) {
        int img = 0;
        String title = "";
        if (tabID == TabID.Flights){
            img  = R.drawable.tabbar_flight;
            active = R.drawable.tabbar_flight_white;
            title = FRAStrings.getLCIDString("TAB.FLIGHTS");
        }else if (tabID == TabID.Home){
            img = R.drawable.tabbar_home;
            active = R.drawable.tabbar_home_white;
            title = FRAStrings.getLCIDString("TAB.HOME");
        }else if (tabID == TabID.Watchlist){
            img = R.drawable.tabbar_watchlist;
            active = R.drawable.tabbar_watchlist_white;
            title = FRAStrings.getLCIDString("TAB.WATCHLIST");
        }else if (tabID == TabID.Shop){
            img = R.drawable.tabbar_shop;
            active = R.drawable.tabbar_shop_white;
            title = FRAStrings.getLCIDString("TAB.SHOP");
        }else{
            return;
        }
        this.tabID = tabID;
        imageIcon.setImageResource(img);
        textTitle.setText(title);
        // The plain icon is also used as the inactive icon.
        this.inactive = img;

    }

    /**
     * The parameter shadows the field, which is why the icon id is read as this.active.
     */
    public void setActive(boolean active){
        if (active == true){
           layoutRoot.setBackgroundColor(0xFF82AF32);
           textTitle.setTextColor(0xFFFFFFFF);
           imageIcon.setImageResource(this.active);
        }else{
            layoutRoot.setBackgroundColor(0xFFFFFFFF);
            textTitle.setTextColor(0xFF4F64AA);
            imageIcon.setImageResource(this.inactive);

        }

    }
}
