package com.calterix.android.fraapp.general;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.route_v2.deprecated.RouteTurnByTurnActivity;
import com.calterix.android.fraapp.tableview.TableItem;

import java.util.ArrayList;

//!
//! Class for the view at the top of the app
//!
public class TitleBarViewWithTextButton implements TitleBarDropDownDelegate
{
    // The objects
    private View titleBarView;
    private TextView labelTitle, labelButton;
    private ImageButton buttonOptions;
    private ImageView buttonBackImage;
    /**
     * Non-null exactly while the drop down is open; onOptionsPressed opens or closes based on
     * this.
     */
    private TitleBarDropDownView dropDownView;  // Optional
    private TitleBarDropDownDelegate dropDownDelegate;  // Needs to be set
    private TitleBarWithTextButtonDelegate delegate;    // Needs to be set

    // Share data
    private Activity activity;
    private Boolean optionsOpened = false;
    /**
     * Absolute target angle that grows by 180 on every open and close (0, 180, 360, ...), so the
     * button keeps turning the same way instead of swinging back.
     */
    private int rotation = 0;

    // What the image button is used for
    private BackButtonKind backButtonKind = BackButtonKind.Back;


    //!
    //! Inflate all the objects
    //!
    public TitleBarViewWithTextButton(View titleBarView, Activity activity)
    {
        // Store the references
        this.titleBarView = titleBarView;
        this.activity = activity;

        // Get the views
        labelTitle = titleBarView.findViewById(R.id.textView1);
        labelButton = this.titleBarView.findViewById(R.id.textView2);
        // The view is cast to ImageButton but kept as an ImageView; only click, animation,
        // visibility and image calls are used on it.
        buttonBackImage = (ImageButton) this.titleBarView.findViewById(R.id.buttonBack);
        buttonOptions = this.titleBarView.findViewById(R.id.buttonOptions);

        // Define actions
        // Back button
        buttonBackImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Options
        buttonOptions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOptionsPressed();
            }
        });

        // The text label works as a second button; taps do nothing until setDelegate has been
        // given a delegate.
        labelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (delegate != null)
                {
                    delegate.onOptions();
                }
            }
        });
    }


    //!
    //! !!!ACTION!!!
    //! Back button has been pressed
    //!
    protected void onBackPressed()
    {
        // The route view has to send a close broadcast
        if (activity instanceof RouteTurnByTurnActivity)
        {
            // Only the turn-by-turn route screen sends the close broadcast before finishing; every
            // other activity is just finished.
            BroadcastEvents.fireEvent(activity, "com.calterix.android.fraapp.data.ACTION_CLOSE_ROUTE" );
        }

        // Close the activity
        activity.finish();
    }


    //!
    //! !!!ACTION!!!
    //! Options button has been pressed, will create an empty drop down
    //!
    protected void onOptionsPressed()
    {
        // Start or close drop down
        if (dropDownView == null)
        {
            // Rotate the button
            rotation += 180;
            // Rotates to the absolute angle; after opening it is 180, and after the next close it
            // is 360.
            buttonOptions.animate().rotation(rotation).setDuration(500).start();

            // Change the image smoothly
            Animation animation;
            animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            buttonBackImage.startAnimation(animation);
            // The back button stays hidden while the drop down is open and only comes back in
            // closeDropDown.
            buttonBackImage.setVisibility(View.GONE);

            // Create the view
            // The empty drop down view will call the 'createDropDownItems' function to fill its list with items
            dropDownView = new TitleBarDropDownView(titleBarView, this, getActivity(), "");
        }
        else
        {
            // Closing from the options button takes the same path as an outside call, so the back
            // button, rotation and delegate are all handled.
            closeDropDown();
        }
    }


    //!
    //! Close the drop down
    //!
    public void closeDropDown()
    {
        // Change the image back smoothly
        Animation animation;
        // Precondition: the drop down must be open. With dropDownView null, the fadeOut call below
        // throws a NullPointerException.
        animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        buttonBackImage.startAnimation(animation);
        buttonBackImage.setVisibility(View.VISIBLE);

        // Close
        dropDownView.fadeOut();
        // Clearing the reference marks the drop down as closed, so the next options press creates
        // a new one.
        dropDownView = null;

        // Turn the button back
        rotation += 180;
        buttonOptions.animate().rotation(rotation).setDuration(500).start();

        // Inform the home delegate that the user has closed the drop down
        onDropDownClose();
    }

    //!
    //! Additional getter and setters
    //!


    private Activity getActivity()
    {
        return activity;
    }

    //!
    //! Change the title text
    //!
    public void updateTitle(String text)
    {
        labelTitle.setText(text);
    }

    //!
    //! Drop down needs a delegate
    //!
    public void setDropDownDelegate(TitleBarDropDownDelegate delegate)
    {
        dropDownDelegate = delegate;
        // The options button is shown only while a drop down delegate is set, which ties the drop
        // down to having an item source.
        if (delegate == null)
        {
            buttonOptions.setVisibility(View.GONE);
        }
        else
        {
            buttonOptions.setVisibility(View.VISIBLE);
        }
    }

    //!
    //! Will inform the home delegate through the delegate
    //!
    public void onDropDownClose()
    {
        if(dropDownDelegate != null)
        {
            dropDownDelegate.onDropDownClose();
        }
    }


    //!
    //! Ask the home fragment to insert items
    //!
    public ArrayList<TableItem> createDropDownItems(String searchTerm)
    {
        ArrayList<TableItem> items;
        if (dropDownDelegate != null)
        {
            // Create the items
            items = dropDownDelegate.createDropDownItems(searchTerm);
        }
        else
        {
            // It has to return at least an empty array list, if no items
            items = new ArrayList<>();
        }

        // Never null: with no delegate the drop down gets an empty list.
        return items;
    }

    //!
    //! Called from the drop down if an item has been pressed
    //!
    public void onDropDownItemSelected(TableItem item, final String searchTerm)
    {
        if (dropDownDelegate != null)
        {
            dropDownDelegate.onDropDownItemSelected(item, searchTerm);
        }
    }


    //!
    //! Set the text of the text button
    //!
    public void setButtonLabel(String title)
    {
        if (labelButton != null)
        {
            labelButton.setText(title);
        }
    }

    //!
    //! Needs a text button delegate
    //!
    public void setDelegate(TitleBarWithTextButtonDelegate delegate)
    {
        this.delegate = delegate;
    }

    //!
    //! Show the close icon on the back button
    //!
    public void setBackButtonKind(BackButtonKind buttonKind)
    {
        backButtonKind = buttonKind;
        // The close icon is set for every kind; the kind value itself is only stored.
        buttonBackImage.setImageResource(R.drawable.icon_close_blue);
    }


    //!
    //!  General stuff
    //!
    //! Switch visibility
    //!
    public void setVisibility(int visibility)
    {
        titleBarView.setVisibility(visibility);
    }


    //!
    //! Clean up
    //!
    public void cleanUp()
    {
        // After this call, back and options presses must not happen, because both use activity or
        // titleBarView.
        activity = null;
        titleBarView = null;
    }
}
