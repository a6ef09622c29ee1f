/*
 * Shows a warning banner over the map with the text that a ConnectionCheck thread reports, and
 * hides the banner when that text is empty. A broadcast receiver listens for Bluetooth state,
 * location-provider and Wi-Fi network changes; each broadcast stops the running check and starts a
 * fresh one. Results arrive on the worker thread through returnPing and are posted to the UI
 * thread before any view changes. The most recently constructed instance is kept in a static field
 * for getInstance. cleanUp unregisters the receiver, stops the thread and clears that field.
 */
package com.calterix.android.fraapp.mapwarnings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calterix.android.fraapp.R;

public class MapWarningsController implements IConnectionCheck {

    private View root;
    private ConnectionCheck connectionCheck = null;
    private String currentConnectionMessage;
    private static MapWarningsController instance = null;
    private Activity activity;
    private TextView textLabel;
    private View paddingTop;

    public MapWarningsController(View rootView, Activity mainActivity) {
        this.root = rootView;
        this.activity = mainActivity;
        // Replaces any earlier instance in the static field without cleaning the earlier one up.
        instance = this;
        setUp();
    }

    private void setUp() {
        paddingTop = root.findViewById(R.id.paddingTop);
        textLabel = (TextView) root.findViewById(R.id.textLabel);
        // setUp runs only from the constructor, where connectionCheck is still null, so the
        // receiver is registered once per controller.
        if (connectionCheck == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            // Create a new BroadcastReceiver instance that will handle
            // the broadcast message
            mapWarningsReceiver = new BroadcastReceiver() {
                @Override
                // Rebuild the check on every state change
                public void onReceive(Context context, Intent intent) {
                    restartCheck();
                }
            };

            Context context = root.getContext();
            // Registered on the root view's context but unregistered through activity, so the two
            // must be the same receiver host for unregistering to succeed.
            context.registerReceiver(mapWarningsReceiver, intentFilter);
        }
    }

    public static MapWarningsController getInstance() {
        return instance;
    }

    public void updateInfo() {
        try {
            if (this.paddingTop != null) this.paddingTop.setVisibility(View.GONE);

            // A null or empty message hides the whole root view and clears the label; any other
            // text shows the root and puts the text in the label.
            if ((currentConnectionMessage == null) || (currentConnectionMessage.length() == 0)) {
                if (root != null) root.setVisibility(View.GONE);
                if (textLabel != null) textLabel.setText("");
            } else {
                if (root != null) root.setVisibility(View.VISIBLE);
                if (textLabel != null) textLabel.setText(currentConnectionMessage);
            }
        } catch (Exception e) {
            Log.d(getClass().toString(), "Caught error:" + e.getMessage());
        }
    }

    @Override
    public void returnPing(final String text) {
        ((Activity) root.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentConnectionMessage = text;
                updateInfo();
            }
        });
    }

    /*
    Killing and restarting thread
     */
    protected void restartCheck() {
        // The old thread is only flagged to stop, so it may finish its current round and report
        // once more after the new thread has started.
        if (connectionCheck != null)
            connectionCheck.stopCheck();

        connectionCheck = new ConnectionCheck(activity.getApplicationContext(), this);
        connectionCheck.start();

    }

    /*
    To stop anything from reacting in the background
     */
    public void cleanUp() {
        // Must come before activity is cleared, because unregisterReceiver goes through activity.
        unregisterReceiver();
        activity = null;
        root = null;
        instance = null;
        if (connectionCheck != null)
            connectionCheck.stopCheck();
        connectionCheck = null;
    }

    private BroadcastReceiver mapWarningsReceiver;

    public void unregisterReceiver() {
        // unregister receiver
        try {
            // Any exception, including one from a call after cleanUp has cleared activity, is
            // logged and ignored.
            if (mapWarningsReceiver != null)
                activity.unregisterReceiver(mapWarningsReceiver);
        } catch (Exception ex) {
            Log.d(getClass().toString(), "Caught error:" + ex.getMessage());
        }
    }
}
