/*
 * Builds and shows the guide tab as one list: a most-read block from the airport guide items, plus
 * teaser modules whose SCREENS include GUIDE or ALL, all read from the shared FRAData instance.
 * createCurrentItems joins both blocks and sorts them by the Sort property. onCreateCompatible
 * hands that list to a TableAdapter, and a click listener picks an action from the class of the
 * clicked row view. The same ArrayList backs both the adapter and the click handler, so list
 * positions map straight onto it. scrollToTop posts its work to the UI thread, so it can be called
 * from other threads once the view exists.
 */
package com.calterix.android.fraapp.guide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.darksite.DarksiteActivity;
import com.calterix.android.fraapp.darksite.DarksiteEvent;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.listitems.AccButtonItem;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.DarksiteItem;
import com.calterix.android.fraapp.listitems.FLightOldItem;
import com.calterix.android.fraapp.listitems.HomeListItem;
import com.calterix.android.fraapp.listitems.MemberCardItem;
import com.calterix.android.fraapp.listitems.MostReadLineItem;
import com.calterix.android.fraapp.listitems.SearchFieldItem;
import com.calterix.android.fraapp.listitems.WatchlistEditItem;
import com.calterix.android.fraapp.myfra.MyFraSettingsFragment;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemComparator;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tableview.TableItemTools;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.teasers.TeaserTools;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class GuideFragment extends TabsNavFragment {
	private ListView listItems;
	private TableAdapter tableAdapter;
	/**
	 * The same list object given to the adapter, so a clicked position indexes the row's TableItem
	 * directly.
	 */
	private ArrayList<TableItem> currentItems;
    /**
     * Points at the most recently created fragment; it is set in onCreateCompatible.
     */
    private static GuideFragment instance =null;
	

	/**
	 * Picks the guide items whose PRIORITY is not "0" (every guide item must carry PRIORITY, or
	 * equals throws) and tags each with the localized most-read module label. It sorts them with
	 * GeoItemComparator on PRIORITY and appends them as rows of three. Any remainder becomes
	 * single rows.
	 */
	private void applyMostReaded(ArrayList<TableItem> items) {
        FRAData data = FRAData.getInstance();

        //sort items by priority
        ArrayList<GeoItem> prioList = new ArrayList<GeoItem>();
        for (GeoItem item : data.airportGuideItems) {
            String prio = item.getProperty("PRIORITY");
            if(!prio.equals("0"))
            {
                prioList.add(item);
                // This tag changes the shared GeoItem in FRAData, not a copy, and stays on it
                // after this screen.
                item.addProperty("MODULE",FRAStrings.getLCIDString("GUIDE.MOSTREADED"));
            }
        }


        GeoItemComparator comparator = new GeoItemComparator();
        comparator.key = "PRIORITY";
        comparator.multi = 1;

        Collections.sort(prioList, comparator);

        int counter = 0;
        // Example: 8 items give 2 three-item rows from indices 0–5 and an overhead of 2, so
        // indices 6 and 7 each get a single row; 7 items leave index 6 alone.
        int numberOfLines = prioList.size() / 3;
        int overhead = prioList.size() % 3;
        // With fewer than three items numberOfLines is already 0, so this guard only restates that
        // case.
        if(prioList.size() >= 3)
        {
            for (int line = 0; line < numberOfLines; line++) {
                GeoItem item1 = prioList.get(counter++);
                GeoItem item2 = prioList.get(counter++);
                GeoItem item3 = prioList.get(counter++);
                TableItem tableItem = TableItemCreator.createMostReadLine(item1, item2, item3);
                items.add(tableItem);
            }
        }

        if(overhead != 0)
        {
            if(overhead == 1)
            {
                // With one left over it is the last element, the first one the three-item loop did
                // not use.
                GeoItem item1 = prioList.get(prioList.size() - 1);
                TableItem tableItem = TableItemCreator.createMostReadSingleLine(item1);
                items.add(tableItem);
            }
            if(overhead == 2)
            {
                GeoItem item1 = prioList.get(prioList.size() - 2);
                GeoItem item2 = prioList.get(prioList.size() - 1);
                TableItem tableItem1 = TableItemCreator.createMostReadSingleLine(item1);
                items.add(tableItem1);
                TableItem tableItem2 = TableItemCreator.createMostReadSingleLine(item2);
                items.add(tableItem2);
            }
        }

    }

	/**
	 * Returns an empty list when there are fewer than two guide items in total; that count is
	 * taken before any priority filtering.
	 */
	private Collection<? extends TableItem> createMostReaded() {
		ArrayList<TableItem> arrayList = new ArrayList<TableItem>();
		FRAData data = FRAData.getInstance();
		if (data.airportGuideItems.size() < 2) {
			return arrayList;
		}
		applyMostReaded(arrayList);
		// createTeaserModules makes the same applyPriority call with each module's own PRIORITY
		// and NAME, so the later Sort-based sort can place this block among the teaser modules.
		TableItemTools.applyPriority(arrayList, "1", "A");
		return arrayList;
	}

	/**
	 * Builds one header row plus layout rows for each teaser module shown on the given screen. How
	 * the rows are laid out depends on MODULETYPE, and the number of elements is ELEMENTS, capped
	 * at the module's available sub-items. Unknown module types produce only the header row.
	 */
	private Collection<? extends TableItem> createTeaserModules(String screen) 
	{
		/****************************************
		 * moduletype: 1 = Grid 2 = Quadratisch 3 = Quader 4 = Liste
		 *
		 *****************************************/

		ArrayList<TableItem> items = new ArrayList<TableItem>();
		FRAData data = FRAData.getInstance();
		for (GeoItem module : data.teaserModules) {
			// MODULE is set before the screen filter, so skipped modules are tagged too.
			module.addProperty("MODULE", module.getProperty("NAME"));
			String screens = module.getProperty("SCREENS"); 
			if(screens == null)
			{
				continue;
			}
			// This is a substring test: "GUIDE" matches a SCREENS value such as "HOME,GUIDE", and
			// so does any longer name that contains it.
			if(!screens.contains(screen) && !screens.contains("ALL"))
			{
				continue;
			}
			ArrayList<TableItem> modulItems = new ArrayList<TableItem>();
			modulItems.add(TableItemCreator.createHomeSection(module.getProperty("NAME"), module));
			String moduleType = module.getProperty("MODULETYPE");
			// ELEMENTS must be present and numeric, or parseInt throws and the whole list fails to
			// build.
			int cntEle = Integer.parseInt(module.getProperty("ELEMENTS"));
			String prio = module.getProperty("PRIORITY");
			module.getProperty("ORDER");

			ArrayList<GeoItem> subItems = TeaserTools.getGeoItemsOfModul(module);
			int maxSub = subItems.size();
			// Caps the count at the sub-items that exist: ELEMENTS 6 with 4 sub-items gives 4, so
			// later get calls stay in range.
			cntEle = cntEle <= maxSub ? cntEle : maxSub;

			for(GeoItem subGeo : subItems){
				subGeo.addProperty("MODULE", module.getProperty("NAME"));
			}


			// MODULETYPE must be present; equals on null would throw.
			if (moduleType.equals("1")) {
				if (cntEle >= 1) {
					GeoItem item1 = subItems.get(0);
					modulItems.add(TableItemCreator.createImageTextGrid(item1));
				}
                // The pair row needs three elements, so a count of 2 shows only the first item.
                if (cntEle >= 3) {
                    GeoItem item2 = subItems.get(1);
                    GeoItem item3 = subItems.get(2);
                    modulItems.add(TableItemCreator.createSpacing(2));
                    modulItems.add(TableItemCreator.createImageGrid2x1(item2,
                            item3));
                }
                if (cntEle >= 4) {
                    GeoItem item4 = subItems.get(3);
                    modulItems.add(TableItemCreator.createSpacing(2));
                    modulItems.add(TableItemCreator.createTextImageGrid(item4));
                }
            } else if (moduleType.equals("2")) {
                // Type 2 puts one square per row, with spacing between rows but none before the
                // first.
                for (int i = 0; i< cntEle; i++) {
                    if(i != 0)
                    {
                        modulItems.add(TableItemCreator.createSpacing(2));
                    }
                    modulItems.add(TableItemCreator.createImageGrid1x1(subItems.get(i)));
                }
            } else if (moduleType.equals("3")) {
                // Type 3 fills pair rows only: a count of 5 gives two rows, leaves the fifth item
                // out, and anything past six is ignored.
                if (cntEle >= 2) {
                    GeoItem item1 = subItems.get(0);
                    GeoItem item2 = subItems.get(1);
                    modulItems.add(TableItemCreator.createImageGrid2x1(item1,
                            item2));
                }
                if (cntEle >= 4) {
                    GeoItem item3 = subItems.get(2);
                    GeoItem item4 = subItems.get(3);
                    modulItems.add(TableItemCreator.createSpacing(2));
                    modulItems.add(TableItemCreator.createImageGrid2x1(item3,
                            item4));
                }
                if (cntEle >= 6) {
                    GeoItem item5 = subItems.get(4);
                    GeoItem item6 = subItems.get(5);
                    modulItems.add(TableItemCreator.createSpacing(2));
                    modulItems.add(TableItemCreator.createImageGrid2x1(item5,
                            item6));
                }
            } else if (moduleType.equals("4")) {

                // Type 4 puts a separator before each list item and one after the last, so n items
                // give 2n+1 rows.
                for (int i = 0; i< cntEle; i++) {
                    modulItems.add(TableItemCreator.createHomeSeperator());
                    modulItems.add(TableItemCreator.createTeaserListItem(subItems.get(i)));
                }
                modulItems.add(TableItemCreator.createHomeSeperator());


            }
            TableItemTools.applyPriority(modulItems, prio, module.getProperty("NAME"));
            items.addAll(modulItems);
        }
		return items;
	}

	/**
	 * The final order comes from the Sort property set by applyPriority, not from the order the
	 * two blocks were added in.
	 */
	private ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> items = new ArrayList<TableItem>();
		items.addAll(createMostReaded());
		items.addAll(createTeaserModules("GUIDE"));
		TableItemComparator comparator = new TableItemComparator();
		comparator.addSortProperty(TableItemProperty.Sort);
		comparator.sort(items);
		return items;
	}
	
	/**
	 * setContentView must come before findViewById, and currentItems must be built before the
	 * adapter and listener that use it.
	 */
	@Override
	protected void onCreateCompatible(Bundle savedInstanceState) {
        instance = this;

		setContentView(R.layout.fragment_guide);
		listItems = (ListView) findViewById(R.id.listView);

		currentItems = createCurrentItems();
		tableAdapter = new TableAdapter(getContext(), currentItems);
		listItems.setAdapter(tableAdapter);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TableItem item = currentItems.get(position);
				// The action is chosen by the class of the clicked row view, not by the data in
				// the item; an old-flight row removes its object from the watchlist.
				if(view instanceof FLightOldItem)
				{
					Watchlist.getInstance().removeFromWatchlist(item.obj);
                }
                else if(view instanceof DarksiteItem)
				{
					// The event is read from the view's own table item; putExtra accepting it
					// means DarksiteEvent is Serializable or Parcelable.
					DarksiteEvent event = (DarksiteEvent) ((DarksiteItem)view).getTableItem().obj;
					Intent intent = new Intent(TabsActivity.getInstance(),DarksiteActivity.class);
					intent.putExtra("event", event);
					TabsActivity.getInstance().startActivity(intent);
                }
                else
                    if (view instanceof AccButtonItem) {
                        GeoItem geoItem = (GeoItem) item.obj;
                        String art = geoItem.getProperty("ART");
                        //Home,Gast,...
                        if (art.equals("LOGIN")) {
                            String state = geoItem.getProperty("STATE");
                            if (state.equals("LOGGEDOUT")) {

                            }
                        }

                        if (geoItem.getProperty("ART").equals("SIGNUP")) {
                            String status = geoItem.getProperty("STATE");
                            if (status.equals("BASIC")) {

                            }
                        }
                    } else if (view instanceof HomeListItem) {
                        GeoItem geoItem = (GeoItem) item.obj;

                        // The first two clauses together reduce to ART not being LISTITEM, which
                        // ART being LOGIN already implies, so only LOGIN rows in BASIC state push
                        // the settings screen.
                        if ((!geoItem.getProperty("ART").equals("LISTITEM") || geoItem.getProperty("ID").equals("lpnews"))
                                && (!geoItem.getProperty("ART").equals("LISTITEM") || !geoItem.getProperty("ID").equals("lpnews"))
                                && geoItem.getProperty("ART").equals("LOGIN")
                                && geoItem.getProperty("STATE").equals("BASIC")) {
                            MyFraSettingsFragment fragment = MyFraSettingsFragment.newInstance();
                            TabsActivity.getInstance().pushNavFragment(fragment);
                        }
                    } else if (view instanceof MemberCardItem) {
                        // no action for member cards
                    } else if (view instanceof ButtonItem) {
                        GeoItem geoItem = (GeoItem) item.obj;

                        // Only a SIGNUP button in LOGGEDOUT state acts, opening its URL in
                        // whatever app handles ACTION_VIEW.
                        if (geoItem.getProperty("ART").equals("SIGNUP")) {
                            String status = geoItem.getProperty("STATE");
                            if (status.equals("LOGGEDOUT")) {
                                String url = geoItem.getProperty("URL");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        }

                    } else if (view instanceof SearchFieldItem
                                || view instanceof MostReadLineItem
                                || view instanceof WatchlistEditItem) {
                            // nothing to open
                    } else {
                            // Any other row type hands its object to OpenExecuter, passing false
                            // as the second argument.
                            OpenExecuter.execute(item.obj, false);
                    }
                }
				
			});
	}
	
	/**
	 * Sets an empty argument bundle and the localized TAB.GUIDE title; the list itself is built
	 * later in onCreateCompatible.
	 */
	static public TabsNavFragment newInstance() {
		GuideFragment fragment = new GuideFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		fragment.setTitle(FRAStrings.getLCIDString("TAB.GUIDE"));
		return fragment;
	}

	public void scrollToTop(){
		// Does nothing when there is no TabsActivity instance; otherwise the selection is posted
		// to the UI thread, and listItems must already be set by onCreateCompatible.
		if(TabsActivity.getInstance() != null){
			TabsActivity.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listItems.setSelection(0);
				}
			});
		}
		
	}
}
