/*
 * Connects a search EditText, its clear button and a back button to a SearchProviderDelegate,
 * turning typing into debounced updateSearch calls. The one-argument constructor sets up only the
 * title bar and back button. The other two look up the search field and clear button in the given
 * view, register listeners and may open the keyboard. The activity or fragment passed in becomes
 * the delegate and must implement SearchProviderDelegate. Updates from typing run on a
 * java.util.Timer thread, not the UI thread, and cleanUp cancels that timer and drops the held
 * references.
 */
package com.calterix.android.fraapp.search;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

import java.util.Timer;
import java.util.TimerTask;

public class SearchProvider {
    private EditText search;
    private View view;
    private Activity activity;
    private RelativeLayout close;
    private SearchProviderDelegate delegate;
    /**
     * Used only by the focus listener; it is separate from firstRun below, which the text watcher
     * uses.
     */
    private boolean firstrun = true;
    private Timer timer;
    private TimerTask task;
    /**
     * Delay for the very first text change only; later changes wait 1000 ms.
     */
    private int timeInMillis = 1;
    boolean firstRun = true;
    /**
     * The text last handed to the delegate after the first change; when the same text comes again,
     * ignoring case, it is not sent to tracking again.
     */
    String lastSent = "";

    public View titleBar;
    private ImageButton buttonBack;
    private TextView title;

    public SearchProvider(Activity activity) {
        // init only for title bar
        this.activity = activity;
        // With this constructor only the title bar works; search, view, close and timer stay null,
        // so cancelSearch needs one of the other constructors.
        this.delegate = (SearchProviderDelegate) activity;

        titleBar = activity.findViewById(R.id.search_title_bar_controller);
        title = (TextView) activity.findViewById(R.id.textView1);
        title.setText(FRAStrings.getLCIDString("SEARCH.TITLE"));

        buttonBack = (ImageButton) activity.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (search != null)
                    search.clearFocus();

                if (delegate != null)
                    delegate.endSearch();
            }
        });
    }

    public SearchProvider(View v, Activity activity, boolean requestFocus) {
        this.view = v;
        this.activity = activity;
        this.delegate = (SearchProviderDelegate) activity;
        this.timer = new Timer();

        // updateViews clears the field before addListeners registers the text watcher, so that
        // reset never starts a search. The view must contain editTextSearch and closeImage, since
        // both are used right after this.
        updateViews();

        search.setHint(FRAStrings.getLCIDString("SEARCH.HINT"));

        addListeners();

        if (requestFocus)
            requestFocus();
    }

    public SearchProvider(View v, TabsNavFragment fragment, boolean requestFocus) {
        this.view = v;
        this.activity = fragment.getActivity();
        // Here the fragment, not its activity, receives the callbacks.
        this.delegate = (SearchProviderDelegate) fragment;
        this.timer = new Timer();

        updateViews();

        search.setHint(FRAStrings.getLCIDString("SEARCH.HINT"));

        addListeners();

        if (requestFocus)
            requestFocus();
    }

    private void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The clear button works in two steps. With text present, it empties the field and
                // reports an empty filter. With the field already empty, it ends the search.
                // Emptying through setText also fires the text watcher, which sends a second
                // updateSearch("") after its delay.
                if (search.getText().length() == 0) {
                    search.clearFocus();

                    InputMethodManager imm = (InputMethodManager) SearchProvider.this.activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchProvider.this.view.getWindowToken(), 0);

                    if (SearchProvider.this.delegate != null)
                        SearchProvider.this.delegate.endSearch();
                } else {
                    search.setText("");
                    search.clearFocus();

                    if (SearchProvider.this.delegate != null)
                        SearchProvider.this.delegate.updateSearch("");

                    InputMethodManager imm = (InputMethodManager) SearchProvider.this.activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchProvider.this.view.getWindowToken(), 0);
                }
            }
        });

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {

                // The first change runs after 1 ms and is always tracked; it does not set
                // lastSent.
                if (firstRun) {

                    task = new TimerTask() {

                        @Override
                        public void run() {
                            try {
                                // The Editable is read when the task runs, so it delivers the text
                                // at that moment rather than at the change.
                                String text = s.toString();
                                TrackingTools.getInstance().sendSearchString(text);
                                delegate.updateSearch(text);
                            } catch (Exception e) {
                            }
                        }
                    };
                    timer.schedule(task, timeInMillis);
                    firstRun = false;
                } else {
                    // Debounce: each later change cancels the pending task and the timer and
                    // starts a new 1000 ms wait, so typing "a", "ab", "abc" within a second
                    // delivers only "abc". A new Timer is created because a cancelled Timer cannot
                    // schedule again.
                    try {
                        task.cancel();
                        task = new TimerTask() {

                            @Override
                            public void run() {
                                try {
                                    String text = s.toString();

                                    // Tracking is skipped for empty text and for a repeat of
                                    // lastSent, but the delegate is updated either way.
                                    if (text != null && text.length() > 0 && !lastSent.equalsIgnoreCase(text))
                                        TrackingTools.getInstance().sendSearchString(text);

                                    delegate.updateSearch(text);
                                    lastSent = text;
                                } catch (Exception e) {
                                    Log.e("SearchProvider", "updateSearch failed", e);
                                }
                            }
                        };
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(task, 1000);
                    } catch (Exception e) {
                    }

                }
            }
        });

        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The first focus change also sends an empty filter, so the delegate has an
                // initial filter before anything is typed.
                if (firstrun) {
                    if (SearchProvider.this.delegate != null) {
                        SearchProvider.this.delegate.onFocusSearch(hasFocus);
                        SearchProvider.this.delegate.updateSearch("");
                    }
                    firstrun = false;
                } else {

                    if (SearchProvider.this.delegate != null)
                        SearchProvider.this.delegate.onFocusSearch(hasFocus);
                }

            }

        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // NEXT and DONE both just hide the keyboard; returning false leaves the default
                // editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager) SearchProvider.this.activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchProvider.this.view.getWindowToken(), 0);
                } else {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) SearchProvider.this.activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(SearchProvider.this.view.getWindowToken(), 0);
                    }
                }

                return false;
            }
        });
    }

    private void updateViews() {
        search = (EditText) view.findViewById(R.id.editTextSearch);
        if (search != null)
            search.setText("");
        close = (RelativeLayout) view.findViewById(R.id.closeImage);
    }

    public void cancelSearch() {
        // setText fires the text watcher, so the delegate later receives an empty filter.
        search.setText("");
        search.clearFocus();
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void requestFocus() {
        if (search != null) {
            search.requestFocus();
            InputMethodManager iMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state rather than only showing it.
            iMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public void cleanUp() {
        // Cancelling the timer drops any pending debounced update; timer is null with the
        // title-bar constructor.
        if (timer != null)
            timer.cancel();
        view = null;
        activity = null;
        delegate = null;
        search = null;
    }
}
