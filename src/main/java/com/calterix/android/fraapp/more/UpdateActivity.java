/*
 * Drives a manual data update as a small state machine over UpdateControllerState. onCreate
 * records the current data revision and starts in Info, and createCurrentItems turns the current
 * state into a dialog plus button, or into a progress row while loading. In Info or Failed the
 * button switches to InProgress and starts an FRADataLoader with this activity as delegate; in
 * NoUpdate or Done it closes the screen. onFRADataLoaded chooses Failed, NoUpdate or Done by
 * comparing the stored revision with the one read after loading.
 */
package com.calterix.android.fraapp.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRADataLoader;
import com.calterix.android.fraapp.data.FRADataLoaderDelegate;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;

import java.util.ArrayList;

public class UpdateActivity extends BaseActivity implements FRADataLoaderDelegate {

	private TableAdapter tableAdapter;
	private ArrayList<TableItem> currentItems;	
	private ListView listItems; 	
	private FRADataLoader loader;
	private FRADataLoaderDelegate delegate;
	private Activity activity;
	public int revision;
	public UpdateControllerState state;
	
	TitleBarView viewTop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		
		this.revision = getCurrentRevision();
		// Inside the anonymous listener this refers to the listener, so the activity and delegate
		// are kept in fields for the loader constructor.
		this.delegate = this;
		this.activity = this;
		// Must be set before createCurrentItems runs below, because it builds rows only for a
		// matching state and a null state would give an empty list.
		this.state = UpdateControllerState.Info;
		
		View topView = findViewById(R.id.view_home_top);
		viewTop = new TitleBarView(topView, this);
		viewTop.setDropDownDelegate(null);
		viewTop.updateTitle(FRAStrings.getLCIDString("UPDATE.TITLE2"));
		
		listItems = (ListView) findViewById(R.id.listView);
		currentItems = createCurrentItems();
		
		tableAdapter = new TableAdapter(this, currentItems);
		listItems.setAdapter(tableAdapter);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				if(view instanceof ButtonItem){
					// Taps while InProgress match neither branch and are ignored, so a second
					// loader is not started during a load.
					if(state == UpdateControllerState.Info || state == UpdateControllerState.Failed){
						state = UpdateControllerState.InProgress;
						// The progress row is shown before the loader is created, and the existing
						// adapter receives the new items.
						currentItems = createCurrentItems();
						tableAdapter.setItems(currentItems);
						tableAdapter.notifyDataSetChanged();
						
						loader = new FRADataLoader(activity, "", true, delegate, true);	
					}
					else if(state == UpdateControllerState.NoUpdate || state == UpdateControllerState.Done){
						finish();
					}
					
				}
			}
		});
	}
	
	private int getCurrentRevision(){
		// The tile provider keeps the data revision as REVISION in its own preferences; a missing
		// one reads as 0.
		int revision = getSharedPreferences("com.calterix.android.geoitems", MODE_PRIVATE).getInt("REVISION", 0);
		return revision;
	}
	
	private ArrayList<TableItem> createCurrentItems(){
		ArrayList<TableItem> items = new ArrayList<TableItem>();
		
		if(state == UpdateControllerState.Info){
			items.add(TableItemCreator.createDialog(FRAStrings.getLCIDString("UPDATE.HEADLINE"), FRAStrings.getLCIDString("UPDATE.TEXT")));
			items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("UPDATE.BUTTON"), null, 0));
		}
		else if(state == UpdateControllerState.InProgress){
			items.add(TableItemCreator.createUpdateInProgress());
		}
		else if(state == UpdateControllerState.Failed){
			items.add(TableItemCreator.createDialog(FRAStrings.getLCIDString("UPDATEFAILED.HEADLINE"), FRAStrings.getLCIDString("UPDATEFAILED.TEXT")));
			items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("UPDATEFAILED.BUTTON"), null, 0));
		}
		else if(state == UpdateControllerState.NoUpdate){
			items.add(TableItemCreator.createDialog(FRAStrings.getLCIDString("NOUPDATE.HEADLINE"), FRAStrings.getLCIDString("NOUPDATE.TEXT")));
			items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("NOUPDATE.BUTTON"), null, 0));
		}
		else if(state == UpdateControllerState.Done){
			items.add(TableItemCreator.createDialog(FRAStrings.getLCIDString("UPDATEDONE.HEADLINE"), FRAStrings.getLCIDString("UPDATEDONE.TEXT")));
			items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("UPDATEDONE.BUTTON"), null, 0));
		}
		
		return items;
	}

	@Override
	public void onFRADataLoaded(FRAData data) {
		// A null result means loading failed, and the Failed rows offer the button again as a
		// retry.
		if(data == null){
			state = UpdateControllerState.Failed;
		}
		else{
			// An unchanged revision, for example 12 before and 12 after loading, means nothing new
			// arrived, and the loaded data is not installed.
			if(revision == getCurrentRevision()){
				state = UpdateControllerState.NoUpdate;
			}
			else{
				// The new revision becomes the baseline; the loaded data then replaces the
				// singleton and a broadcast tells listeners the flights changed.
				revision = getCurrentRevision();
				state = UpdateControllerState.Done;
				FRAData.setInstance(data);
				BroadcastEvents.fireEvent(this, "com.calterix.android.fraapp..data.ACTION_LIVESCREEN_FLIGHTSCHANGED");
			}
		}
		
		// Every outcome ends here, rebuilding the rows for the new state.
		currentItems = createCurrentItems();
		tableAdapter.setItems(currentItems);
		tableAdapter.notifyDataSetChanged();
	}	
}
