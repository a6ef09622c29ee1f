package com.calterix.android.fraapp.drawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.RelativeLayout;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.FRAVersion;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Builds the side drawer list from the menu items and the teaser modules, and adds it to the
 * layout's left_drawer container.
 */
public class DrawerController {

	private final Activity activity;
	private HeaderListView listDrawer;

	private TableAdapter adapter;
	private ArrayList<TableItem> currentItems;

	public DrawerController(Activity activity) {
		super();
		this.activity = activity;
	}

	protected TableItem createTop(String headline) {
		TableItem item = new TableItem(TableItemKind.DrawerTop, null);
		item.add(TableItemProperty.DrawerTopHeadline, headline);
		return item;

	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> currentItems = new ArrayList<TableItem>();

		currentItems.add(createTop(FRAStrings.getLCIDString("MENU.TITLE")));

		FRAData data = FRAData.getInstance();

		ArrayList<GeoItem> items = new ArrayList<GeoItem>();

		// add the menu items except for the "UPDATE" entry
		for (GeoItem item : data.menuItems) {

			// The ID comparison is case-sensitive, so only an exact "UPDATE" is left out.
			if (!item.getProperty("ID").equals("UPDATE")) {

				items.add(item);

			}
		}

		// add teaser items
		items.addAll(getTeaserModules());

		// add in-place replacing the priority in a proper format so that the
		// items can be sorted alphabetically
		for (GeoItem item : items) {

			updatePriority(item);

		}

		// sort items
		GeoItemComparator comparator = new GeoItemComparator();
		comparator.key = "PRIORITY";
		comparator.multi = 1;

		// This sort depends on every PRIORITY having been padded above, since the comparator is
		// given the string key.
		Collections.sort(items, comparator);

		// needed to create sections after each other only once
		String lastCategory = "";

		// Items with PRIORITY "00000" never appear. The first item of each new category produces
		// the section header and separator, followed by its own entry.
		for (GeoItem item : items) {

			String category = item.getProperty("CATEGORY");
			String id = item.getProperty("ID");

			// check whether a new section begins
			if (category != null && category.length() != 0
					&& !category.equals(lastCategory)
					&& !item.getProperty("PRIORITY").equals("00000")) {

				// add it to the list
				currentItems.add(TableItemCreator.createDrawerSection(category));

				// add a seperator after the section
				currentItems.add(TableItemCreator.createDrawerSeperator());

				lastCategory = category;

			}

			{
				// These IDs are matched case-insensitively and are never listed as drawer entries.
				if (!item.getProperty("PRIORITY").equals("00000") &&

				!id.equalsIgnoreCase("SOCIAL") &&

				!id.equalsIgnoreCase("HOTLINES") &&

				!id.equalsIgnoreCase("HOTLINESHOTLINES") &&

				!id.equalsIgnoreCase("RATE-APP") &&

				!id.equalsIgnoreCase("TAX-REFUND")) {

					// add the item to the list
					currentItems.add(TableItemCreator.createDrawerItem(
							item.getProperty("NAME"), item));

					// add a seperator
					currentItems.add(TableItemCreator.createDrawerSeperator());

				}

			}

		}

		// The debug entries are added after sorting, so they always come last.
		if (FRAVersion.displayDebugMenu()) {

			currentItems
					.add(TableItemCreator.createDrawerItem("Debug-Info",
							OpenExecuter.CommandID_Debug));

			currentItems.add(TableItemCreator.createDrawerSeperator());

		}

		if (FRAVersion.displayDebugPositionMenu()) {

			currentItems.add(TableItemCreator.createDrawerItem(
					"Debug-Position",
					OpenExecuter.CommandID_DebugPosition));

		}
		
		return currentItems;

	}

	/**
	 * Rewrites PRIORITY as a five-digit zero-padded string so that the text sort matches numeric
	 * order, e.g. "7" becomes "00007" and sorts before "00012"; a missing or empty value becomes
	 * "09999", and a non-numeric value throws NumberFormatException.
	 */
	private void updatePriority(GeoItem item) {

		String oldProperty = item.getProperty("PRIORITY");

		int newPriority;

		if (oldProperty != null && oldProperty.length() != 0) {

			newPriority = Integer.parseInt(oldProperty);

		} else {

			newPriority = 9999;

		}

		item.addProperty("PRIORITY", String.format("%05d", newPriority));

	}

	private Collection<? extends GeoItem> getTeaserModules() {

		ArrayList<GeoItem> teaserItems = new ArrayList<GeoItem>();

		FRAData data = FRAData.getInstance();

		for (GeoItem i : data.teaserModules) {

			String screen = i.getProperty("SCREENS");

			if (screen != null
					&& (screen.contains("MENUE") || screen.contains("ALL"))) {

				teaserItems.add(i);

			}

		}

		return teaserItems;

	}

	protected TableItem createItem(String headline, DrawerItemKind kind,
			int countOfMessages, boolean active) {
		TableItem item = new TableItem(TableItemKind.DrawerItem, kind);
		item.add(TableItemProperty.DrawerItem_Headline, headline);
		item.add(TableItemProperty.DrawerItem_Active, active);
		item.add(TableItemProperty.DrawerItem_Badge, countOfMessages);
		return item;

	}

	/**
	 * Resolves the headline from a string resource. The icon id is not used.
	 */
	protected TableItem createItem(int resourceStringId,
			int resourceIconIdActive, DrawerItemKind kind,
			int countOfMessages, boolean active) {

		String headline = activity.getString(resourceStringId);
		return createItem(headline, kind, countOfMessages, active);

	}

	/**
	 * Must run after the activity's layout is set, because it looks up left_drawer.
	 */
	public void init() {

		listDrawer = new HeaderListView(activity);

		/**
		 * Respond to Events that the drawer content has been changed.
		 */
		IntentFilter filter = new IntentFilter(BroadcastEvents.ACTION_UPDATE_FRA_DATA);
		// The receiver refills the list object the adapter was given below and notifies the adapter.
		activity.registerReceiver(new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {

				currentItems.clear();
				currentItems.addAll(createCurrentItems());
				adapter.notifyDataSetChanged();

			}

		}, filter);

		// add the items to the drawer list

		this.currentItems = createCurrentItems();

		adapter = new TableAdapter(activity, this.currentItems);

		listDrawer.setAdapter(adapter);

		// The cast requires left_drawer to be a RelativeLayout.
		RelativeLayout layoutDrawer = (RelativeLayout) activity
				.findViewById(R.id.left_drawer);
		layoutDrawer.addView(listDrawer);

	}

}
