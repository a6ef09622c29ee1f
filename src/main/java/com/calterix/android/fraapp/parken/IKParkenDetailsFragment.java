/*
 * Shows the detail page of one parking GeoItem as a table list and handles taps on its rows.
 * newInstance stores the item and picks the navigation title, then onCreateCompatible builds the
 * rows with createCurrentItems and wires the taps: the favourite buttons start a watchlist
 * operation, the booking button pushes a web view, and link rows are opened. A receiver for the
 * watchlist-changed broadcast rebuilds the rows so the favourite button flips, and onDestroy
 * unregisters it. splitPrices and splitOpeningTimes turn semicolon-separated property text into
 * multi-line strings.
 */
package com.calterix.android.fraapp.parken;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.IKClassesTools;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.home.WebViewFragment;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.LinkItem;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistOperations;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class IKParkenDetailsFragment extends TabsNavFragment{

	/**
	 * Progress window returned by the watchlist operation; the broadcast receiver dismisses it
	 * once the watchlist change arrives.
	 */
	private ProgressDialog dialog;
	/**
	 * Item being shown. It is set only by newInstance and is read by createCurrentItems, so the
	 * fragment must be created through newInstance before onCreateCompatible runs.
	 */
	private GeoItem geoItem;
	private TableAdapter tableAdapter;
	private ArrayList<TableItem> currentItems;
	private ListView listItems;
	private BroadcastReceiver onWatchlistChanged;
	
	@Override
	protected void onCreateCompatible(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ikparken_details);
		
		getIntent();
		
		listItems = (ListView) findViewById(R.id.listView);

		currentItems = createCurrentItems();
		tableAdapter = new TableAdapter(getContext(), currentItems);
		listItems.setAdapter(tableAdapter);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				
				// Button rows carry their action id as a String in tableItem.obj, set by
				// createCurrentItems to ADDTOFAV, REMOVEFROMFAV or BOOK.
				if (v instanceof ButtonItem) {
					
					String buttonID = (String) ((ButtonItem) v).tableItem.obj;
					if (buttonID.equals("ADDTOFAV")) {
						// Keeps the progress dialog so onReceive can close it after the watchlist
						// broadcast.
						dialog = WatchlistOperations.addToWatchlistWithProgressWindow(getActivity(), geoItem);

					} else if (buttonID.equals("REMOVEFROMFAV")) {
						dialog = WatchlistOperations.removeFromWatchlistWithProgressWindow(getActivity(), geoItem);

					} else if (buttonID.equals("BOOK")) {
						// Booking opens a web view built from a throwaway GeoItem that holds only
						// the localized reservation URL and page title.
						GeoItem small = new GeoItem();
						small.addProperty("URL", FRAStrings.getLCIDString("IKPARKEN.RESERVE.URL") );
						small.addProperty("NAME", FRAStrings.getLCIDString("IKSERVICE.BOOKING.TITLE") );
						TabsNavFragment navFragment = WebViewFragment.newInstance(small);
						TabsActivity.getInstance().pushNavFragment(navFragment);
						
					}


				} else if (v instanceof LinkItem)	{
					LinkItem linkItem = (LinkItem)v;
					// The link row's obj is handed to OpenExecuter; for the contact row that is
					// the GeoItem looked up by UID in createCurrentItems.
					OpenExecuter.execute(linkItem.getTableItem().obj,false);
				}
			}
			
		});

		// Recreates all rows instead of patching one, because createCurrentItems checks watchlist
		// membership to choose between the add and remove button.
		onWatchlistChanged = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					currentItems = createCurrentItems();

					tableAdapter = new TableAdapter(getActivity(), currentItems);
					listItems.setAdapter(tableAdapter);


					// Closes the progress window opened by the tapped favourite button; any
					// exception in this block is caught and dropped.
					dialog.dismiss();
				} catch (Exception e) {
				}

			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");

		// Registered on the host activity, so onDestroy must unregister it from that same
		// activity.
		getActivity().registerReceiver(onWatchlistChanged, filter);
		
	}
	
	/**
	 * Builds rows in a fixed order: picture, spacing, headline, description, terminals, opening
	 * hours, prices, contact link, body, booking and favourite buttons, then referenced pictures
	 * and texts. Each optional row is added only when its property is not the empty string.
	 */
	private ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> temp = new ArrayList<TableItem>();


		// PICTURE
		if (!geoItem.getProperty("PICTURE").equals("")) {
			temp.add(TableItemCreator.createPicture(geoItem.getProperty("PICTURE"),""));
		}

		temp.add(TableItemCreator.createSpacing(10));


		// TITLE
		if (!geoItem.getProperty("PAGETITLE").equals("")) {
			temp.add(TableItemCreator.createHeadline(geoItem.getProperty("PAGETITLE"), Color.rgb(130, 175, 50)));
		} else if (!geoItem.getProperty("NAME").equals("")) {
			temp.add(TableItemCreator.createHeadline(geoItem.getProperty("NAME"), Color.rgb(130, 175, 50)));
		} else if (!geoItem.getProperty("NAVTITLE").equals("")) {
			temp.add(TableItemCreator.createHeadline(geoItem.getProperty("NAVTITLE"), Color.rgb(130, 175, 50)));
		}
		

		// DESCRIPTION
		if (!geoItem.getProperty("LONGDESC").equals("")) {
			temp.add(TableItemCreator.createDescription(geoItem.getProperty("LONGDESC"), false));
		} else if (!geoItem.getProperty("SHORTDESC").equals("")) {
			temp.add(TableItemCreator.createDescription(geoItem.getProperty("SHORTDESC"), false));
		}

		
		// TERMINALS
		if (!geoItem.getProperty("TERMINALS").equals("")) {
			// Semicolons become commas and a trailing space is appended; for example, TERMINALS
			// 1;2 is shown as 1,2 after the localized terminal label.
			String s = geoItem.getProperty("TERMINALS")+" ";
				s = s.replace(";", ",");
			temp.add(TableItemCreator.createOnlyTextItem(FRAStrings.getLCIDString("IKSTRING.LOCATION"), FRAStrings.getLCIDString("POIS.TERMINAL")+" "+s));
		}

		// OPENING HOURS
		if (!geoItem.getProperty("OPENINGHOURS").equals("")) {
			temp.add(TableItemCreator.createOnlyTextItem(FRAStrings.getLCIDString("IKSTRINGS.OPENINGTIMES"), splitOpeningTimes(geoItem.getProperty("OPENINGHOURS"))));
		}
		
		// PRICES
		if (!geoItem.getProperty("PRICES").equals("")) {
			temp.add(TableItemCreator.createOnlyTextItem(FRAStrings.getLCIDString("IKSTRING.PRICES"), splitPrices(geoItem.getProperty("PRICES"))));
		}		

		// CONTACT
		if (!geoItem.getProperty("IKCONTACT").equals("")) {
			// IKCONTACT holds a UID, and the row links to the GeoItem that FRAData resolves for
			// it.
			GeoItem contact = FRAData.getInstance().getItemByUID(geoItem.getProperty("IKCONTACT"));
			temp.add(TableItemCreator.createLink(FRAStrings.getLCIDString("IKSTRING.CONTACT"), contact));
		}
		
		
		// BODY
		if (!geoItem.getProperty("BODY").equals("")) {
			temp.add(TableItemCreator.createDescription(geoItem.getProperty("BODY"), true));
		}


		// BOOK
		temp.add(TableItemCreator.createButton(FRAStrings.getLCIDString("IKPARKEN.RESERVE"), "BOOK", -1));
		// Exactly one favourite button is added, chosen by current watchlist membership; its id
		// string drives the click handler.
		if (Watchlist.getInstance().contains(geoItem)) {
			TableItem item2 =TableItemCreator
					.createButton(FRAStrings.getLCIDString("POIDETAILS.BUTTON.REMOVEFROMFAV"),"REMOVEFROMFAV",
							0);

			temp.add(item2);

		} else {
			TableItem item2 =TableItemCreator
					.createButton(FRAStrings.getLCIDString("POIDETAILS.BUTTON.ADDTOFAV"),"ADDTOFAV", 0);

			temp.add(item2);

		}

		IKClassesTools tools = new IKClassesTools(geoItem);

		// The "more" headline block appears only when at least one referenced picture or text row
		// exists.
		if (tools.createRefPictures2().size() > 0||tools.createRefText().size() > 0) {
			temp.add(TableItemCreator.createSpacing(10));
			temp.add(TableItemCreator.createMoreHeadline(FRAStrings.getLCIDString("NEWS.MORE")));
			temp.add(TableItemCreator.createSpacing(10));
		}

		if (tools.createRefPictures2().size() > 0) {
			temp.addAll(tools.createRefPictures2());
		}


		if (tools.createRefText().size() > 0) {
			// A separator precedes the text references.
			temp.add(TableItemCreator.createSeperator());
			temp.addAll(tools.createRefText());
		}

		
		return temp;
	}

	/**
	 * Splits on semicolons and puts each part on its own line, followed by a trailing separator;
	 * for example, A;B gives A, newline, B, newline. A single part such as A, or A; since split
	 * drops trailing empties, is returned without a separator.
	 */
	private String splitPrices(String prices) {
		String[] split = prices.split(";");
		String text = "";
		if (split.length == 1) {
			text = ""+split[0];
		} else {
			for (String s : split) {
				text += s+System.getProperty("line.separator");
			}
		}
		
		return text;
	}

	/**
	 * Each semicolon segment becomes one line. Within a segment both | and & split the parts, and
	 * every part after the first is prefixed by a space. Trace: Mo-Fr|8-20;Sa&9-14 gives Mo-Fr
	 * 8-20, newline, Sa 9-14, newline. The counter i is 0 only before the first part and stays 1
	 * afterwards, so the space rule covers all later parts.
	 */
	private String splitOpeningTimes(String times) {
		
		String[] split = times.split(";");
		String text = "";
		for (String s : split) {
			
			String[] s2 = s.replace("|", "&").split("&");
			
			int i = 0;
			for (String s3 : s2) {
				if (i == 1) {
					s3 = " "+s3;
					i=0;
				}
				i++;
				text += s3;
			}
			text += System.getProperty("line.separator");
		}
		return text;
	}



	@Override
	public void onDestroy() {
		// Unregisters only while an activity is attached, and clears the field so a second call
		// does nothing.
		if (onWatchlistChanged != null && getActivity() != null) {
			getActivity().unregisterReceiver(onWatchlistChanged);
			onWatchlistChanged = null;
		}
		super.onDestroy();
	}

	/**
	 * Stores the GeoItem directly on the instance and sets the nav title from the first non-empty
	 * of NAVTITLE, NAME, PAGETITLE, passing that value to getLCIDString as a key. If all three are
	 * empty, no title is set.
	 */
	public static TabsNavFragment newInstance(GeoItem poi) {
		IKParkenDetailsFragment fragment = new IKParkenDetailsFragment();
		fragment.setArguments(new Bundle());
		fragment.geoItem = poi;
		
		if (!fragment.geoItem.getProperty("NAVTITLE").equals("")) {
			fragment.setTitle(FRAStrings.getLCIDString(fragment.geoItem.getProperty("NAVTITLE")));

		} else if (!fragment.geoItem.getProperty("NAME").equals("")) {
			fragment.setTitle(FRAStrings.getLCIDString(fragment.geoItem.getProperty("NAME")));


		} else if (!fragment.geoItem.getProperty("PAGETITLE").equals("")) {
			fragment.setTitle(FRAStrings.getLCIDString(fragment.geoItem.getProperty("PAGETITLE")));
			
		}
		

		
		return fragment;
	}


}
