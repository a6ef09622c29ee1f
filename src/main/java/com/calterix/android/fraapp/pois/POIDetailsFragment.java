/*
 * Shows the detail page of one point of interest as a table of rows and acts on taps in it.
 * createCurrentItems turns the GeoItem's properties into picture, text, contact, map and watchlist
 * rows. The click listener dials, mails, opens a website, shows the map, opens the description
 * screen or starts a watchlist change. A watchlist-change broadcast rebuilds the rows, so the
 * add/remove button flips, and dismisses the progress dialog that the change opened; the receiver
 * is registered in onCreateCompatible and unregistered in onDestroy.
 */
package com.calterix.android.fraapp.pois;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemTools;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.LinkItem;
import com.calterix.android.fraapp.listitems.OneLineItemButton;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistOperations;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;

import java.util.ArrayList;

public class POIDetailsFragment extends TabsNavFragment {
	
	private ListView listItems;
	private TableAdapter tableAdapter;
	private ArrayList<TableItem> currentItems;
	
	private GeoItem item;
	/**
	 * Progress dialog of the latest add or remove request; the watchlist receiver dismisses it.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreateCompatible(Bundle savedInstanceState) 
	{
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.activity_poidetails);
	      
		  // init list view
		  listItems = (ListView)findViewById(R.id.listView);		
	      currentItems = createCurrentItems();
	      tableAdapter = new TableAdapter(getContext(), currentItems);

	      listItems.setAdapter(tableAdapter);	
	      
	      
	      // on click listener
	      listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	      {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				
				// Looked up in currentItems by position, so it must stay in step with the
				// adapter's list; only the LinkItem branch uses it.
				TableItem item = currentItems.get(position);
				
				if(view instanceof ButtonItem)
				{
					ButtonItem bi = (ButtonItem)view;
					String strObj = (String)bi.tableItem.obj;
					
					
					// These obj strings match the ones createCurrentItems gives its buttons:
					// ADDTOFAV, REMOVEFROMFAV and MAP.
					if(strObj.equals("ADDTOFAV"))
					{
						dialog = WatchlistOperations.addToWatchlistWithProgressWindow(getActivity(),
                                POIDetailsFragment.this.item);
					}
					else if (strObj.equals("REMOVEFROMFAV"))
					{
						dialog = WatchlistOperations.removeFromWatchlistWithProgressWindow(getActivity(),
                                POIDetailsFragment.this.item);
					}
					else if(strObj.equals("MAP"))
					{
						onNavigate();
					}
					
				}
				else if(view instanceof LinkItem)
				{
					String strObj = (String)item.obj;
					
					if(strObj.equals("DESC"))
					{
						onDescription();
					}
				}
				else if (view instanceof OneLineItemButton) 
				{
					OneLineItemButton oldBtn = (OneLineItemButton)view;
					String linkKind = oldBtn.getTableItem().getString(TableItemProperty.LinkKind);

					
					// LinkKind values match the last argument that createCurrentItems passes to
					// createOneLineItemButton.
					if(linkKind.equals("PHONE"))
					{
						String number = oldBtn.getTableItem().getString(TableItemProperty.rightItem);

						String strTmp = FRAStrings.getLCIDString("POIDETAILS.PHONE")+": ";
						// Removes the localized POIDETAILS.PHONE label plus ": " if the row text
						// contains it, then opens the dialer with the number filled in;
						// ACTION_DIAL does not place the call itself.
						String phoneNumber = number.replace(strTmp, "");

						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:"+phoneNumber));
						startActivity(intent);
					}
					else if(linkKind.equals("EMAIL"))
					{
						String number = oldBtn.getTableItem().getString(TableItemProperty.rightItem);;
						String strTmp = FRAStrings.getLCIDString("IKSTRING.EMAIL")+": ";						
						// Same label stripping for IKSTRING.EMAIL. The address goes into
						// EXTRA_EMAIL as a one-element array with an empty subject and body, and a
						// chooser lets the user pick the mail app.
						String emailTo = number.replace(strTmp, "");

						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

						view.getContext().startActivity(Intent.createChooser(emailIntent, ""));
					}
					else if (linkKind.equals("WEBSITE"))
					{
						String number = oldBtn.getTableItem().getString(TableItemProperty.rightItem);							

						Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
						// The row text is parsed as the URI as it stands, with no label stripping.
						websiteIntent.setData(Uri.parse(number));

						view.getContext().startActivity(Intent.createChooser(websiteIntent, ""));
					}

				}
				
			}
	      });
	      
	      
	     
			
		// Watchlist-Event registrieren
		onWatchlistChanged = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context _context, Intent _intennt)
			{
				// Rebuilding and dismissing sit in separate try blocks, so a failure in one still
				// lets the other run. If no add or remove was started here, dialog is null and the
				// resulting NullPointerException is only logged.
				try
				{	
					currentItems = createCurrentItems();		
					tableAdapter.setItems(currentItems);
			        tableAdapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					Log.d(getClass().toString(), "Caught error:"+ e.getMessage());
				}
				
				try
				{	
					dialog.dismiss();
				}
				catch (Exception e)
				{
					Log.d(getClass().toString(), "Caught error:"+ e.getMessage());
				}
			
			}
		};

		IntentFilter watchListfilter = new IntentFilter();
		watchListfilter.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
		// Any broadcast with this action refreshes the page, whichever screen changed the
		// watchlist.
		getContext().registerReceiver(onWatchlistChanged, watchListfilter);
		
	}
	
	
	@Override
	public void onDestroy()
	{
		// The null check and reset keep the receiver from being unregistered twice.
		if(onWatchlistChanged != null)
		{
			getContext().unregisterReceiver(onWatchlistChanged);
			onWatchlistChanged = null;
		}
		super.onDestroy();
	}
	
	protected void onDescription() {

		Intent descriptionActivityIntent = new Intent(getContext(),POIDescriptionActivity.class);
		// GEOITEM is the key POIDescriptionActivity reads.
		descriptionActivityIntent.putExtra("GEOITEM", item);
        startActivity(descriptionActivityIntent);
		
	}

	/**
	 * Shows the item on the map.
	 */
	protected void onNavigate()
	{
		// Throws ClassCastException if item is not a GeoPosItem; the MAP button that leads here is
		// offered only when COORDVALID is TRUE.
		GeoPosItem gpi = (GeoPosItem)item;
		NamedGeoPoint ngp = new NamedGeoPoint(gpi);
		ngp.displayName = item.getProperty("NAME");
				
		MapTools.showMap(ngp);
		
	}


