/*
 * Background thread that checks the device's connectivity every three seconds until stopCheck is
 * called, and reports one warning text per round to an IConnectionCheck. Each round checks that
 * GPS location is on, then, if the device supports Bluetooth LE, that Bluetooth is enabled, and
 * finally fetches a ping page over HTTPS and looks for a fixed marker in it. The last failing
 * check decides the text, so an internet failure replaces a location or Bluetooth message. An
 * empty text means every check passed. returnPing is called on this thread, so the receiver has to
 * switch to the UI thread itself.
 */
package com.calterix.android.fraapp.mapwarnings;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import com.calterix.android.fraapp.data.FRAStrings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class ConnectionCheck extends Thread {

    private IConnectionCheck iInfoReturn;
    private Context ctxt;
    private final long sleepTime = 3000;
    private String infoText;
    /**
     * Written by stopCheck from another thread and read only at the start of each round, so a
     * round already in progress still reports before the thread exits.
     */
    private boolean cancelled = false;

    public ConnectionCheck(Context context, IConnectionCheck infoReturn) {
        iInfoReturn = infoReturn;
        ctxt = context;
    }

    public void stopCheck() {
        cancelled = true;
    }

    @Override
    public void run() {
        while (true) {
            try {
                if (cancelled)
                    return;

                // Reset every round so that a warning goes away once its cause is gone.
                infoText = "";

                // Test Location Service
                LocationManager lm = (LocationManager) ctxt.getSystemService(Context.LOCATION_SERVICE);
                // Bluetooth is tested only when GPS is on, so a location warning hides a Bluetooth
                // warning.
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    infoText = FRAStrings.getLCIDString("LOCATIONSERVICEERROR.TEXT");
                } else {
                    if (ctxt.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (mBluetoothAdapter != null) {
                            if (!mBluetoothAdapter.isEnabled()) {
                                infoText = FRAStrings.getLCIDString("BLEERROR.TEXT");
                            }
                        }
                    }
                }

                // Test Internet
                String pingResult = null;

                // Any failure to open or read the page leaves pingResult null.
                try {
                    URL url = new URL("https://ping.service.example/Ping.html");
                    try (BufferedReader in =
                            new BufferedReader(
                                    new InputStreamReader(
                                            url.openStream()))) {

                        String inputLine;
                        StringBuffer TextToStrBuffer = new StringBuffer();
                        while ((inputLine = in.readLine()) != null)
                            TextToStrBuffer.append(inputLine);

                        pingResult = TextToStrBuffer.toString();
                    }

                } catch (Exception e) {
                    Log.d(getClass().toString(), "Caught error:" + e.getMessage());
                }
                // test if valid
                if (pingResult == null) {
                    // This one do not close the view
                    infoText = FRAStrings.getLCIDString("INTERNETCONNECTIONERROR.TEXT");
                } else {
                    // A page that loads but lacks the marker text is treated the same as no
                    // connection.
                    if (!pingResult.contains("2C611E30-8100-478B-86EC-EAA621609256"))
                        infoText = FRAStrings.getLCIDString("INTERNETCONNECTIONERROR.TEXT");
                }
                // Send info to controller
                iInfoReturn.returnPing(infoText);
            } catch (Exception e) {
                System.gc();
                Log.d(getClass().toString(), "Caught error:" + e.getMessage());
            }
            // Time not to send to often an internet request
            try {
                // Sleeps after every round, failed ones included; an interrupt only ends the sleep
                // early and the loop goes on.
                sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
