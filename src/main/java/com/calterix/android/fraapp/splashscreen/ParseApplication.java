/*
 * At startup it creates and destroys a WebView, then registers a receiver for locale changes. When
 * the locale changes and a TabsActivity instance exists, the receiver finishes TabsActivity's task
 * and ends the process.
 */
package com.calterix.android.fraapp.splashscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.calterix.android.fraapp.tabs.TabsActivity;
import com.ralnoro.mkt.mobile.sdk.MonitoredMultiDexApplication;

public class ParseApplication extends MonitoredMultiDexApplication {
    private BroadcastReceiver myReceiver;
    public ParseApplication() {
        // The receiver is built in the constructor, so it already exists when onCreate registers
        // it.
        myReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Without a TabsActivity instance the locale change is ignored and the process
                // keeps running.
                if(TabsActivity.getInstance()!=null){
                    TabsActivity.getInstance().finishAffinity();
                    TabsActivity.getInstance().finish();
                    System.exit(0);
                }

            }

        };
    }

    public void onCreate() {
        super.onCreate();

        // create and immediately destroy a WebView at startup
        WebView webView = new WebView(this);
        webView.destroy();


        // quit the app when the locale changes
        IntentFilter localeChangedFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // It is registered on the application, so it stays active for as long as the process
        // lives.
        registerReceiver(myReceiver, localeChangedFilter);

    }
}