	/**
	 * Set in onCreateCompatible and cleared in onDestroy after unregistering.
	 */
	private BroadcastReceiver onWatchlistChanged;
    
    /**
     * Row order is hero picture, spacing, name headline, teaser, description, introduction,
     * location, opening hours, e-mail, website, phone, map button and watchlist button, with
     * separators between groups. Optional text groups appear only when their property is
     * non-empty. Rows added before an exception stay in the returned list, because the catch only
     * logs.
     */
    private ArrayList<TableItem> createCurrentItems()
    {
    	// Sicherheitsabfrage, falls kein Item gesetzt werden konnte
    	if(item == null)
		{
			finish();
		}
    	
		ArrayList<TableItem> itemCollection = new ArrayList<TableItem>();
		
		try
		{	
			String heroImage = item.getProperty("HEROIMAGE");
			String name = item.getProperty("NAME");
			String intro = item.getProperty("INTRODUCTION");
			String email = item.getProperty("EMAIL");
			String website = item.getProperty("WEBSITE");
			String phone = item.getProperty("PHONE");
			String description = item.getProperty("DESCRIPTION");
			String teaser = item.getProperty("TEASER");
			
			
			if(heroImage.length() != 0)
			{
				String defaultImageUrl = "logo_default_departure.png";
				// The default image name is passed as a fallback for the hero picture.
				TableItem tableItem = TableItemCreator.createPicture(heroImage,defaultImageUrl);
				itemCollection.add(tableItem);
			}
			
			TableItem spacingHalf = TableItemCreator.createSpacing(10);						
			itemCollection.add(spacingHalf);

			
			// Name
			if(name.length() != 0)
			{
				TableItem nameItem = TableItemCreator.createHeadline(name,0);
				itemCollection.add(nameItem);
			
				TableItem spacing = TableItemCreator.createSpacing(5);						
				itemCollection.add(spacing);
			
			}
			
			// Teaser
			if(teaser.length() != 0)
			{
				TableItem teaserItem = TableItemCreator.createDescription(teaser,false);						
				itemCollection.add(teaserItem);
			}
			
			// Description
			if(description.length() != 0)
			{
				TableItem descItem = TableItemCreator.createDescription(description,false);						
				itemCollection.add(descItem);
			}
			
			// Introduction
			if(intro.length() != 0)
			{
				TableItem introItem = TableItemCreator.createDescription(intro,false);						
				itemCollection.add(introItem);
				
				
				TableItem nextSpacing = TableItemCreator.createSpacing(10);						
				itemCollection.add(nextSpacing);

			}
			TableItem seperator = TableItemCreator.createSeperator();						
			itemCollection.add(seperator);
			
			TableItem locationItem = TableItemCreator.createPOIKeyValueItem(FRAStrings.getLCIDString("POIDETAILS.LOCATION"), GeoItemTools.getLocationText(item));			
			itemCollection.add(locationItem);
			
			seperator = TableItemCreator.createSeperator();						
			itemCollection.add(seperator);
			
			for (String key : item.getProperties()) 
			{
				
				
			}
			
			// Only a non-empty OPENINGHOURSDISPLAY adds the opening-hours row, reformatted by
			// formatOpeningHours.
			if(item.getProperty("OPENINGHOURSDISPLAY").equals("") == false)
			{
				// Opening Hours
				TableItem openItem = TableItemCreator.createPOIKeyValueItem(FRAStrings.getLCIDString("POIDETAILS.OPENED"), formatOpeningHours(item.getProperty("OPENINGHOURSDISPLAY")));			
				itemCollection.add(openItem);
				
				seperator = TableItemCreator.createSeperator();						
				itemCollection.add(seperator);

			}
			
			
			
			if(email.length() != 0)
			{
				String[] mailItems = email.split(";");
				if(email.length() != 0)
				{
					int loopIndex = 0;
					for (String mailItem : mailItems)
					{
						if(loopIndex==0)
						{
							TableItem mailButton = TableItemCreator.createOneLineItemButton(FRAStrings.getLCIDString("IKSTRING.EMAIL"), mailItem.trim(), "EMAIL");						
							itemCollection.add(mailButton);		
							
						}
						else
						{
							TableItem mailButton = TableItemCreator.createOneLineItemButton(mailItem.trim(), "EMAIL");						
							itemCollection.add(mailButton);		
						}
		
						loopIndex++;
						
						TableItem sep = TableItemCreator.createSeperator();						
						itemCollection.add(sep);
					}
				}
			}
			
			if(website.length() != 0)
			{
				TableItem websiteButton = TableItemCreator.createOneLineItemButton(FRAStrings.getLCIDString("POIDETAILS.WEBSITE"), website, "WEBSITE");  						
				itemCollection.add(websiteButton);		
				
				TableItem sep = TableItemCreator.createSeperator();						
				itemCollection.add(sep);
			}
			
			if(phone.length() != 0)
			{
				// Phone numbers are split on commas, not semicolons, with the same
				// labelled-first-row pattern; an extra separator follows the whole group.
				String[] phoneItems = phone.split(",");
				if(phone.length() != 0)
				{
					int loopIndex = 0;
					for (String phoneItem : phoneItems)
					{
						if(loopIndex==0)
						{
							TableItem phoneButton = TableItemCreator.createOneLineItemButton(FRAStrings.getLCIDString("IKSTRING.PHONE"), phoneItem.trim(), "PHONE");						
							itemCollection.add(phoneButton);		
							
						}
						else
						{
							TableItem phoneButton = TableItemCreator.createOneLineItemButton(phoneItem.trim(), "PHONE");						
							itemCollection.add(phoneButton);		
						}
		
						loopIndex++;
						
						TableItem sep = TableItemCreator.createSeperator();						
						itemCollection.add(sep);
					}
				}
				
				seperator = TableItemCreator.createSeperator();						
				itemCollection.add(seperator);

			}
			
						
			// Needs COORDVALID to be exactly TRUE, and the button is hidden while TabsActivity
			// reports the map as active.
			if(item.getProperty("COORDVALID").equals("TRUE") && checkMap() == false)
			{
				TableItem mapButton = TableItemCreator.createButton(FRAStrings.getLCIDString("POIDETAILS.BUTTON.MAP"),	"MAP", -1);						
				itemCollection.add(mapButton);
			}
			
			// Watchlist membership decides whether the button adds or removes; the receiver's
			// rebuild flips it after a change.
			if(Watchlist.getInstance().contains(item))
			{
				TableItem watchListButton = TableItemCreator.createButton(FRAStrings.getLCIDString("POIDETAILS.BUTTON.REMOVEFROMFAV"),	"REMOVEFROMFAV", -1);						
				itemCollection.add(watchListButton);	
			}
			else
			{
				TableItem watchListButton = TableItemCreator.createButton(FRAStrings.getLCIDString("POIDETAILS.BUTTON.ADDTOFAV"),"ADDTOFAV", -1);						
				itemCollection.add(watchListButton);	
					
			}
			
			seperator = TableItemCreator.createSeperator();						
			itemCollection.add(seperator);
			
			
		}
		catch(Exception e)
		{
			Log.d(getClass().toString(), "Caught error:"+ e.getMessage());
		}
		
		return itemCollection;
	}
				
	private boolean checkMap()
	{
		if(TabsActivity.getInstance().isMapActive())
			return true;
		else
			return false;
	}
    
	/**
	 * Plain substring replacement turns TU, WE and TH into DI, MI and DO, then each semicolon
	 * becomes a line break: "TU 9-17;WE 9-12" becomes "DI 9-17" and "MI 9-12" on two lines. Every
	 * occurrence is replaced, even inside longer words.
	 */
	private String formatOpeningHours(String _val)
	{
		String replacedVal = _val.replace("TU", "DI").replace("WE", "MI").replace("TH", "DO");
		replacedVal = replacedVal.replace(";", System.getProperty("line.separator"));
		return replacedVal;
	}

	/**
	 * The title is the item's SHORTTITLE, and the item is kept in a field while the arguments
	 * bundle stays empty. _item must not be null, since getProperty is called on it.
	 */
	public static TabsNavFragment newInstance(GeoItem _item)
	{

		POIDetailsFragment m = new POIDetailsFragment();

		// Supply  arguments.
		Bundle args = new Bundle();
		m.setArguments(args);
		m.item = _item;
		String shorttitle = _item.getProperty("SHORTTITLE");
		m.setTitle(shorttitle);
		
		return m;
	}

	

}
