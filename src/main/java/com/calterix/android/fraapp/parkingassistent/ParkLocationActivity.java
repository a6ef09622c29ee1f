/*
 * Shows four location buttons for the parking assistant, lets the user pick exactly one, and
 * broadcasts that choice. createButtonInfos must run before createClickListeners, because the
 * listeners are attached to the views it looks up. Each button's touch listener whitens that
 * button while it is pressed. selectButtonWithId then marks it selected, turns the other three
 * back to blue and writes its key and white icon name into the shared ParkValue. The accept button
 * stays disabled until a selection exists; it then broadcasts that ParkValue and closes the
 * screen.
 */
package com.calterix.android.fraapp.parkingassistent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tabs.TabsActivity;

import java.util.ArrayList;

public class ParkLocationActivity  extends BaseActivity{

    /**
     * Kept so the anonymous click listener can finish this screen after broadcasting.
     */
    private Activity activity;
    private ListView listItems;
    private ArrayList<TableItem> currentItems;
    private TableAdapter tableAdapter;

    /**
     * Result of this screen: type is fixed to location in onCreate, while value and imageRes are
     * overwritten on each selection.
     */
    private ParkValue value = new ParkValue();

    private ImageButton acceptButton;
    private TextView textButton;

    /**
     * Touch targets of the four buttons; their selected state is the only record of which button
     * is chosen, and resetIfNotSelected reads it.
     */
    private ImageButton imageButtonBackground1, imageButtonBackground2, imageButtonBackground3, imageButtonBackground4;
    /**
     * Containers of the four buttons; each holds a label, an icon and a background found by the
     * same child ids.
     */
    private RelativeLayout button1, button2, button3, button4;


    /**
     * Icons swap between the _blue drawable (idle) and the _white drawable (pressed or selected).
     */
    private ImageView imageViewButton1;
    private ImageView imageViewButton2;
    private ImageView imageViewButton3;
    private ImageView imageViewButton4;

    /**
     * Labels are white while pressed or selected and rgb(80,100,170) otherwise.
     */
    private TextView textViewButton1;
    private TextView textViewButton2;
    private TextView textViewButton3;
    private TextView textViewButton4;

