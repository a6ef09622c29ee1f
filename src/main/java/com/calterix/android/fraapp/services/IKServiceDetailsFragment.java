/*
 * Shows the details of one service item as a table-view list built from its properties. It offers
 * buttons to book, and to add the item to or remove it from the watchlist, plus links and phone or
 * e-mail actions. newInstance sets the title and the item before the fragment is shown.
 * onCreateCompatible builds the rows, wires the clicks and registers a watchlist broadcast
 * receiver. Each watchlist change rebuilds every row, so the add/remove button flips, and
 * onDestroy unregisters the receiver.
 */
package com.calterix.android.fraapp.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.IKClassesTools;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.home.WebViewFragment;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.LinkItem;
import com.calterix.android.fraapp.listitems.OneLineItemButton;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistOperations;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class IKServiceDetailsFragment extends TabsNavFragment 
{
	/**
	 * Set by newInstance; createCurrentItems reads it on every rebuild of the list.
	 */
	public GeoItem item;
	private ListView listItems;
	private ArrayList<TableItem> currentItems;
	private TableAdapter tableAdapter;
	private ProgressDialog dialog;
	private BroadcastReceiver onWatchlistChanged;
	private Activity activity;
TitleBarView viewTop;
	
	@Override
	protected void onCreateCompatible(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ikservice_details);
		activity = this.getActivity();
		// attributes
		listItems = (ListView)this.findViewById(R.id.listView);
		// sets an adapter for layout things of the item list view
		currentItems = createCurrentItems();	
		tableAdapter = new TableAdapter(getContext(), currentItems);
		listItems.setAdapter(tableAdapter);
		
		listItems.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				if (view instanceof ButtonItem)
				{
					ButtonItem ib = (ButtonItem)view;
					
					// The button's obj is compared with the id strings that createCurrentItems
					// passes to createButton.
					String buttonID = (String)ib.tableItem.obj;
					
					if (buttonID.equals("ADDTOFAV"))
					{
						// The dialog is kept so the watchlist receiver can dismiss it once the
						// list has been rebuilt.
						dialog = WatchlistOperations.addToWatchlistWithProgressWindow(activity, item);
					}
					else if (buttonID.equals("REMOVEFROMFAV"))
					{
						dialog = WatchlistOperations.removeFromWatchlistWithProgressWindow(activity, item);
					}
					else if (buttonID.equals("BOOK")) 
					{
						// Booking opens in the in-app web view, using a temporary item whose URL
						// is the BOOKING property and whose name is the localized booking title.
						GeoItem item1 = new GeoItem();
						item1.addProperty("URL", item.getProperty("BOOKING"));
						item1.addProperty("NAME", FRAStrings.getLCIDString("IKSERVICE.BOOKING.TITLE"));
						
						TabsNavFragment webview = WebViewFragment.newInstance(item1);
						TabsActivity.getInstance().pushNavFragment(webview);
					}
				}
				else if (view instanceof LinkItem)
				{
					OpenExecuter.execute(((LinkItem)view).getTableItem().obj, false);
				}
				else if (view instanceof OneLineItemButton)
				{
					OneLineItemButton listOneItemButton = (OneLineItemButton)view; 
					String actionString = listOneItemButton.getTableItem().getString(TableItemProperty.LinkKind);
					
					// The row text holds a localized label and ": " before the value; with a label
					// "Phone", the text "Phone: 123" becomes "123" before use.
					if (actionString.equals("PHONE"))
					{
						String numberAsString = listOneItemButton.getTableItem().getString(TableItemProperty.rightItem);
						
						// remove the "phone:" prefix and the "white space" from the number
						numberAsString = numberAsString.replace( 
								FRAStrings.getLCIDString("POIDETAILS.PHONE") + ": ", "");
						
						// open the dialer with the number
						Intent intent = new Intent(Intent.ACTION_DIAL);
						// ACTION_DIAL only opens the dialer with the number filled in; it does not
						// place the call.
						intent.setData(Uri.parse("tel:"+numberAsString));
						startActivity(intent);
					}
					else if (actionString.equals("EMAIL"))
					{
						String emailAddressAsString = listOneItemButton.getTableItem().getString(TableItemProperty.rightItem);
						
						// remove the "email:" prefix and the "white space" from the address
						emailAddressAsString = emailAddressAsString.replace( 
								FRAStrings.getLCIDString("IKSTRING.EMAIL") + ": ", "");
						
						// The mail is sent as plain text with an empty subject and body, through a
						// chooser with an empty title.
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						
						emailIntent.setType("text/plain");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {emailAddressAsString}  );
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
						view.getContext().startActivity(Intent.createChooser(emailIntent, ""));
						
					}
					
				}
			}
		});
		
		// Rebuilds the whole list with a new adapter, so the watchlist button matches the current
		// state. If no dialog was started here, dialog is null, and the failing dismiss is
		// swallowed.
		onWatchlistChanged = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context arg0, Intent arg1) 
			{
				currentItems = createCurrentItems();
				tableAdapter = new TableAdapter(activity, currentItems);
				listItems.setAdapter(tableAdapter);
				try
				{
					dialog.dismiss();
				}
				catch(Exception e)
				{
					
				}
			}
		};
		try
		{
			 
			IntentFilter filter = new IntentFilter();
			// This action string must match the one broadcast when the watchlist changes, or the
			// list is never refreshed.
			filter.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
			getContext().registerReceiver(onWatchlistChanged, filter);
		}
		catch(Exception e)
		{

		}
		
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			// Pairs with the registration in onCreateCompatible; a failure, for example when
			// registration never happened, is ignored.
			getContext().unregisterReceiver(onWatchlistChanged);
		}
		catch(Exception e)
		{

		}
		super.onDestroy();
	}
	
	/**
	 * Rows are added in a fixed order: picture, headline, description, opening hours, contact,
	 * booking, body, watchlist button, then related pictures and texts. A row appears only when
	 * its property is non-empty. If item is null, the fragment is finished, and the first property
	 * access falls into the catch, so an empty list is returned.
	 */
	private ArrayList<TableItem> createCurrentItems()
	{
		if (item == null) {finish(); }
		ArrayList<TableItem> itemList = new ArrayList<TableItem>();
		
		int headlineColor = Color.rgb(0x82, 0xAF, 0x32);
		
		try {

			if (!item.getProperty("PICTURE").equals("")) {
				itemList.add(TableItemCreator.createPicture(item.getProperty("PICTURE"), ""));
				itemList.add(TableItemCreator.createSpacing(10));
			}

			// Headline fallback order is PAGETITLE, NAME, NAVTITLE, the reverse of the order
			// newInstance uses for the title.
			if (!item.getProperty("PAGETITLE").equals("")) {
				itemList.add(TableItemCreator.createHeadlineNoSpacing(item.getProperty("PAGETITLE"), headlineColor));
			} else if (!item.getProperty("NAME").equals("")) {
				itemList.add(TableItemCreator.createHeadlineNoSpacing(item.getProperty("NAME"), headlineColor));
			} else if (!item.getProperty("NAVTITLE").equals("")) {
				itemList.add(TableItemCreator.createHeadlineNoSpacing(item.getProperty("NAVTITLE"), headlineColor));
			}

			// The long description wins over the short one; only one of them is shown.
			if (!item.getProperty("LONGDESC").equals("")) {
				itemList.add(TableItemCreator.createDescription(item.getProperty("LONGDESC"), false));
			} else if (!item.getProperty("SHORTDESC").equals("")) {
				itemList.add(TableItemCreator.createDescription(item.getProperty("SHORTDESC"), false));
			}

			if (!item.getProperty("OPENINGHOURS").equals("")) {
				// Texts under 20 characters, such as "Mo-Fr 8-18" with 10, use the default
				// alignment; longer ones are laid out "LEFT".
				if (item.getProperty("OPENINGHOURS").length() < 20) {
					itemList.add(TableItemCreator.createOnlyTextItem(FRAStrings.getLCIDString("IKSTRINGS.OPENINGTIMES"),
							splitOpeningTimes(item.getProperty("OPENINGHOURS"))));
				} else {
					itemList.add(TableItemCreator.createOnlyTextItem(FRAStrings.getLCIDString("IKSTRINGS.OPENINGTIMES"),
							splitOpeningTimes(item.getProperty("OPENINGHOURS")), "LEFT"));
				}
			}

			// The link label is the contact string followed by four spaces and the contact's
			// PHONE, and the link target is the contact item looked up by UID.
			if (!item.getProperty("IKCONTACT").equals("")) {
				GeoItem temp = FRAData.getInstance().getItemByUID(item.getProperty("IKCONTACT"));
				itemList.add(TableItemCreator.createLink(
						FRAStrings.getLCIDString("IKSTRING.CONTACT") + getContactPhone(item.getProperty("IKCONTACT")),
						temp));
			}

			if (!item.getProperty("BOOKING").equals("")) {
				itemList.add(TableItemCreator.createButton(FRAStrings.getLCIDString("IKSERVICE.BOOKING"), "BOOK", -1));
			}

			if (!item.getProperty("BODY").equals("")) {
				itemList.add(TableItemCreator.createDescription(item.getProperty("BODY"), true));
			}

			// Exactly one of the two watchlist buttons is added, so the receiver's rebuild swaps
			// it after each change.
			if (Watchlist.getInstance().contains(item)) {
				itemList.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.REMOVEFROMFAV"),
						"REMOVEFROMFAV", 0));
			} else {
				itemList.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.ADDTOFAV"),
						"ADDTOFAV", 0));
			}

			IKClassesTools helper = new IKClassesTools(item);

			// The "more" headline and its spacing appear only when there are related pictures or
			// related texts.
			if (helper.createRefPictures2().size() > 0 || helper.createRefText().size() > 0) {
				itemList.add(TableItemCreator.createSpacing(10));
				itemList.add(TableItemCreator.createMoreHeadline(FRAStrings.getLCIDString("NEWS.MORE")));
				itemList.add(TableItemCreator.createSpacing(10));
			}

			if (helper.createRefPictures2().size() > 0) {
				itemList.addAll(helper.createRefPictures2());
			}

			if (helper.createRefText().size() > 0) {
				// A separator is placed between the related pictures and the related texts.
				itemList.add(TableItemCreator.createSeperator());
				itemList.addAll(helper.createRefText());
			}
		}catch (Exception e){
			
		}
		// Any exception inside the try ends row building early, and the rows added before it are
		// still returned.
		return itemList;
	}
		
	/**
	 * gets the contact phonenumber for this ikservice
	 * @param uid UID of the PointOfInterestObject
	 * @return phonenumber of the company
	 */
	private String getContactPhone(String uid)
	{
		GeoItem temp = FRAData.getInstance().getItemByUID(uid);
		// The four spaces separate the number from the contact label it is appended to.
		return "    " + temp.getProperty("PHONE"); 
	}
	
	/**
	 * Splits on ";" into lines and on "|" or "&" into parts, joins the parts of a line with one
	 * blank, and ends each line with a newline. For example, "Mo-Fr|8-18;Sa&9-14" gives "Mo-Fr
	 * 8-18\nSa 9-14\n".
	 */
	private String splitOpeningTimes(String openingHours)
	{
		String[] part1 = openingHours.split(";");
		String tempStrings1 = "";
		for (String temp : part1) 
		{
			String removeline = temp.replace("|", "&");
			String[] parts = removeline.split("&");
			boolean newline = false;
			// every part after the first one of a line is prefixed with a blank
			for (String temp2 : parts) 
			{
				if(newline == true)
				{
					temp2 = " " + temp2;
					newline = false;
				}
				// The flag is reset at 595 and set again here, so it stays true after the first
				// part, and only the first part of a line gets no blank.
				newline = true;
				tempStrings1 += temp2;
			}
			tempStrings1 += "\n";

		}
		return tempStrings1;
	}
	
	/**
	 * The title comes from the first non-empty of NAVTITLE, NAME and PAGETITLE, each used as a
	 * localization key. The item goes into the public field, not into the empty arguments bundle.
	 */
	public static TabsNavFragment newInstance(GeoItem item) 
	{
		IKServiceDetailsFragment fragment = new IKServiceDetailsFragment();
	    Bundle args = new Bundle();
	    fragment.setArguments(args);

		if (!item.getProperty("NAVTITLE").equals("")) {
		    fragment.setTitle(FRAStrings.getLCIDString(item.getProperty("NAVTITLE")));
		} else if (!item.getProperty("NAME").equals("")) {
			fragment.setTitle(FRAStrings.getLCIDString(item.getProperty("NAME")));
		} else if (!item.getProperty("PAGETITLE").equals("")) {
			    fragment.setTitle(FRAStrings.getLCIDString(item.getProperty("PAGETITLE")));
		}
		fragment.item = item;
	    return fragment;
	}
}
