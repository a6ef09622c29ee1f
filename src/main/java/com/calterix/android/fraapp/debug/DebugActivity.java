/*
 * Shows a debug screen whose list mixes version and push-ID info, toggle rows for debug settings,
 * a MAC entry row, a kill row, a test-push row and sample app deep links. createCurrentItems
 * builds the rows from stored settings, and init rebuilds them into a fresh adapter; this happens
 * after a toggle click and whenever a MAC-valid or MAC-invalid broadcast arrives. The click
 * listener dispatches on the row's settings key: special keys run an action, any other key flips
 * its stored boolean. The broadcast receiver lives from onCreate to onDestroy.
 */
package com.calterix.android.fraapp.debug;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAMac;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.OptionItem;
import com.calterix.android.fraapp.listitems.OptionMacItem;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.fraapp.tableview.TableItemProperty;

import java.util.ArrayList;

public class DebugActivity extends BaseActivity implements IMacChanged
{
	TitleBarView viewTop;
	private ListView listItems;
	private ArrayList<TableItem> currentItems;
	private TableAdapter tableAdapter;
	private BroadcastReceiver onMACChanged;
    private String TAG = "DebugActivityFraapp";
    private IMacChanged macChanged;
    private final int GEOFENCE_REQ_CODE = 0;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);

		// Must be set before createCurrentItems, which hands this callback to the MAC entry row.
		macChanged = this;

		// view-top
		View top = findViewById(R.id.view_top);		
		// The title bar wraps the included view_top layout and shows the localized DEBUG.TITLE
		// string.
		this.viewTop= new TitleBarView(top, DebugActivity.this);
		viewTop.updateTitle(FRAStrings.getLCIDString("DEBUG.TITLE"));		
		
		listItems = (ListView)findViewById(R.id.listView);
		currentItems=createCurrentItems();
       
        tableAdapter = new TableAdapter(this,currentItems);
        // Either MAC broadcast rebuilds the whole list, so the MAC row is redrawn from current
        // settings.
        this.onMACChanged= new BroadcastReceiver() { public void onReceive(Context c, Intent i) {
            DebugActivity.this.init();
        }};
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calterix.android.fraapp.data.ACTION_MAC_INPUT_VALID");
        filter.addAction("com.calterix.android.fraapp.data.ACTION_MAC_INPUT_INVALID");
        // Registered here and unregistered in onDestroy, so the receiver is only active while this
        // activity exists.
        registerReceiver(this.onMACChanged, filter);
       
        listItems.setAdapter(tableAdapter);
        final DebugActivity currentActivity = this;
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
				// Clicks on any other kind of row view do nothing.
				if (view instanceof OptionItem || view instanceof OptionMacItem)
				{
					 TableItem item = ((OptionItem) view).getTableItem();					 
					 if (item.itemKind == TableItemKind.OptionItem)
					 {
    					 // obj holds the settings key given as the last argument when the row was
    					 // created.
    					 String key = (String)item.obj;
                         if (key.equalsIgnoreCase(DebugSettings.KillApp)) {
                             // Kill
                             String a = null;
                             // Dereferencing null throws an uncaught NullPointerException, which
                             // ends the app process; this is how the Kill App row works.
                             a.length();
                         } else if (key.equalsIgnoreCase(DebugSettings.OpenWebView1) || key.equalsIgnoreCase(DebugSettings.OpenWebView2))  {
                             // web view options have no action
                         } else if (key.equalsIgnoreCase(DebugSettings.TestPush))  {
                             Intent nextIntent = new Intent(currentActivity, TestPushActivity.class);
                             startActivity(nextIntent);
                             // Finishing removes this screen, so going back from the test-push
                             // screen does not return here.
                             currentActivity.finish();
                         }

                         else
                         {
                             // change state
                             Boolean isChecked = item.getBoolean(TableItemProperty.Option_Checked, true);
                             // Stores the inverse of the shown state; a row with no checked
                             // property counts as checked and so writes false. For example, an
                             // unchecked row stores true.
                             FRASettings.set(getApplicationContext(), key, !isChecked);

                             // Rebuilding reads the settings again so the row's check mark matches
                             // what was just stored.
                             init(); // reload

                             Toast.makeText(getApplicationContext(), "You must restart the app for all changes to take effect!", Toast.LENGTH_SHORT).show();
                         }
                     }
					 else if (item.itemKind == TableItemKind.OptionItemMac)
                     {
						 String key = (String)item.obj;
						 // change state
						 Boolean isChecked  = item.getBoolean(TableItemProperty.Option_Checked, true);
						 // Only the flag is toggled here; the list is not rebuilt, and refreshes
						 // when a MAC broadcast arrives.
						 FRASettings.set(getApplicationContext(), key, !isChecked);

						 
						 Toast.makeText(getApplicationContext(), "Provide valid Mac", Toast.LENGTH_SHORT).show();
					 }
				}
			}
		});
    }

	@Override
	protected void onStart()
	{
		super.onStart();
	}
    /**
     * Returns true only when fine location permission has been granted.
     */
    private boolean checkPermission() {
        Log.d(TAG, "checkPermission()");

        int permissionState = ContextCompat.checkSelfPermission( this,Manifest.permission.ACCESS_FINE_LOCATION );
        return (permissionState == PackageManager.PERMISSION_GRANTED);
    }

    private PendingIntent geoFencePendingIntent;

    private static final float GEOFENCE_RADIUS = 500.0f;
    /**
     * 60 * 60 * 1000 is 3,600,000, one hour when read as milliseconds.
     */
    private static final long GEO_DURATION = 60 * 60 * 1000;
    private static final String GEOFENCE_REQ_ID = "My Geofence";

    private void init()
	{
		// Replaces the adapter rather than updating the old one, so every row is recreated from
		// fresh items.
		currentItems=createCurrentItems();
    	tableAdapter=new TableAdapter(this, currentItems);
    	listItems.setAdapter(tableAdapter);
    }
	
	private ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> items = new ArrayList<TableItem>();
		String versionName = "";
		int versionNumber = 0;
		// A failure reading package info leaves the version as an empty name and build 0.
		try
		{
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			versionNumber = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		}
		catch (Exception e) { }			

		// Rows are added in display order, each option or info row followed by a separator, except
		// the location-source toggles, which sit together.
		items.add(TableItemCreator.createInfoItemView("Version: " +versionName + " Build: " + versionNumber));		
		items.add(TableItemCreator.createSeperator());

        // Each toggle row takes a label, the current stored state with its default, and the
        // settings key that the click handler later flips.
        items.add(TableItemCreator.createOptionItem("Display Localization IDs", DebugSettings.get(this,DebugSettings.DisplayLCID, false), DebugSettings.DisplayLCID));
		items.add(TableItemCreator.createSeperator());

        items.add(TableItemCreator.createOptionItem("Use Flight-Evaluation Server", DebugSettings.get(this, DebugSettings.UseEvalFlightServer, false), DebugSettings.UseEvalFlightServer));
		items.add(TableItemCreator.createSeperator());

        items.add(TableItemCreator.createOptionItem("Use WebService-Evaluation Server", DebugSettings.get(this, DebugSettings.UseEvalServer, false), DebugSettings.UseEvalServer));
		items.add(TableItemCreator.createSeperator());

        items.add(TableItemCreator.createOptionItem("Use only Local Search", DebugSettings.get(this, DebugSettings.UseLocalSearch, false), DebugSettings.UseLocalSearch));
        items.add(TableItemCreator.createSeperator());

        items.add(TableItemCreator.createOptionItem("Use Evaluation-Location", DebugSettings.get(this, DebugSettings.UseEvalLocation, false), DebugSettings.UseEvalLocation));
        items.add(TableItemCreator.createSeperator());

        // The stored MAC text, empty when none was saved, fills the entry row next to its on/off
        // flag.
        String macAddress = FRASettings.getString(this, DebugSettings.EvalMac, "");
		items.add(TableItemCreator.createOptionMacItem("Enter valid Mac (no click, just enter)", DebugSettings.get(this, DebugSettings.UseEvalMac, false), DebugSettings.UseEvalMac, macAddress, macChanged));
        items.add(TableItemCreator.createSeperator());

        // Always shown unchecked; clicking it crashes rather than toggling.
        items.add(TableItemCreator.createOptionItem("Kill App", false, DebugSettings.KillApp));
        items.add(TableItemCreator.createSeperator());

        // The push ID is A plus the MAC from FRAMac.getMac without colons, e.g. 01:23:45:67:89:AB
        // becomes A0123456789AB.
        String macPush = "A" + FRAMac.getMac(this).replaceAll(":", "");
		items.add(TableItemCreator.createInfoItemView("PushID: " + macPush));
		items.add(TableItemCreator.createSeperator());

        items.add(TableItemCreator.createOptionItem("Use Dummy Location", DebugSettings.get(this, DebugSettings.UseDummyLocation, false), DebugSettings.UseDummyLocation));
        // GPS, WIFI and iBeacons default to on when never set, unlike the other toggles.
        items.add(TableItemCreator.createOptionItem("Use GPS", DebugSettings.get(this, DebugSettings.UseGPS, true), DebugSettings.UseGPS));
        items.add(TableItemCreator.createOptionItem("Use WIFI", DebugSettings.get(this, DebugSettings.UseWIFI, true), DebugSettings.UseWIFI));
        items.add(TableItemCreator.createOptionItem("Use iBeacons", DebugSettings.get(this, DebugSettings.UseIBEACON, true), DebugSettings.UseIBEACON));
        // Its key is caught by the click handler, which opens the test-push screen instead of
        // flipping the stored value.
        items.add(TableItemCreator.createOptionItem("Test PUSH", DebugSettings.get(this, DebugSettings.TestPush, false), DebugSettings.TestPush));

        String aRawData="fraapp://aem/content/airport-content/article/de/b2b/airlines---touristik/airlines-news/Sonne-hoch-3";
        // Each link row wraps the URI in an anchor whose href and text are the same URI, passed
        // with true as the second argument.
        aRawData="<a href=\"" + aRawData + "\">" + aRawData + "</a>";
        items.add(TableItemCreator.createDescription(aRawData, true));
		items.add(TableItemCreator.createSeperator());

        aRawData="fraapp://route/d=air-serbia";
        aRawData="<a href=\"" + aRawData + "\">" + aRawData + "</a>";
        items.add(TableItemCreator.createDescription(aRawData, true));
        items.add(TableItemCreator.createSeperator());

        aRawData="fraapp://aem/content/airport-content/aircraft/de/a321";
        aRawData="<a href=\"" + aRawData + "\">" + aRawData + "</a>";
        items.add(TableItemCreator.createDescription(aRawData, true));
        items.add(TableItemCreator.createSeperator());

        aRawData="fraapp://aem/content/airport-content/airline/de/jp";
        aRawData="<a href=\"" + aRawData + "\">" + aRawData + "</a>";
        items.add(TableItemCreator.createDescription(aRawData, true));
        items.add(TableItemCreator.createSeperator());

        aRawData="fraapp://aem/content/airport-content/service/en/airport-tours/birthday-tour-for-children";
        aRawData="<a href=\"" + aRawData + "\">" + aRawData + "</a>";
        items.add(TableItemCreator.createDescription(aRawData, true));
        items.add(TableItemCreator.createSeperator());

        aRawData="fraapp://waitingtimes";
        aRawData="<a href=\"" + aRawData + "\">" + aRawData + "</a>";
        items.add(TableItemCreator.createDescription(aRawData, true));
        items.add(TableItemCreator.createSeperator());

        aRawData="fraapp://departures";
        aRawData="<a href=\"" + aRawData + "\">" + aRawData + "</a>";
        items.add(TableItemCreator.createDescription(aRawData, true));
        items.add(TableItemCreator.createSeperator());

        aRawData="fraapp://arrivals";
        aRawData="<a href=\"" + aRawData + "\">" + aRawData + "</a>";
        items.add(TableItemCreator.createDescription(aRawData, true));
        items.add(TableItemCreator.createSeperator());

		// Repeats the first article link, so it appears twice in the list.
		aRawData="fraapp://aem/content/airport-content/article/de/b2b/airlines---touristik/airlines-news/Sonne-hoch-3";
		aRawData="<a href=\"" + aRawData + "\">" + aRawData + "</a>";
		items.add(TableItemCreator.createDescription(aRawData, true));
		items.add(TableItemCreator.createSeperator());

        aRawData="fraapp://rewards";
        aRawData="<a href=\"" + aRawData + "\">" + aRawData + "</a>";
        items.add(TableItemCreator.createDescription(aRawData, true));
        items.add(TableItemCreator.createSeperator());

        aRawData="fraapp://onlineshop";
        aRawData="<a href=\"" + aRawData + "\">" + aRawData + "</a>";
        items.add(TableItemCreator.createDescription(aRawData, true));
        items.add(TableItemCreator.createSeperator());

        return items;
	}
	
	/**
	 * Android calls this only for changes the activity declares it handles; it toasts the hardware
	 * keyboard state and ignores other values.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) 
	{
	    super.onConfigurationChanged(config);
	    if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
	    {
	        Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
	    }
	    else if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) 
	    {
	        Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
	    }
	}
	
	protected void onDestroy() 
	{
		// Unregistered before super.onDestroy, pairing the registration in onCreate.
		if (this.onMACChanged != null) unregisterReceiver(onMACChanged);
		super.onDestroy();
	}

	/**
	 * Calls from the MAC row are ignored; list refreshes come from the broadcast receiver instead.
	 */
	@Override
	public void onMacChanged(boolean isValid) {
	}
}
