/*
 * Loads one language bundle of geo items through a GeoItemProvider, from the server or from its
 * local file, and sorts the items by their KIND property into a fresh FRAData held in result. Each
 * provider outcome runs a callback that stops the provider, and a successful load goes through
 * onPOIs. onPOIs hands the new data to the delegate only when its revision is newer than that of
 * the shared FRAData instance and it holds more than 100 items. The two constructors differ in how
 * they start loading and in whether errors and cancels reach the delegate. clean() must be the
 * last call, because it drops the provider.
 */
package com.calterix.android.fraapp.data;

import android.app.Activity;
import android.util.Log;

import com.calterix.android.fraapp.debug.DebugSettings;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemProvider;
import com.calterix.android.geoitems.IGeoItemProviderCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FRADataLoader {
	public FRAData result;
	public String name;
	private GeoItemProvider geoItemsProviderForPOIs;
	private FRADataLoaderDelegate delegate;
	private Activity activity;
	public Boolean isPOIsLoaded;
	public Boolean isOkay;
	
	/**
	 * Builds the loader and, when start is true, begins a compressed server load at once on the
	 * calling thread. onlyLoadingUpdates is passed straight to the provider. Unlike the other
	 * constructor, this one tells the delegate about errors and cancels.
	 */
	public FRADataLoader(Activity context, String name, boolean start, FRADataLoaderDelegate delegate, boolean onlyLoadingUpdates)
	{
		this.name = name;
		
		this.activity = context;
		this.delegate = delegate;
		
		// Language set by resources
		String LCID = FRAStrings.getLCIDString("LCID", context);
		
		// The language code becomes a suffix of the bundle name: a code "DEU" gives
		// "POIS-DEU[BUNDLE]", and an empty code gives "POIS[BUNDLE]".
		if(LCID.length() != 0){
			LCID = "-" + LCID;
		} else {
			LCID = "";
		}
		
		// Gives result a value before any load finishes, so callers reading it early get an empty
		// FRAData, not null.
		result = new FRAData();
		
		String id = "YOUR_LIVE_LOCATION_ID";
		
		// The debug setting UseEvalLocation, which defaults to false, switches the provider to the
		// eval location id.
		if (DebugSettings.get(context, DebugSettings.UseEvalLocation, false))
			id = "YOUR_EVAL_LOCATION_ID";
		
		geoItemsProviderForPOIs = new GeoItemProvider(context,
				id,
				"POIS" + LCID + "[BUNDLE]", new int[] { 1,15 }, new IGeoItemProviderCallback() {
					
					@Override
					public void onFinished(GeoItemProvider provider) {
						// The null checks in these callbacks matter because clean() may null the
						// field while a load is still running.
						if (geoItemsProviderForPOIs != null)
							geoItemsProviderForPOIs.stop();
					}
					
					@Override
					public void OnLoaded(GeoItemProvider provider,
							ArrayList<GeoItem> objects) {
						// onPOIs runs before stop(), so the items are sorted and maybe delivered
						// while the provider is still active.
						onPOIs(objects, provider.getLoadedRevision());
						if (geoItemsProviderForPOIs != null)
							geoItemsProviderForPOIs.stop();
					}
					
					@Override
					public void OnError(GeoItemProvider provider) {
						if (geoItemsProviderForPOIs != null)
							geoItemsProviderForPOIs.stop();
						// The delegate gets null here, which is how callers tell a failed load
						// from a delivered one.
						if (delegate != null)
							delegate.onFRADataLoaded(null);
					}
					
					@Override
					public void OnCancel(GeoItemProvider provider) {
						// If the shared instance has not been loaded yet, a cancel reaches the
						// delegate as no call at all.
						if (geoItemsProviderForPOIs != null)
							geoItemsProviderForPOIs.stop();
						// no new revision: the delegate gets the loaded data again
						if (delegate != null && FRAData.getInstance().isLoaded())
							delegate.onFRADataLoaded(FRAData.getInstance());
					}
				});
		
		// Set before start() so the first run already uses this mode.
		geoItemsProviderForPOIs.setOnlyLoadingUpdates(onlyLoadingUpdates);

		if (start)
		{
			// Compression is turned on only on this path and in loadFromServer, just before each
			// start.
			geoItemsProviderForPOIs.setUseCompression(true);
			geoItemsProviderForPOIs.start();
		}
	}
	
	/**
	 * do loading of fra data in the constructor
	 * 
	 * @param start
	 * @param delegate
	 */
	public FRADataLoader(Activity context, String name, boolean start, FRADataLoaderDelegate delegate)
	{
		// Loads data but never reports provider errors or cancels to the delegate. The delegate
		// only hears from onPOIs, so a failed first load leaves it waiting.
		this.name = name;
		
		this.activity = context;
		this.delegate = delegate;
		
		// Language set by resources
		String LCID = FRAStrings.getLCIDString("LCID", context);
		
		if(LCID.length() != 0){
			LCID = "-" + LCID;
		} else {
			LCID = "";
		}
		
		result = new FRAData();
		
		String id = "YOUR_LIVE_LOCATION_ID";

		if (DebugSettings.get(context, DebugSettings.UseEvalLocation, false))
			id = "YOUR_EVAL_LOCATION_ID";
		
		geoItemsProviderForPOIs = new GeoItemProvider(context,
				id,
				"POIS" + LCID + "[BUNDLE]", new int[] { 1,15 }, new IGeoItemProviderCallback() {
					
					@Override
					public void onFinished(GeoItemProvider provider) {
						if (geoItemsProviderForPOIs != null)
							geoItemsProviderForPOIs.stop();
					}
					
					@Override
					public void OnLoaded(GeoItemProvider provider,
							ArrayList<GeoItem> objects) {
						onPOIs(objects, provider.getLoadedRevision());
						if (geoItemsProviderForPOIs != null)
							geoItemsProviderForPOIs.stop();
					}
					
					@Override
					public void OnError(GeoItemProvider provider) {
						if (geoItemsProviderForPOIs != null)
							geoItemsProviderForPOIs.stop();
					}
					
					@Override
					public void OnCancel(GeoItemProvider provider) {
						if (geoItemsProviderForPOIs != null)
							geoItemsProviderForPOIs.stop();
					}
				});

		// The file check and the load run off the calling thread. When a local file exists,
		// loadFromLocal(false) starts yet another thread to read it, and the server is not
		// contacted. Otherwise the provider is started from this background thread.
		if (start)
		{
			geoItemsProviderForPOIs.setUseCompression(true);
			Date d2 = new Date();
			
			final Runnable r = new Runnable()
			{
				public void run() {
					
					if (hasLocalFile())
					{
						Date d2 = new Date();
						
						loadFromLocal(false);
					} else {
						geoItemsProviderForPOIs.start();
					}
				}
			};

			new Thread(r).start();
		}
	}
	
	/**
	 * is a local file for this LCID available?
	 * 
	 * @return
	 */
	public boolean hasLocalFile()
	{
		// Answers for the bundle name fixed in the constructor, so it reflects the language that
		// was current when the loader was built.
		return geoItemsProviderForPOIs.hasLocalFile();
	}
	
	/**
	 * refresh data from the server
	 */
	public void loadFromServer() {
		// Results arrive asynchronously through the OnLoaded or OnError callback set in the
		// constructor, not as a return value.
		geoItemsProviderForPOIs.setUseCompression(true);
		geoItemsProviderForPOIs.start();
	}
	
	/**
	 * loads all data from the local file, either in the calling thread or in a new one
	 */
	public void loadFromLocal(boolean inCurrentThread)
	{
		// Java evaluates the arguments from left to right, so loadFromLocalData() finishes before
		// getLoadedRevision() is read, and the revision matches the data just loaded.
		if (inCurrentThread)
		{
			onPOIs(geoItemsProviderForPOIs.loadFromLocalData(), geoItemsProviderForPOIs.getLoadedRevision());
		} else {
			// The provider is copied into a final local so the runnable keeps working on it even
			// if clean() nulls the field while the thread runs.
			final GeoItemProvider provider = geoItemsProviderForPOIs;
			final Runnable r = new Runnable() {

				@Override
				public void run() {
					ArrayList<GeoItem> items = provider.loadFromLocalData();
					
					int revisionVal = provider.getLoadedRevision();
					
					onPOIs(items, revisionVal);
				}

			};
			
			new Thread(r).start();
		}
	}
	
	/**
	 * sorts the loaded items by kind into the result
	 * @param items
	 * @param revision
	 */
	protected void onPOIs(ArrayList<GeoItem> items, int revision) {
		// Hashmap für alle Strings
		HashMap<String, String> locMap = new HashMap<String, String>();
		HashMap<String, String> locMapIDs = new HashMap<String, String>();
		
		// A new FRAData is made for each call, so a reload never appends to the lists of an
		// earlier result.
		result = new FRAData();
		
		// The chain below is if/else, so each item lands in at most one list. Items with no KIND,
		// or with a kind matched by no branch, are dropped, although they still count toward
		// itemCount.
		for (GeoItem anyObject : items) {
			
			String itemKind = anyObject.getProperty("KIND");
			anyObject.getProperty("NAME");
			
			if (itemKind == null) {
				continue;
			}
						
			// Localization items go into the two maps keyed by NAME, and with a duplicate NAME the
			// later item wins.
			if (itemKind.equals(KindConsts.KindConsts_Localization)) {
				String key = anyObject.getProperty("NAME");
				String value = anyObject.getProperty("VALUE");
				String id = anyObject.getProperty("ID");
				
				// The regex matches the two characters backslash and n, so the text a\nb becomes a
				// and b on two lines.
				value = value.replaceAll("\\\\n", "\n");
				id = id.replaceAll("\\\\n", "\n");
				
				locMap.put(key, value);
				locMapIDs.put(key, id);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_MenuItem)) {
				result.menuItems.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_AirportGuideItem)) {
				result.airportGuideItems.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Flightplan_Airline)) {
				result.flightPlanAirlines.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Flightplan_Airport)) {
				result.flightPlanAirports.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_ControlPoint)) {
				result.controlPoints.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Hotline)) {
				result.hotlines.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Skyline)) {
				result.skylines.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_MapFilter)) {
				result.mapFilters.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_SocialLink)) {
				result.socialLinks.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_HomeButton)) {
				result.homeButtons.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_FavButton)) {
				result.favButtons.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_IKArticle)) {
				// Kinds checked with isLCIDOkay are kept only when the item's LCID property
				// matches the app language. Items in other languages are skipped silently.
				if (isLCIDOkay(anyObject)) {
					
					result.ikArticles.add(anyObject);
					
					// News articles also stay in ikArticles, so they appear in both lists.
					if (anyObject.getProperty("NEWS").equals("TRUE"))
						result.ikArticlesNews.add(anyObject);
				}
			}
			else if (itemKind.equals(KindConsts.KindConsts_IKGlossary)) {
				if (isLCIDOkay(anyObject)) {
					result.ikGlossaries.add(anyObject);
				}
			}
			else if (itemKind.equals(KindConsts.KindConsts_AOECategory)) {
				result.aoeCategories.add(anyObject);
			}
			else if (itemKind.equals(KindConsts.KindConsts_AOE_Subcategory)) {
				result.aoeSubcategories.add(anyObject);
			}
			else if (itemKind.equals(KindConsts.KindConsts_IKContact)) {
				if (isLCIDOkay(anyObject)) {
					result.ikContacts.add(anyObject);
				}
			}
			else if (itemKind.equals(KindConsts.KindConsts_IKAirport)) {
				if (isLCIDOkay(anyObject)) {
					result.ikAirports.add(anyObject);
				}
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Location)) {
				result.locations.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_QR)) {
				result.qrCodes.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_SimulationStarts)) {
				result.simulationStarts.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_OAuthInfo)) {
				if (isValidServer(anyObject)) {
					// Only one OAuth item is kept: among matching items, the last one in the list
					// overwrites the earlier ones.
					result.oAuthItem = anyObject;
				}
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Versions)) {
				if (isValidServer(anyObject)) {
					result.versions.add(anyObject);
				}
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_FavLevels)) {
				if (isValidServer(anyObject)) {
					result.favLevels.add(anyObject);
				}
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_IKAppConfig)) {
				if (isLCIDOkay(anyObject))
					result.teaserModules.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_TeaserV2)) {
				result.teaserV2modules.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_MyFra)) {
				if (isValidServer(anyObject)) {
					result.myFra.add(anyObject);
				}
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Flightplan_Gate)) {
				result.gates.add(anyObject);
			}

			else if (itemKind.equalsIgnoreCase(KindConsts.KindConsts_Onboarding)) {
				// This kind is matched ignoring case, unlike every other branch.
				result.onboarding.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Flightplan_CheckIn)) {
				result.checkinCounters.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_WebService)) {
				result.webServices.add(anyObject);
			}

			else if (itemKind.equals(KindConsts.KindConsts_IKAirline)) {
				if (isLCIDOkay(anyObject)) {
					result.ikAirlines.add(anyObject);	
					String code = anyObject.getProperty("CODE");
					// The map is keyed by CODE, so two airlines with the same code leave only the
					// later one in the map, while both stay in ikAirlines.
					result.airlinesByCode.put(code, anyObject);
				}
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_IKAircraft)) {
				if (isLCIDOkay(anyObject)) {
					result.ikAircrafts.add(anyObject);
				}
			}
			else if (itemKind.equals(KindConsts.KindConsts_IKInformation)) {
				if (isLCIDOkay(anyObject)) {
					result.ikInformation.add(anyObject);
				}
			}
			else if (itemKind.equals(KindConsts.KindConsts_IKService)) {
				if (isLCIDOkay(anyObject)) {
					result.ikServices.add(anyObject);
				}
			}
			else if (itemKind.equals(KindConsts.KindConsts_IKParking)) {
				if (isLCIDOkay(anyObject)) {
					result.ikParking.add(anyObject);
				}
			}
			else if (itemKind.equals(KindConsts.KindConsts_IKTravelInfo)) {
				if (isLCIDOkay(anyObject)) {
					result.ikTravelInfo.add(anyObject);
				}
			}
			else if (itemKind.equals(KindConsts.KindConsts_IKPassengerinfo)) {
				if (isLCIDOkay(anyObject)) {
					result.ikPassengerInfo.add(anyObject);
				}
			}			

			else if (itemKind.equals(KindConsts.KindConsts_Panorama)) {
				result.panorama.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Stairs)) {
				result.stairs.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Lift)) {
				result.lifts.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Escalator)) {
				result.escalators.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Passcontrol)) {
				result.passcontrols.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Custom)) {
				result.customs.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Building)) {
				result.buildings.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_Terminal)) {
				result.terminals.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_GateArea)) {
				result.gateAreas.add(anyObject);
			}
			
			else if (itemKind.equals(KindConsts.KindConsts_SecurityCheck)) {
				result.securityChecks.add(anyObject);
			}
			else if (itemKind.equals(KindConsts.KindConsts_Help)) {
				result.help.add(anyObject);
			}
			else if (itemKind.equals(KindConsts.KindConsts_Whitelisting)) {
				result.urlWhitelist.add(anyObject);
			}
		}
		
		// The maps are copied in only after the loop, once all localization items are collected.
		result.stringsByKey.putAll(locMap);
		result.stringsIDsByKey.putAll(locMapIDs);
		result.revision = revision;
		
		try {
			// Counts every input item, including skipped and localization ones. The delivery
			// threshold below uses this count.
			result.itemCount = items.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set even when the data is not handed to the delegate below.
		isPOIsLoaded = true;
		
		try {
			if (FRAData.getInstance() != null) {
				
				// Delivery needs a strictly higher revision and more than 100 items. With a shared
				// revision of 5, a result of revision 6 with 80 items is not delivered, and
				// neither is revision 5 with 500 items. Exceptions here are only logged.
				if (FRAData.getInstance().revision < revision) {
					if (delegate != null) {
						
						// only hand over data sets with more than 100 items
						if (result.getItemCount() > 100)
						{
							delegate.onFRADataLoaded(result);
						}
					}
				}
			}
		} catch (Exception error) {
			Log.i("fraapp3.0_activity", "start catch (Exception error) " + error.toString());
		}
	}
	
	/*
	 * Check if Data is from eval or live server
	 */
	private boolean isValidServer(GeoItem anyObject) {
		// The item's SERVER flag must match the selected server. In eval mode, only items marked
		// EVAL pass. In live mode, every other item passes, including items with no SERVER
		// property.
		if (isEvalServer()) {
			return isEval(anyObject);
		} else {
			return !isEval(anyObject);
		}
	}
	
	/**
	 * Check if eval is set in data
	 * 
	 * @param anyObject
	 * @return
	 */
	private boolean isEval(GeoItem anyObject) {
		// The check ignores case, so "eval" and "Eval" both count as EVAL, and a missing property
		// counts as live.
		String server = anyObject.getProperty("SERVER");
		
		if (server == null) {
			return false;
		}
		
		return server.toUpperCase().equals("EVAL");
	}
	
	/**
	 * is the eval server selected in the debug settings?
	 * 
	 * @return
	 */
	private boolean isEvalServer() {
		// Reads UseEvalServer, a different debug setting from the UseEvalLocation flag that picks
		// the provider id.
		if (DebugSettings.get(activity, DebugSettings.UseEvalServer, false)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * is current language of item equal to current app language?
	 * 
	 * @param item
	 * @return
	 */
	private boolean isLCIDOkay(GeoItem item)
	{
		// Only the item's code is upper-cased. The app code from FRALCID is compared as it is, so
		// a match needs that resource to be in upper case already. Items without an LCID never
		// match.
		String LCID = FRALCID.getLCID(activity);

		String itemLCID = item.getProperty("LCID");

		if (itemLCID == null) {
			return false;
		}

		return itemLCID.toUpperCase().equals(LCID);
	}
	
	/**
	 * clean up
	 */
	public void clean()
	{
		// Stops the provider, cancels it and drops it, so the loader can't load again afterwards.
		result = null;
		geoItemsProviderForPOIs.stop();
		geoItemsProviderForPOIs.cancel();
		geoItemsProviderForPOIs = null;
	}
}