    TitleBarView viewTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_location);

        activity = this;
        // Set once before any selection, so every broadcast from this screen carries the location
        // type.
        value.type = ParkResultType.location;
        // Must precede createClickListeners, whose calls would otherwise hit null fields.
        createButtonInfos();
        createClickListeners();
        View topView = this.findViewById(R.id.view_home_top);
        viewTop = new TitleBarView(topView, this);
        viewTop.setDropDownDelegate(null);

        viewTop.updateTitle(FRAStrings.getLCIDString("PARKASS.TITLE"));

        // Enabled only by selectButtonWithId, so a ParkValue whose value is still null is never
        // sent.
        acceptButton.setEnabled(false);
    }

    private void createClickListeners(){
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Receivers must register for exactly this action string to get the chosen
                // location.
                intent.setAction("com.calterix.android.fraapp.data.ACTION_PARK_VALUES_CHANGED");
                intent.putExtra(ParkValue.parkAction, value);
                // The broadcast goes out through the TabsActivity instance rather than through
                // this activity.
                TabsActivity.getInstance().sendBroadcast(intent);
                // Closes the screen only after the broadcast has been sent.
                activity.finish();
            }
        });
        // Every event, including down and move, whitens button 1. ACTION_UP commits it as the
        // selection, and ACTION_CANCEL restores blue unless it is already selected. Returning
        // false lets the ImageButton handle the event too, so its own pressed and selected
        // drawable states still update.
        imageButtonBackground1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                highlightAll(textViewButton1, imageViewButton1, 1);
                if(MotionEvent.ACTION_UP == event.getAction()){
                    highlightOne(1);
                }else if(MotionEvent.ACTION_CANCEL == event.getAction()){
                    resetIfNotSelected(imageButtonBackground1, textViewButton1, imageViewButton1, 1);
                }
                return false;
            }
        });
        // Same press, commit and cancel handling as button 1, for the Terminal 2 button.
        imageButtonBackground2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                highlightAll(textViewButton2, imageViewButton2, 2);
                if(MotionEvent.ACTION_UP == event.getAction()){
                    highlightOne(2);
                }else if(MotionEvent.ACTION_CANCEL == event.getAction()){
                    resetIfNotSelected(imageButtonBackground2, textViewButton2, imageViewButton2, 2);
                }
                return false;
            }
        });
        // Same handling for the third button, which maps to the FAC key.
        imageButtonBackground3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                highlightAll(textViewButton3, imageViewButton3, 3);
                if(MotionEvent.ACTION_UP == event.getAction()){
                    highlightOne(3);
                }else if(MotionEvent.ACTION_CANCEL == event.getAction()){
                    resetIfNotSelected(imageButtonBackground3, textViewButton3, imageViewButton3, 3);
                }
                return false;
            }
        });
        // Same handling for the fourth button, which maps to the MAINLINE key.
        imageButtonBackground4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                highlightAll(textViewButton4, imageViewButton4, 4);
                if(MotionEvent.ACTION_UP == event.getAction()){
                    highlightOne(4);
                }else if(MotionEvent.ACTION_CANCEL == event.getAction()){
                    resetIfNotSelected(imageButtonBackground4, textViewButton4, imageViewButton4, 4);
                }
                return false;
            }
        });
    }

    /**
     * Called on ACTION_UP; it only delegates to selectButtonWithId.
     */
    protected void highlightOne(int number){
        selectButtonWithId(number);
    }

    /**
     * Makes number the single selected button: sets the four selected flags, returns the other
     * three icons and labels to blue, and stores the key and white icon name. The chosen button's
     * own icon and label stay white from highlightAll. Example: number 3 stores
     * PARKASS.LOCATION.FAC and icon_park_fac_white. A number outside 1–4 changes no button but
     * still enables accept.
     */
    private void selectButtonWithId(int number) {
        if(number == 1){
            imageButtonBackground1.setSelected(true);
            imageButtonBackground2.setSelected(false);
            imageButtonBackground3.setSelected(false);
            imageButtonBackground4.setSelected(false);
            imageViewButton2.setImageResource(R.drawable.icon_park_2_blue);
            imageViewButton3.setImageResource(R.drawable.icon_park_fac_blue);
            imageViewButton4.setImageResource(R.drawable.icon_park_train_blue);
            textViewButton2.setTextColor(Color.rgb(80,100,170));
            textViewButton3.setTextColor(Color.rgb(80,100,170));
            textViewButton4.setTextColor(Color.rgb(80,100,170));
            // Same key that labels this button in createButtonInfos and that
            // ParkLocationValues.terminal1 holds.
            value.value = "PARKASS.LOCATION.TERMINAL1";
            // Stored as a drawable name string, not an R id, so the receiver gets a name it has to
            // resolve itself.
            value.imageRes = "icon_park_1_white";
        }else if(number == 2){
            imageButtonBackground1.setSelected(false);
            imageButtonBackground2.setSelected(true);
            imageButtonBackground3.setSelected(false);
            imageButtonBackground4.setSelected(false);
            imageViewButton1.setImageResource(R.drawable.icon_park_1_blue);
            imageViewButton3.setImageResource(R.drawable.icon_park_fac_blue);
            imageViewButton4.setImageResource(R.drawable.icon_park_train_blue);
            textViewButton1.setTextColor(Color.rgb(80,100,170));
            textViewButton3.setTextColor(Color.rgb(80,100,170));
            textViewButton4.setTextColor(Color.rgb(80,100,170));
            value.value = "PARKASS.LOCATION.TERMINAL2";
            value.imageRes = "icon_park_2_white";
        }else if(number == 3){
            imageButtonBackground1.setSelected(false);
            imageButtonBackground2.setSelected(false);
            imageButtonBackground3.setSelected(true);
            imageButtonBackground4.setSelected(false);
            imageViewButton1.setImageResource(R.drawable.icon_park_1_blue);
            imageViewButton2.setImageResource(R.drawable.icon_park_2_blue);
            imageViewButton4.setImageResource(R.drawable.icon_park_train_blue);
            textViewButton1.setTextColor(Color.rgb(80,100,170));
            textViewButton2.setTextColor(Color.rgb(80,100,170));
            textViewButton4.setTextColor(Color.rgb(80,100,170));
            value.value = "PARKASS.LOCATION.FAC";
            value.imageRes = "icon_park_fac_white";
        }else if(number == 4){
            imageButtonBackground1.setSelected(false);
            imageButtonBackground2.setSelected(false);
            imageButtonBackground3.setSelected(false);
            imageButtonBackground4.setSelected(true);
            imageViewButton1.setImageResource(R.drawable.icon_park_1_blue);
            imageViewButton2.setImageResource(R.drawable.icon_park_2_blue);
            imageViewButton3.setImageResource(R.drawable.icon_park_fac_blue);
            textViewButton1.setTextColor(Color.rgb(80,100,170));
            textViewButton2.setTextColor(Color.rgb(80,100,170));
            textViewButton3.setTextColor(Color.rgb(80,100,170));
            value.value = "PARKASS.LOCATION.MAINLINE";
            value.imageRes = "icon_park_train_white";
        }
        // Runs for every call, so accept stays enabled after the first selection.
        acceptButton.setEnabled(true);
    }

    /**
     * Despite its name, whitens only the one button passed in; number picks which white icon to
     * use, and a number outside 1–4 changes just the text color.
     */
    protected void highlightAll(TextView textView, ImageView imageView, int number) {
        textView.setTextColor(Color.WHITE);
        if(number == 1){
            imageView.setImageResource(R.drawable.icon_park_1_white);
        }
        else if(number == 2){
            imageView.setImageResource(R.drawable.icon_park_2_white);
        }else if(number == 3){
            imageView.setImageResource(R.drawable.icon_park_fac_white);
        }else if(number == 4){
            imageView.setImageResource(R.drawable.icon_park_train_white);
        }
    }

    /**
     * Skips a button that is already selected, so cancelling a touch on the chosen button does not
     * turn it blue.
     */
    private void resetIfNotSelected(ImageButton button, TextView textView, ImageView imageView, int number) {
        if(button.isSelected()){
            return;
        }
        textView.setTextColor(Color.rgb(80,100,170));
        if(number == 1){
            imageView.setImageResource(R.drawable.icon_park_1_blue);
        }else if(number == 2){
            imageView.setImageResource(R.drawable.icon_park_2_blue);
        }else if(number == 3){
            imageView.setImageResource(R.drawable.icon_park_fac_blue);
        }else if(number == 4){
            imageView.setImageResource(R.drawable.icon_park_train_blue);
        }
    }


    /**
     * Looks up the accept button and all four composite buttons, and sets their localized texts
     * and initial blue icons.
     */
    private void createButtonInfos() {
        acceptButton = (ImageButton)findViewById(R.id.imageButton);
        textButton = (TextView)findViewById(R.id.textButton);
        textButton.setText(FRAStrings.getLCIDString("PARKASS.SETBUTTON"));

        button1 = (RelativeLayout)findViewById(R.id.button1);
        // Children are searched inside button1 because all four containers reuse textParkButton,
        // imageParkButton and buttonBackground.
        textViewButton1 = (TextView) button1.findViewById(R.id.textParkButton);
        // The label comes from the same key that is later stored in value.value.
        textViewButton1.setText(FRAStrings.getLCIDString("PARKASS.LOCATION.TERMINAL1"));

        imageViewButton1 = (ImageView) button1.findViewById(R.id.imageParkButton);
        imageViewButton1.setImageResource(R.drawable.icon_park_1_blue);

        imageButtonBackground1 = (ImageButton) button1.findViewById(R.id.buttonBackground);

        button2 = (RelativeLayout)findViewById(R.id.button2);
        textViewButton2 = (TextView) button2.findViewById(R.id.textParkButton);
        textViewButton2.setText(FRAStrings.getLCIDString("PARKASS.LOCATION.TERMINAL2"));

        imageViewButton2 = (ImageView)button2.findViewById(R.id.imageParkButton);
        imageViewButton2.setImageResource(R.drawable.icon_park_2_blue);

        imageButtonBackground2 = (ImageButton)button2.findViewById(R.id.buttonBackground);

        button3 = (RelativeLayout)findViewById(R.id.button3);
        textViewButton3 = (TextView) button3.findViewById(R.id.textParkButton);
        textViewButton3.setText(FRAStrings.getLCIDString("PARKASS.LOCATION.FAC"));

        imageViewButton3 = (ImageView)button3.findViewById(R.id.imageParkButton);
        imageViewButton3.setImageResource(R.drawable.icon_park_fac_blue);

        imageButtonBackground3 = (ImageButton)button3.findViewById(R.id.buttonBackground);

        button4 = (RelativeLayout)findViewById(R.id.button4);
        textViewButton4 = (TextView) button4.findViewById(R.id.textParkButton);
        textViewButton4.setText(FRAStrings.getLCIDString("PARKASS.LOCATION.MAINLINE"));

        imageViewButton4 = (ImageView)button4.findViewById(R.id.imageParkButton);
        imageViewButton4.setImageResource(R.drawable.icon_park_train_blue);

        imageButtonBackground4 = (ImageButton)button4.findViewById(R.id.buttonBackground);
    }
}
