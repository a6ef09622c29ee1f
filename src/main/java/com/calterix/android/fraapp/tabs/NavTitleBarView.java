/*
 * A title bar with a title, a back button and a row of kind-tagged buttons, which passes back
 * clicks and button choices to a Listener. setActiveButton handles taps: it toggles the kind,
 * highlights the match and notifies the listener. syncActiveButton only mirrors a kind chosen
 * elsewhere and does not notify, so the listener can call it without a loop.
 */
package com.calterix.android.fraapp.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;

import java.util.ArrayList;

public class NavTitleBarView extends RelativeLayout {
    private ArrayList<NavTitleBarButton> buttons = new ArrayList<>();
    private TextView textTitle;
    private Listener listener;
    private ImageButton buttonBack;

    /**
     * The kind currently highlighted; setActiveButton compares a tap against it to decide the
     * toggle.
     */
    private NavTitleBarButtonKind kind = NavTitleBarButtonKind.None;

    public NavTitleBarView(Context context) {
        super (context);
    }

    public NavTitleBarView(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textTitle = (TextView)findViewById(R.id.textTitle);

        buttonBack = (ImageButton)findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onNavBackClicked();
                }
            }
        });

        // Stays hidden until setHasPrevPages(true).
        buttonBack.setVisibility(View.GONE);

        // Only the menu button is registered. Its kind is set here because the click handler reads
        // it.
        buttons = new ArrayList<>();
        buttons.add((NavTitleBarButton) findViewById(R.id.menuButton));
        buttons.get(0).setKind(NavTitleBarButtonKind.Menu);

        for (final NavTitleBarButton btn : buttons) {
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavTitleBarButton btnThis = (NavTitleBarButton) view;
                    setActiveButton(btnThis.getKind());
                }
            });
            btn.setActive(false);
        }

    }

    public void syncActiveButton(NavTitleBarButtonKind kind) {
        for (NavTitleBarButton button : buttons){
            if(button.getKind() == kind){
                button.setActive(true);
            }else{
                button.setActive(false);
            }
        }
        this.kind = kind;
    }

    /**
     * Tapping the active kind again turns it into None. For example, tapping Menu twice sends Menu
     * and then None, and that None still reaches the listener.
     */
    public void setActiveButton(NavTitleBarButtonKind kind) {
        if (kind == this.kind){
            kind = NavTitleBarButtonKind.None;
        }
        for (NavTitleBarButton button : buttons){
           if(button.getKind() == kind){
               button.setActive(true);
           }else{
               button.setActive(false);
           }
        }

        this.kind = kind;
        if (listener != null){
            listener.onNavButtonSelected(kind);
        }
    }

    public void setTitle(String title) {
        textTitle.setText(title);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setHasPrevPages(boolean val){
        if (val == true){
            buttonBack.setVisibility(View.VISIBLE);
        }else{
            buttonBack.setVisibility(View.GONE);
        }

    }

   public interface Listener{

       void onNavBackClicked();
       void onNavButtonSelected(NavTitleBarButtonKind kind);

   }

}
