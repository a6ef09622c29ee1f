/*
 * A title-bar button view that holds its NavTitleBarButtonKind and an icon, and shows its active
 * state by its background color. Child views are looked up in onFinishInflate, so setKind and
 * setActive only work after inflation.
 */
package com.calterix.android.fraapp.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calterix.android.fraapp.R;

public class NavTitleBarButton  extends RelativeLayout{
    private NavTitleBarButtonKind kind;
    private ImageView imageIcon;
    private View layoutRoot;


    public NavTitleBarButton(Context context) {
        super (context);
    }

    public NavTitleBarButton(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageIcon = (ImageView)findViewById(R.id.imageIcon);
        layoutRoot = findViewById(R.id.layoutRoot);
    }

    /**
     * Posts the color change to the UI thread through the TabsActivity instance. The change is
     * therefore applied later, not during this call, and that instance must exist.
     */
    public void setActive(boolean doIt){
        if (doIt == true){
            TabsActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutRoot.setBackgroundColor(0xFF82AF32);
                }
            });


        }else{
            TabsActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutRoot.setBackgroundColor(0x00000000);
                }
            });

        }

    }

    public NavTitleBarButtonKind getKind() {
        return kind;
    }

    /**
     * The icon set here is the menu icon whatever the kind.
     */
    public void setKind(NavTitleBarButtonKind kind) {
        this.kind = kind;
        imageIcon.setImageResource(R.drawable.titlebut_menu);
    }
}
