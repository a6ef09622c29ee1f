/*
 * Runs the map screen's title bar: it wires the views found in the given layout, swaps a hint
 * label for a search field, and passes typed text on to a MapSearchController after a delay. The
 * flag searchActive holds the search state, and startSearch and stopSearch check it so each acts
 * only when that state changes. The close button either ends the search or asks the close delegate
 * to leave the map. A filter drop-down is built on demand, and its callbacks are passed on to an
 * outside TitleBarDropDownDelegate, with an empty list returned when none is set.
 */
package com.calterix.android.fraapp.map_v2;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarDropDownDelegate;
import com.calterix.android.fraapp.general.TitleBarDropDownView;
import com.calterix.android.fraapp.search.SearchProviderDelegate;
import com.calterix.android.fraapp.tableview.TableItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MapTitleController implements TitleBarDropDownDelegate{

    private TitleBarDropDownDelegate dropDownDelegate;
    private TitleBarDropDownView dropDownView;
    private View titleBarView;
    private Activity activity;
    private ImageButton filterImage;
    private TextView titleFilter;
    private ImageButton buttonOptions;
    private TextView hint;
    private AutoCompleteTextView autoCompleteTextView;
    private View searchView;
    private MapSearchController mapSearchController;
    private SearchProviderDelegate searchDelegate;
    private View filterView;
    private boolean searchActive = false;
    private View close;
    private CloseDelegate closeDelegate;

    /**
     * Shared with the text watcher below. After the first edit it is replaced on every edit, so
     * this field always holds the timer that owns the pending task.
     */
    private Timer timer =  new Timer();
    private TimerTask task;
    /**
     * Delay for the very first edit only. Every later edit waits 1000 ms instead.
     */
    private int timeInMillis = 1;
    /**
     * True until the first text change. The first branch below needs it because task is still null
     * before then.
     */
    boolean firstRun = true;

    public MapTitleController(View view, final Activity activity) {
        this.titleBarView = view;
        this.activity = activity;

        this.searchView = view.findViewById(R.id.searchViewLayout);
        this.filterView = this.titleBarView.findViewById(R.id.titleBar);

        this.filterImage = (ImageButton)this.titleBarView.findViewById(R.id.filterImage);

        this.buttonOptions = (ImageButton)this.titleBarView.findViewById(R.id.buttonOptions);

        this.titleFilter = (TextView)this.titleBarView.findViewById(R.id.textView1);
        this.titleFilter.setText("Filter");

        this.hint = (TextView)this.titleBarView.findViewById(R.id.textViewHint);
        this.hint.setText(FRAStrings.getLCIDString("MAP.SEARCHHINT"));

        this.autoCompleteTextView = (AutoCompleteTextView)this.titleBarView.findViewById(R.id.editTextSearch);
        this.autoCompleteTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Worked case: typing "ab" quickly schedules "a" after 1 ms, then the edit to "ab"
                // cancels anything still pending and schedules it after 1000 ms. Each further edit
                // restarts that one-second wait, so updateItems runs once typing pauses. It runs
                // on the Timer's background thread, not the UI thread.
                if (firstRun) {
                    task = new TimerTask(){
                        public void run(){
                            // The Editable is read when the task runs, not when it was scheduled,
                            // so it yields the field's text at that moment.
                            mapSearchController.updateItems(editable.toString());
                        }
                    };
                    timer.schedule(task, timeInMillis);

                    firstRun = false;
                } else {
                    // task is never null here, because the firstRun branch always assigns it
                    // before clearing the flag.
                    task.cancel();
                    task = new TimerTask(){
                        public void run(){
                            mapSearchController.updateItems(editable.toString());
                        }
                    };
                    // A fresh Timer is created for every edit after the first, and the previous
                    // one is cancelled so its thread ends.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(task, 1000);
                }
            }
        });

        // Enter on key-down hides the soft keyboard and consumes the event. Every other key, and
        // any exception thrown while hiding, returns false so the field handles the key itself.
        this.autoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                autoCompleteTextView
                                        .getWindowToken(),
                                0);
                        return true;
                    }

                } catch (Exception e) {
                }

                return false;
            }

        });

        // Same lookup as the searchView field above. The controller gets this instance as its
        // third argument.
        View searchView = this.titleBarView.findViewById(R.id.searchViewLayout);
        this.mapSearchController = new MapSearchController(searchView, this.activity,this);

        this.filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter button always opens the drop-down with an empty filter string.
                openDropDown("");
            }
        });

        this.buttonOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDropDown();
            }
        });

        this.close = this.titleBarView.findViewById(R.id.button_close);
        this.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        // A tap anywhere on this layout starts the search. A repeat tap while searching does
        // nothing, because startSearch checks the flag.
        this.titleBarView.findViewById(R.id.relativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });
    }

    /**
     * With a search open, the close button only ends the search. The map close delegate is called
     * only when no search is active.
     */
    private void onBack(){
        if(this.searchActive){
            stopSearch();
        }else{
            if(this.closeDelegate != null) {
                this.closeDelegate.onCloseMap();
            }
        }
    }

    private void startSearch(){
        //prevent multiple start search calls.
        if(this.searchActive){
            return;
        }

        // The delegate is told before the views change. With no delegate set, the title bar still
        // switches to search mode.
        if(this.searchDelegate != null){
            this.searchDelegate.startSearch();
        }

        this.autoCompleteTextView.setVisibility(View.VISIBLE);
        this.hint.setVisibility(View.INVISIBLE);

        this.autoCompleteTextView.setCursorVisible(true);
        // The field is focused before openKeyboard asks for the soft keyboard, because
        // showSoftInput is called for this view.
        this.autoCompleteTextView.requestFocus();

        this.openKeyboard();

        this.mapSearchController.fadeIn();

        this.searchActive = true;
    }


    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.titleBarView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.autoCompleteTextView, 0);
    }

    /**
     * Public so other classes can end the search. It does nothing unless startSearch ran last.
     */
    public void stopSearch(){
        //prevent multiple end search calls.
        if(!this.searchActive){
            return;
        }

        if(this.searchDelegate != null) {
            this.searchDelegate.endSearch();
        }

        this.autoCompleteTextView.setVisibility(View.INVISIBLE);
        this.hint.setVisibility(View.VISIBLE);

        this.autoCompleteTextView.setCursorVisible(false);
        // Clearing the text fires afterTextChanged, so updateItems("") is scheduled as well. It
        // runs after 1000 ms, or after 1 ms if this is the first edit.
        this.autoCompleteTextView.setText("");

        this.closeKeyboard();

        this.mapSearchController.fadeOut();

        this.searchActive = false;
    }

    private void closeKeyboard(){
        InputMethodManager imm = (InputMethodManager)this.titleBarView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the title bar's window token, while the Enter handler uses
        // the search field's token.
        imm.hideSoftInputFromWindow(this.titleBarView.getWindowToken(), 0);
    }

    /**
     * dropDownView is kept after fading out, and closeFilter later tests its visibility. Both the
     * options button and closeFilter call this.
     */
    private void closeDropDown() {
        if(this.dropDownView != null) {
            this.dropDownView.fadeOut();
        }

        if(this.dropDownDelegate != null){
            this.dropDownDelegate.onDropDownClose();
        }

        this.filterView.setVisibility(View.INVISIBLE);
    }

    private void openDropDown(String filter){
        this.filterView.setVisibility(View.VISIBLE);
        // A new drop-down is built on every open and replaces the previous reference. Passing this
        // as its delegate sends its callbacks to the relay methods below.
        this.dropDownView = new TitleBarDropDownView(this.titleBarView, this, this.activity, filter);
    }

    public void setDropDownDelegate(TitleBarDropDownDelegate dropDownDelegate){
        this.dropDownDelegate = dropDownDelegate;
    }

    @Override
    public void onDropDownClose() {
        if(this.dropDownDelegate != null){
            this.dropDownDelegate.onDropDownClose();
        }
    }

    @Override
    public ArrayList<TableItem> createDropDownItems(String customFilter) {
        if(this.dropDownDelegate != null){
           return this.dropDownDelegate.createDropDownItems(customFilter);
        }
        return new ArrayList<TableItem>();
    }

    @Override
    public void onDropDownItemSelected(TableItem selectedItem, String customFilter) {
        if(this.dropDownDelegate != null){
            this.dropDownDelegate.onDropDownItemSelected(selectedItem, customFilter);
        }
    }

    /**
     * Refreshes with an empty filter. It has no effect until the drop-down has been opened once.
     */
    public void updateDropDownItems() {
        if(this.dropDownView != null) {
            this.dropDownView.updateItems("");
        }
    }

    public void setSearchDelegate(SearchProviderDelegate searchDelegate) {
        this.searchDelegate = searchDelegate;
    }

    /**
     * Nulls the drop-down and search delegates, searchView and activity. The close delegate, the
     * timer and the view listeners stay in place.
     */
    public void cleanUp(){
        this.dropDownDelegate = null;
        this.searchDelegate = null;
        this.searchView = null;
        this.activity = null;
    }

    /**
     * Returns true only when a drop-down exists and is visible, after closing it. Otherwise it
     * changes nothing and returns false.
     */
    public boolean closeFilter() {
        boolean filterClosed = false;
        if(this.dropDownView != null && this.dropDownView.getVisibility() == View.VISIBLE) {
            this.closeDropDown();
            filterClosed = true;
        }

        return filterClosed;
    }

    public void setCloseDelegate(CloseDelegate closeDelegate) {
        this.closeDelegate = closeDelegate;
    }
}
