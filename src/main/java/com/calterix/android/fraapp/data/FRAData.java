/*
 * Holds the app's loaded content as one process-wide object: many public lists of GeoItem records
 * plus map center, zoom and revision, reached through getInstance and replaced wholesale by
 * setInstance. Lookup methods build lowercase-keyed HashMap caches on their first call and reuse
 * them afterwards, so items added to the lists after that call are not found. Web service URLs
 * come from the webServices list by NAME, choosing EVALURL or PRODURL from a debug setting or a
 * flag and forcing the https scheme. Lookup by category scans locations on every call without a
 * cache.
 */
package com.calterix.android.fraapp.data;

import android.content.Context;

import com.calterix.android.fraapp.debug.DebugSettings;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FRAData
{
  /**
   * Set to true by setInstance for each non-null replacement; the initial instance built below
   * starts false.
   */
  public Boolean loaded = false;
  /**
   * Returned by getItemCount; nothing in this class changes it.
   */
  public int itemCount = 0;

  /**
   * Created eagerly, so getInstance returns a non-null object until setInstance(null) is called.
   */
  private static FRAData instance = new FRAData();
  public HashMap<String, String> stringsByKey = new HashMap<String, String>();
  public HashMap<String, String> stringsIDsByKey = new HashMap<String, String>();
  public HashMap<String, GeoItem> airlinesByCode = new HashMap<String, GeoItem>();
  public ArrayList<GeoItem> checkinCounters = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> transferCounters = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> selfCheckinCounters = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> airportGuideItems = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> menuItems = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> pois = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> searchAreas = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> mapFilters = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> socialLinks = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> flightPlanAirlines = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> flightPlanAirports = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> controlPoints = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> hotlines = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> homeButtons = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> ikArticles = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> ikArticlesNews = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> ikGlossaries = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> locations = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> ikAirports = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> ikContacts = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> qrCodes = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> simulationStarts = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> teaserModules = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> teaserV2modules = new ArrayList<GeoItem>();
  public GeoItem oAuthItem = new GeoItem();
  public GeoItem disclaimer = new GeoItem();
  public GeoItem datenschutzerklaerung = new GeoItem();
  public GeoItem impressum = new GeoItem();
  public ArrayList<GeoItem> gates = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> webServices = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> aoeCategories = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> aoeSubcategories = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> ikAircrafts = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> ikInformation = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> ikServices = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> ikAirlines = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> ikParking = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> ikTravelInfo = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> ikPassengerInfo = new ArrayList<GeoItem>();
  /**
   * Set through setMapCenter(GeoPoint) and read by getMapCenter; it stays null until set.
   */
  public GeoPoint mapCenter;
  public int zoomLevel;
  public ArrayList<GeoItem> myFra = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> panorama = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> versions = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> favButtons = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> urlWhitelist = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> stairs = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> escalators = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> lifts = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> passcontrols = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> parking = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> customs = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> buildings = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> terminals = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> gateAreas = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> securityChecks = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> favLevels = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> skylines = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> help = new ArrayList<GeoItem>();
  public ArrayList<GeoItem> onboarding = new ArrayList<GeoItem>();

  public int revision = 0;

  public GeoPoint getMapCenter() {
	return this.mapCenter;
  }

  public GeoPoint setMapCenter() {
	return this.mapCenter;
  }

  public int getZoomLevel() {
	return this.zoomLevel;
  }

  /**
   * Marks the new object loaded before publishing it. Passing null clears the instance, and later
   * getInstance callers then get null.
   */
  public static void setInstance(FRAData newInstance) {
    if (newInstance != null) {
      newInstance.loaded = true;
    }

    FRAData.instance = newInstance;
  }

  public static FRAData getInstance()
  {
    return FRAData.instance;
  }

  /**
   * Built on the first getItemByUID call and never rebuilt.
   */
  private HashMap<String, GeoItem> itemsByUID;

  /**
   * Collects locations and the ik lists into one map keyed by lowercase UID; when two items share
   * a UID, the one added later replaces the earlier. A null uid throws on toLowerCase.
   */
  public GeoItem getItemByUID(String uid) {
    if (itemsByUID == null) {
      ArrayList<GeoItem> allItems = new ArrayList<GeoItem>();
      allItems.addAll(this.locations);
      allItems.addAll(this.ikAirlines);
      allItems.addAll(this.ikArticles);
      allItems.addAll(this.ikAirports);
      allItems.addAll(this.ikAirlines);
      allItems.addAll(this.ikAircrafts);
      allItems.addAll(this.ikContacts);
      allItems.addAll(this.ikGlossaries);
      allItems.addAll(this.ikInformation);
      allItems.addAll(this.ikParking);
      allItems.addAll(this.ikServices);
      this.itemsByUID = new HashMap<String, GeoItem>();
      Iterator<GeoItem> iterator = allItems.iterator();
      while (iterator.hasNext()) {
        GeoItem geoItem = iterator.next();
        // Keys use the UID's string form lowercased, matching the lowercased search key below, so
        // "ABC-1" and "abc-1" hit the same entry.
        this.itemsByUID.put(geoItem.getUid().toString().toLowerCase(), geoItem);
      }
    }

    String key = uid.toLowerCase();
    return this.itemsByUID.get(key);
  }

  /**
   * Keeps the order of uids and drops any that are not found, so {"a","missing","b"} returns the
   * two items for a and b.
   */
  public ArrayList<GeoItem> getItemsByUID(String[] uids)
  {
    ArrayList result = new ArrayList();
    int count = uids.length;
    for (int index = 0; index < count; index++) {
      String uuid = uids[index];
      GeoItem geoItem = getItemByUID(uuid);
      if (geoItem != null)
        result.add(geoItem);
    }

    return result;
  }

  /**
   * Built once, from locations only, keyed by the lowercase ID property.
   */
  private HashMap<String, GeoItem> itemsByAoeID;

  public GeoItem getItemByAoeID(String aoeID) {
    List prodURLs = new LinkedList();
    if (itemsByAoeID == null) {
      ArrayList<GeoItem> allItems = new ArrayList<GeoItem>();
      allItems.addAll(locations);
      itemsByAoeID = new HashMap();
      for (GeoItem geoItem : allItems) {
    	  prodURLs.add(geoItem.getProperty("PRODURL"));
    	  // When two locations share an ID, the later one in the list replaces the earlier.
    	  itemsByAoeID.put(geoItem.getProperty("ID").toLowerCase(), geoItem);
      }
    }
    
    // A null aoeID throws on toLowerCase; an unknown ID returns null.
    String key = aoeID.toLowerCase();
    return itemsByAoeID.get(key);
  }

  /**
   * One cache shared by all three getWebServiceByName overloads and getFlightsWebServiceByName,
   * filled by whichever of them runs first.
   */
  private HashMap<String, GeoItem> webServicesByName;

  /**
   * Liefert die URL eines Webservices zurueck
   * @param name Name des Webservices
   */
  public String getWebServiceByName(Context context, String name) {
    List prodURLs = new LinkedList();
    if (this.webServicesByName == null) {
      this.webServicesByName = new HashMap();
      // Fills the shared cache if this overload runs first; the other lookups then reuse it.
      Iterator iterator = this.webServices.iterator();
      while (iterator.hasNext()) {
        GeoItem geoItem = (GeoItem)iterator.next();
        prodURLs.add(geoItem.getProperty("PRODURL"));
        this.webServicesByName.put(geoItem.getProperty("NAME").toLowerCase(), geoItem);
      }
    }

    String key = name.toLowerCase();
    // Unlike the one-argument overload, an unknown name leaves item null and the next property
    // read throws, and the evaluation choice is read from the given context.
    GeoItem item = this.webServicesByName.get(key);

    boolean useEvalServer = DebugSettings.get(context, DebugSettings.UseEvalServer, false);
    String url;
    if (useEvalServer) {
    	url = item.getProperty("EVALURL").replace("http://", "https://");
    }
    else {
    	url = item.getProperty("PRODURL").replace("http://", "https://");
    }
    
    return url;
  }
  
  /**
   * Liefert die URL eines Webservices zurueck
   * @param name Name des Webservices
   */
  public String getWebServiceByName(String name) {
	  // Any exception thrown during the lookup is swallowed and ends in the empty-string return.
	  try {
		    List prodURLs = new LinkedList();
		    if (this.webServicesByName == null) {
		      this.webServicesByName = new HashMap();
		      // Guards against a null webServices list, leaving the cache empty so every name
		      // misses.
		      if (this.webServices != null) {
			      for (GeoItem geoItem : this.webServices) {
				        prodURLs.add(geoItem.getProperty("PRODURL"));
				        this.webServicesByName.put(geoItem.getProperty("NAME").toLowerCase(), geoItem);
				      }
		      }
		    }
		
		    String key = name.toLowerCase();
		    GeoItem item = this.webServicesByName.get(key);
		    if (item != null) {
			    // The debug setting is read through the TabsActivity instance, so this overload
			    // needs no Context argument.
			    Context context = TabsActivity.getInstance();
			    boolean useEvalServer = DebugSettings.get(context, DebugSettings.UseEvalServer, false);
			    String url;
			    if (useEvalServer) {
			    	url = item.getProperty("EVALURL").replace("http://", "https://");
			    }
			    else {
			    	url = item.getProperty("PRODURL").replace("http://", "https://");
			    }
			    
			    return url;
		    }
	  } catch (Exception e) {
	  }
	  
	  return "";
  }

  /**
   * The caller picks the URL through eval; a null eval throws on unboxing, and an unknown name
   * throws because item is null.
   */
  public String getWebServiceByName(String name, Boolean eval) {
	  if (this.webServicesByName == null) {
	      this.webServicesByName = new HashMap();
	      if (this.webServices != null) {
		      for (GeoItem geoItem : this.webServices) {
			        this.webServicesByName.put(geoItem.getProperty("NAME").toLowerCase(), geoItem);
			      }
	      }
	    }

	    String key = name.toLowerCase();
	    GeoItem item = this.webServicesByName.get(key);

	    String url;
	    if (eval) {
	    	url = item.getProperty("EVALURL").replace("http://", "https://");
	    }
	    else {
	    	url = item.getProperty("PRODURL").replace("http://", "https://");
	    }
	    
	    return url;
  }

  private HashMap<String, GeoItem> itemsByContentPath;

  /**
   * Maps lowercase CONTENTPATH to item over locations, articles, news and the other ik lists,
   * skipping items whose path is null or empty; built once on the first call.
   */
  public GeoItem getItemByContentPath(String contentPath) {
    if (itemsByContentPath == null) {
      ArrayList<GeoItem> allItems = new ArrayList<GeoItem>();
      allItems.addAll(this.locations);
      allItems.addAll(this.ikArticles);
      allItems.addAll(this.ikArticlesNews);
      allItems.addAll(this.ikAirports);
      allItems.addAll(this.ikAirlines);
      allItems.addAll(this.ikAircrafts);
      allItems.addAll(this.ikContacts);
      allItems.addAll(this.ikGlossaries);
      allItems.addAll(this.ikInformation);
      allItems.addAll(this.ikParking);
      allItems.addAll(this.ikServices);
      this.itemsByContentPath = new HashMap();
      for (GeoItem geoItem : allItems) {
    	  String str = geoItem.getProperty("CONTENTPATH");
    	  
          if (str != null && str.length()!=0)
            this.itemsByContentPath.put(str.toLowerCase(), geoItem);
      }
    }

    // Case-insensitive: "/Info/Parking" finds an item stored under "/info/parking".
    String str = contentPath.toLowerCase();
    return itemsByContentPath.get(str);
  }
  
  /**
   * Each category is matched exactly against the ";"-separated IDs in categoryIDs. For example,
   * "12" does not match "112;5". A location is added at most once, even if several of its
   * categories match.
   */
  public ArrayList<GeoItem> getItemsByAoeCategory(String categoryIDs) {
	    ArrayList<GeoItem> items = new ArrayList<GeoItem>();
	    // For "12;5" this gives ["12","5"]; split drops trailing empty fields, so "12;" gives just
	    // ["12"].
	    List<String> idList = Arrays.asList(categoryIDs.split(";"));
	 
	    for (GeoItem locItem : this.locations) {
	    	String categories = locItem.getProperty("CATEGORIES");
	    	
	    	// Locations with no categories cannot match and are skipped before splitting.
	    	if (categories.length() == 0) {
	    		continue;
	    	}
	    	
	    	String[] categoriesArr = categories.split(";");
	    	
	    	for (String cat : categoriesArr) {
	    		if (idList.contains(cat)) {
	    			items.add(locItem);
	    			break;
	    		}
	    	}
	    }
	    
	    return items;
	  }

		/**
		 * Uses the separate UseEvalFlightServer debug setting instead of UseEvalServer, and
		 * returns an empty string when the name is unknown.
		 */
		public String getFlightsWebServiceByName(String name) {
		  if (this.webServicesByName == null) {
		      this.webServicesByName = new HashMap();
		      if (this.webServices != null) {
			      for (GeoItem geoItem : this.webServices) {
				        this.webServicesByName.put(geoItem.getProperty("NAME").toLowerCase(), geoItem);
				      }
		      }
		    }
	
		    String key = name.toLowerCase();
		    GeoItem item = this.webServicesByName.get(key);
		
		    Context context = TabsActivity.getInstance();
		    boolean useEvalFlightServer = DebugSettings.get(context, DebugSettings.UseEvalFlightServer, false);
		    if (useEvalFlightServer) {
			    if (item != null) {
		    		return item.getProperty("EVALURL").replace("http://", "https://");
			    }
		    }
		    else {
			    if (item != null) {
			    	return item.getProperty("PRODURL").replace("http://", "https://");
			    }
		    }
			    
		    return "";
	  }
  
  public int getItemCount() {
    return this.itemCount;
  }

  public boolean isLoaded() {
    return this.loaded;
  }
  
  public void setMapCenter(GeoPoint center) {
	    this.mapCenter = center;
	  }

  public void setZoomLevel(int newZoom) {
    this.zoomLevel = newZoom;
  }
}
