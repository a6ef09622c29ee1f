/*
 * Lists three push-notification options as toggleable rows under a hint line, and stores each
 * toggle in FRASettings. onCreateCompatible creates one click listener, then init rebuilds the
 * rows from the stored values and installs a fresh TableAdapter. A tap flips the stored value and
 * calls init again so the row shows the new state. Then updateServer starts a
 * RegisterPushProviderTask with the MAC-derived user ID. newInstance supplies the title and an
 * empty arguments bundle.
 */
package com.calterix.android.fraapp.more;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAMac;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.listitems.OptionItem;
import com.calterix.android.fraapp.pushnotifications.RegisterPushProviderTask;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

import java.util.ArrayList;

public class SettingsFragment extends TabsNavFragment {

	private TableAdapter tableAdapter;
	private ArrayList<TableItem> currentItems;
	private ListView listItems; 
	private AdapterView.OnItemClickListener listener;
	private RegisterPushProviderTask registerPushProviderTask;
	private Context ctxt;
	
	public SettingsFragment(){
		super();
	}

	@Override
	protected void onCreateCompatible(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_settings);
		
		// Kept in a field so the anonymous listener below can read and write settings with it.
		ctxt = getContext();
		listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				
				// Taps on views of other types, or on items of another kind, are ignored.
				if(view instanceof OptionItem){
					TableItem rawTableItem = ((OptionItem)view).getTableItem();			
					if(rawTableItem.itemKind == TableItemKind.OptionItem){
						// The option's settings key comes back as obj, since createCurrentItems
						// passes an FRASettings key as each option's last argument.
						String key = (String)(rawTableItem.obj);
						
						//-> Forward the chosen option to FRASettings
						Boolean checked = rawTableItem.getBoolean(TableItemProperty.Option_Checked, true);
						// A missing Option_Checked reads as true, so such a row is written as
						// false; for example a checked push-flights row stores false under
						// SETTINGS_PUSH_FLIGHTS. The value is stored before init runs, so the
						// rebuilt rows read the new value.
						FRASettings.set(ctxt, key, !checked);
						
						//-> Update the view 
						init();
						
						//-> Update the server 
						updateServer();						
					}
				}
				
			}
		};
		
		listItems = (ListView) findViewById(R.id.listView);
		init();
	}	
	
	private void updateServer(){
		// The MAC from FRAMac serves as the user ID, and each call creates and starts a new task,
		// so quick repeated taps start several tasks.
		String userID = FRAMac.getMac(getContext());
		registerPushProviderTask = new RegisterPushProviderTask();
		registerPushProviderTask.setName("Register Push Provider");
		registerPushProviderTask.setMac(userID, getContext());
		registerPushProviderTask.start();
	}
	
	private void init(){
		currentItems = createCurrentItems();
		// A new adapter is built on each call instead of changing the old one, so the list always
		// shows the values just read from FRASettings.
		tableAdapter = new TableAdapter(getContext(), currentItems);
		listItems.setAdapter(tableAdapter);
		listItems.setOnItemClickListener(listener);
	}

	private ArrayList<TableItem> createCurrentItems(){
		ArrayList<TableItem> items = new ArrayList<TableItem>();
		
		items.add(TableItemCreator.createSubline(FRAStrings.getLCIDString("SETTINGS.HINT")));
		items.add(TableItemCreator.createSeperator());
		// Each option reads as true while nothing is stored, so all three push types start out
		// enabled.
		items.add(TableItemCreator.createOptionItem(
				FRAStrings.getLCIDString("SETTINGS.PUSHFLIGHTS"),
				FRASettings.get(getContext(), FRASettings.SETTINGS_PUSH_FLIGHTS, true),
				FRASettings.SETTINGS_PUSH_FLIGHTS));
		items.add(TableItemCreator.createSeperator());
		
		items.add(TableItemCreator.createOptionItem(
				FRAStrings.getLCIDString("SETTINGS.PUSHTRAVELINFOS"),
				FRASettings.get(getContext(), FRASettings.SETTINGS_PUSH_TRAVELINFOS, true),
				FRASettings.SETTINGS_PUSH_TRAVELINFOS));
		items.add(TableItemCreator.createSeperator());
		
		items.add(TableItemCreator.createOptionItem(
				FRAStrings.getLCIDString("SETTINGS.PUSHLOCATION"), 
				FRASettings.get(getContext(), FRASettings.SETTINGS_PUSH_LOCATION, true),
				FRASettings.SETTINGS_PUSH_LOCATION));
		items.add(TableItemCreator.createSeperator());
		
		return items;
	}

	public static SettingsFragment newInstance() {
		SettingsFragment fragment = new SettingsFragment();
		
		//-> Parameterize fragment
		Bundle args = new Bundle();
		// The arguments bundle stays empty, and the only per-instance value is the title set
		// below.
		fragment.setArguments(args);
		
		//-> Set member variables
		fragment.setTitle(FRAStrings.getLCIDString("SETTINGS.TITLE"));
		return fragment;
	}

}
