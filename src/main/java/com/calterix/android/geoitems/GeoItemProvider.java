/*
 * Fetches geo item tiles for one or more kinds from a web service, keeps each tile's file on disk
 * per revision, and hands the merged item list to a callback on the UI thread. start() records the
 * bounding rectangle, lazily creates a worker thread that runs a Looper (provideGeoItems), waits
 * until that loop is ready, and posts a message whose non-null payload makes the handler call
 * loadGeoItems. loadGeoItems checks the revision, queries tiles for every kind and allowed zoom
 * level, loads each tile through getCachedGeoItems into cachedItems keyed by tile URL, and reports
 * through OnLoaded, OnError or OnCancel. Shared preferences remember the last file name per kind
 * and the last location id, so loadFromLocalData and hasLocalFile can rebuild items from disk
 * without the network. cancel() posts a null-payload message that quits the worker's loop.
 */
package com.calterix.android.geoitems;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import com.calterix.android.maps.CheckPermissions;
import com.calterix.android.maps.Deserializer;
import com.calterix.android.maps.DirTools;
import com.calterix.android.maps.HashTools;
import com.calterix.android.maps.RelPoint;
import com.calterix.android.maps.TileInfo;

public class GeoItemProvider {
	/**
	 * Current merged list; replaced as a whole by setGeoItems rather than edited in place, and
	 * read by the OnLoaded callback.
	 */
	private ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
	/**
	 * Revision number taken from RevisionCache at the last load from disk or network.
	 */
	private int loadedRevision = 0;
	/**
	 * Filled by the first getLastCachedGeoItems call that gets past its read; from then on later
	 * calls return it without reading the disk again.
	 */
	private GeoItems allItems;
	/**
	 * Parsed items per tile URL (or per stored file name in hasLocalFile); guarded by
	 * synchronizing on the map itself, because the worker thread and callers both touch it.
	 */
	private TreeMap<String,CachedGeoItems> cachedItems = new TreeMap<String,CachedGeoItems>(); 

	/**
	 * NaN in any of the four fields makes loadGeoItems query the whole world.
	 */
	class GeoItemProviderRect {	
		public double latitude1;
		public double latitude2;
		public double longitude1;
		public double longitude2;
	}
	
	private Object tag;	
	private final String kind;
	private final Activity activity;	
	private String apiKey;
	/**
	 * Zoom levels from 1 to 24 that loadGeoItems queries; a level not in this set is skipped.
	 */
	private final HashSet<Integer> validLevelOfDetailsCollection;
	private final IGeoItemProviderCallback callback;
	/**
	 * Volatile because the worker thread assigns it while start and cancel read it from the
	 * caller's thread.
	 */
	private volatile Handler mLoopHandler; 
	/**
	 * Polled by createThreadAndStart; set only once the handler exists, so a posted message always
	 * has a handler.
	 */
	private volatile boolean isMessageLoopInit = false;
	private String cryptoKey = null;
	private boolean useCompression = false;
	/**
	 * Holds keys of the form kind#level#x1#y1#x2#y2; a present key means that exact request was
	 * already sent, so the same rectangle does not call the web service twice.
	 */
	HashSet<String> queriedTiles = new HashSet<String>();
	private boolean onlyLoadingUpdates = false; 
	/**
	 * 10 * 60 * 1000 = 600000 ms, passed to RevisionCache.mustUpdate to decide whether the
	 * revision is refreshed.
	 */
	private long cacheTimoutInMSec = 10 * 60 * 1000;
	private GeoItemProviderRect currentRect;
	private Thread thread;


	/**
	 * Constructor for standard categories (POI, BUILDINGS) 
     * @param activity Parent android activity
	 * @param apiKey API key
	 * @param standardKind predefined category e.g. GeoItemKind.POIs or GeoItemKind.Buildings
	 * @param callback instance triggered with events
	 */
	public GeoItemProvider(Activity activity, String apiKey, GeoItemKind standardKind, IGeoItemProviderCallback callback) {
		this.callback = callback;
		this.activity = activity;	
		this.apiKey = apiKey;
		this.validLevelOfDetailsCollection = new HashSet<Integer>();
		
		// POIs use only zoom 15 and Buildings only zoom 12; any other kind gets "UNDEF" and an
		// empty level set, so loadGeoItems queries no tiles.
		if (standardKind == GeoItemKind.POIs) {
			this.validLevelOfDetailsCollection.add(15);
			this.kind = "POIS";
		} else if (standardKind == GeoItemKind.Buildings) {
			this.validLevelOfDetailsCollection.add(12);
			this.kind = "BUILDINGS";
		} else {
			this.kind = "UNDEF";			
		}
		
		CheckPermissions.checkPermissions(activity);		
	}

	/**
	 * Constructor for custom categories
	 * @param activity Parent android activity
	 * @param apiKey API key
	 * @param kind category name
	 * @param zoomLevel valid zoom levels
	 * @param callback instance triggered with events 
	 */	
	public GeoItemProvider(	Activity activity, 
					String apiKey, 
					String kind, 
					int[] zoomLevel, 
					IGeoItemProviderCallback callback) {
		this.callback = callback;
		this.activity = activity;	
		this.kind = kind;
		this.apiKey = apiKey;
		this.validLevelOfDetailsCollection = new HashSet<Integer>();
		// Duplicate levels collapse in the set.
		for (int i=0; i<zoomLevel.length; i++)
			this.validLevelOfDetailsCollection.add(zoomLevel[i]);		
		
		CheckPermissions.checkPermissions(activity);
	}

	public Object getTag() {
		return tag;
	}
	
	public int getLoadedRevision() {
		return loadedRevision;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;		
	}			

	public synchronized ArrayList<GeoItem> getGeoItems() {
		return this.geoItems;
	}

	public synchronized void setGeoItems(ArrayList<GeoItem> items) {
		this.geoItems = items;
	}
	
	public long getCacheTimoutInMSec() {
		return cacheTimoutInMSec;
	}	
	
	public void setCacheTimoutInMSec(long timeout) {
		this.cacheTimoutInMSec = timeout;
	}	

	protected String getCryptoKey() {
		return cryptoKey;
	}	

	protected void setCryptoKey(String key) {
		this.cryptoKey = key;
	}

	public void setCacheTimeout(long timouMSec) {
		this.cacheTimoutInMSec = timouMSec;
	}	
	
	public void setCacheTimout(long timouMSec) {
	}

	/**
	 * The null payload is the handler's signal to quit the looper; clearing thread lets the next
	 * start create a fresh worker.
	 */
	public void cancel() {		
		isMessageLoopInit = false;
		if (mLoopHandler!=null) {
			Message m = Message.obtain(mLoopHandler);
			m.obj = null;
			mLoopHandler.sendMessage(m);
		}
		
		thread = null;
	}

	public boolean isUseCompression() {
		return useCompression;
	}


	public void setUseCompression(boolean useCompression) {
		this.useCompression = useCompression;
	}


	public boolean isOnlyLoadingUpdates()
	{
		return onlyLoadingUpdates;
	}


	public void setOnlyLoadingUpdates(boolean onlyLoadingUpdates) {
		this.onlyLoadingUpdates = onlyLoadingUpdates;
	}

	/**
	 * Deletes every file in the app cache directory whose name starts with the kind string.
	 */
	protected void cleanUpDir() {
		File cacheDir = new File(activity.getCacheDir() + "");
		for (File file : cacheDir.listFiles())
		{
			if (file.getName().startsWith(kind))
			{
				file.delete();
			}
		}	
	}

	class CachedGeoItems {
		public final GeoItem[] geoItems;

		public CachedGeoItems(GeoItem[] geoItems) {
			this.geoItems = geoItems;
		}
	}

	/**
	 * The preferences file name is the package name plus the kind name, so each kind keeps its own
	 * file name entry.
	 */
	private synchronized void storeFileName(String kindName, String fileName) {
		SharedPreferences prefs = activity.getSharedPreferences("com.calterix.android.geoitems" + kindName,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("FILENAME", fileName);
		editor.commit();

	}

	private synchronized String getLastStoredFileName(String kindName) {
		SharedPreferences prefs = activity.getSharedPreferences("com.calterix.android.geoitems" + kindName,
				Context.MODE_PRIVATE);
		return prefs.getString("FILENAME", "");
	}

	/**
	 * Unlike the file name, the location id lives in one preferences file shared by all kinds, so
	 * the last write wins.
	 */
	private void storeLocationID(int id) {
		SharedPreferences prefs = activity.getSharedPreferences("com.calterix.android.geoitems",
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt("LOCATIONID", id);
		editor.commit();

	}

	private synchronized int getLocationID() {
		SharedPreferences prefs = activity.getSharedPreferences("com.calterix.android.geoitems",
				Context.MODE_PRIVATE);
		return prefs.getInt("LOCATIONID", 0);
	}
	
	protected GeoItems getLastCachedGeoItems() {		
		ArrayList<GeoItem> kindItems = new ArrayList<GeoItem>();
		String oKind = this.kind;
		// Both "|" and "#" separate kind names: "POIS|BUILDINGS" becomes "POIS#BUILDINGS" and
		// splits into POIS and BUILDINGS.
		oKind = oKind.replace("|", "#");
		String[] tKind = oKind.split("#");

		for (String kindName : tKind) {
			String fileName = getLastStoredFileName(kindName);
			if (allItems == null) {
				// Falls noch keine Geoitems geladen sind ->
				// Versuche
				// diese aus dem File auszulesen.
				try {
					{
						File f = new File(fileName);
						if (f.exists()) {

						}

						GeoItems res = new GeoItems();
						{
							FileInputStream fileIn = new FileInputStream(f);
							Deserializer ser = new Deserializer(fileIn);
							try {
								if (!res.deserialize(ser)) {
									f.delete();
									res = null;
								}
							} finally {
								ser.close();
								fileIn.close();
							}
						}

						// Every item gets the single stored location id, which is the one from the
						// most recently stored tile.
						int locationId = getLocationID();

						for (GeoItem i : res.getItems()) {
							i.setLocationID(locationId);
							i.setKind(kindName);
							kindItems.add(i);
						}
					}
				} catch (Exception ex) {
					// Any read or parse failure makes the whole call return null, and allItems
					// stays unset so a later call tries again.
					ex.printStackTrace();
					return null;
				}
			}
		}		
		if (allItems == null) {
			allItems = new GeoItems();
			allItems.setItems(kindItems);
		}
		return allItems;
	}
	
	protected GeoItems getCachedGeoItems(String kindName, String fileURL, int revision) {
		

		// Generiere Dateinamen aus dem Revisionsverzeichnis sowie dem Hashcode der URL
		String fileName = DirTools.getRevisionDir(activity, revision) + "/" + HashTools.GetHash(fileURL);
		// Recorded before the download so getLastCachedGeoItems can find this file later as the
		// kind's last file.
		storeFileName(kindName, fileName);

		try {
			{

				File f = new File(fileName);
				// The network is contacted only when this revision has no file for the URL yet; a
				// new revision gives a new directory and so a fresh download.
				if (!f.exists()) {

					URL url = new URL(fileURL);
					InputStream input = new BufferedInputStream(url.openStream());
					try {
						// With compression on, the stream is gunzipped before writing, so the file
						// on disk is stored uncompressed.
						if (useCompression)
							input = new GZIPInputStream(input);

						FileOutputStream output = new FileOutputStream(f);
						try {
							// Copy buffer of 1024 * 100 = 102400 bytes.
							byte data[] = new byte[1024 * 100];
							int count;

							while ((count = input.read(data)) != -1) {
								output.write(data, 0, count);
							}

							output.flush();
						} finally {
							output.close();
						}
					} finally {
						input.close();
					}
				}

				GeoItems res = new GeoItems();
				{
					FileInputStream fileIn = new FileInputStream(f);
					try {
						Deserializer ser = new Deserializer(fileIn);
						try {
							// A file that fails to parse is deleted so the next call downloads it
							// again; the null result becomes a "file corrupted" error in
							// loadGeoItems.
							if (!res.deserialize(ser)) {
								f.delete();
								res = null;
							}
						} finally {
							ser.close();
						}
					} finally {
						fileIn.close();
					}
				}

				return res;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

	}

	protected void provideGeoItems() {
		// Must come before the Handler is created, because Handler() binds to the current thread's
		// Looper.
		Looper.prepare();				
		// Process priorities grow lower as the number rises, so 1 is just below the default of 0.
		Process.setThreadPriority(1);
			
		mLoopHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				try {
					// a message without payload ends the loop
					if (msg.obj==null) {
						Looper.myLooper().quit();						
					} else {
						// The payload itself is not read; the rectangle comes from currentRect.
						loadGeoItems();
					}
				} catch (Exception ex) {
				}
					
				
			}
		};

		isMessageLoopInit = true;
		// Blocks this worker thread, handling messages until a null-payload message quits the
		// loop.
		Looper.loop();
	} 
	
	/**
	 * Fills geoItems from the last stored files only, with no network call; any exception returns
	 * null.
	 */
	public ArrayList<GeoItem> loadFromLocalData() {
		try {			
			RevisionCache revisionCache = RevisionCache.getInstance(activity);
			loadedRevision = revisionCache.getRevision();
			String oKind = this.kind;
			oKind = oKind.replace("|", "#");
			String[] tKind = oKind.split("#");
			
			GeoItems items = getLastCachedGeoItems();

			CachedGeoItems cachedItem = new CachedGeoItems(items.getItems());
			
			loadedRevision = revisionCache.getRevision();
			
			ArrayList<GeoItem> allItems = new ArrayList<GeoItem>();
			for (GeoItem item : cachedItem.geoItems) {
				allItems.add(item);
			}			
			
			this.setGeoItems(allItems);
			
			return this.getGeoItems();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public boolean hasLocalFile()
	{
		// The merged item array is stored once, under the stored file name of the first kind.
		GeoItems lastCachedItems = this.getLastCachedGeoItems();

		String oKind = this.kind;
		oKind = oKind.replace("|", "#");
		String[] tKind = oKind.split("#");
		
		// Only the first kind's stored file name is used as the key, because the loop breaks after
		// one put.
		synchronized (cachedItems) {
		for (String kindName : tKind) {
			if (lastCachedItems != null) {
				cachedItems.put(getLastStoredFileName(kindName), new CachedGeoItems(lastCachedItems.getItems()));
				break;
			}
		}
		
		// The list is rebuilt from every cached entry, including tiles loaded earlier over the
		// network.
		if (this.cachedItems != null && this.cachedItems.values() != null && !this.cachedItems.values().isEmpty())
		{
			ArrayList<GeoItem> allItems = new ArrayList<GeoItem>();
			for (CachedGeoItems cachedItem : this.cachedItems.values()) {
				
				for (GeoItem item : cachedItem.geoItems) {
					allItems.add(item);
				}			
			}
			
			this.setGeoItems(allItems);
		}
		
		}
		return this.geoItems != null && this.geoItems.size() > 0;
	}
	
	/**
	 * Calling this refreshes the revision cache; it returns true only when the revision number
	 * went up.
	 */
	public boolean isNewRevisionAvailable()
	{
		RevisionCache revisionObj = RevisionCache.getInstance(activity);
		int oldRevision = revisionObj.getRevision();
		revisionObj.updateRevision(activity, apiKey, kind);
		
		if (revisionObj.getRevision() > oldRevision)
		{
			return true;
		}

		return false;
	}

	public void startLocalLoad()
	{
		this.loadFromLocalData();
	}
	
	
	
	protected void loadGeoItems() {
			
		// isNewRevisionAvailable runs first, so the revision is refreshed on every load; OnCancel
		// is sent only when no new revision exists and just updates are wanted.
		if (!isNewRevisionAvailable() && onlyLoadingUpdates){
				activity.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					callback.OnCancel(GeoItemProvider.this);
				}
			});
			return;
		}
		
		try {			
			RevisionCache revisionCache = RevisionCache.getInstance(activity);
			if (revisionCache.mustUpdate(cacheTimoutInMSec)) {
				revisionCache.updateRevision(activity, apiKey, kind);				
			}
			
			// Without a valid revision no tile URLs can be requested, so the load ends with
			// OnError.
			if (!revisionCache.hasValidRevision()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.OnError(GeoItemProvider.this);
					}
				});
				return;
			}
			
			
			boolean hasNewTiles = false;
			
			String oKind = this.kind;
			oKind = oKind.replace("|", "#");
			String[] tKind = oKind.split("#");
			
			for (int mKind = 0; mKind < tKind.length; mKind++) {
				String kindName = tKind[mKind];
			
					GeoItemProviderRect curRect = currentRect;					
										
					for (int levelOfDetail = 1; levelOfDetail <= 24; levelOfDetail++) {
						if (!this.validLevelOfDetailsCollection.contains(levelOfDetail))
							continue;						
						
						int x1, x2, y1, y2;
						// Tiles per axis are 2^level, e.g. 32768 at level 15; a relative x of 0.5
						// at level 12 gives tile index 0.5 * 4096 = 2048.
						int maxTiles = (int)Math.pow(2, levelOfDetail);						
						
						if (Double.isNaN(curRect.latitude1) || Double.isNaN(curRect.latitude2) || Double.isNaN(curRect.longitude1) || Double.isNaN(curRect.longitude2))
						{
							//In diesem Fall betrachte die gesamte Welt
							x1 = 0;
							// Whole-world case: fixed bounds 0 to 10000000 are sent for every
							// level.
							x2 = 10000000;
							y1 = 0;
							y2 = 10000000;
						}
						else
						{
							RelPoint o1 = MapTileSystem.latLongToRelPoint(curRect.latitude1, curRect.longitude1);
							RelPoint o2 = MapTileSystem.latLongToRelPoint(curRect.latitude2, curRect.longitude2);						
							x1 = (int) (o1.x * maxTiles);
							x2 = (int) (o2.x * maxTiles);
							y1 = (int) (o1.y * maxTiles);
							y2 = (int) (o2.y * maxTiles);
						}
						
						// Example key for the whole world at level 15:
						// POIS#15#0#0#10000000#10000000.
						String key = kindName + "#" + levelOfDetail + "#" + x1 + "#" + y1 + "#" + x2 + "#" + y2;
						if (!queriedTiles.contains(key)) {
							ArrayList<TileInfo> tiles = new TilesWebService().getTilesByBoundingBox(this.activity, apiKey, kindName, levelOfDetail, x1, y1, x2, y2,
									revisionCache.getRevision());
							for (TileInfo item : tiles) {
		
								
								synchronized (cachedItems) {
									// A tile already cached under its URL is skipped with no
									// download.
									if (cachedItems.containsKey(item.getUrl()))
										continue;
								}
		
								GeoItems items = getCachedGeoItems(kindName, item.getUrl(), revisionCache.getRevision());
		
								if (items == null) {
									// Jumps to the catch below and OnError; the key is not added
									// to queriedTiles, so the same request is retried next time.
									throw new Exception("file corrupted");
								}
		
								for (GeoItem i : items.getItems()) {
									i.setLocationID(item.getLocationID());
									i.setKind(kindName);
								}
		
								CachedGeoItems cachedItem = new CachedGeoItems(items.getItems());
								synchronized (cachedItems) {
									cachedItems.put(item.getUrl(), cachedItem);
								}
								// Overwrites the shared location id, so only the last tile's id
								// remains for later disk loads.
								storeLocationID(item.getLocationID());

								hasNewTiles = true;
							}
							
							queriedTiles.add(key);
						}
						
						
					}
			}
			
			// No callback is sent when nothing new was loaded.
			if (!hasNewTiles)
			{
				return;
			}
			
			loadedRevision = revisionCache.getRevision();
			
			ArrayList<GeoItem> allItems = new ArrayList<GeoItem>();
			ArrayList<CachedGeoItems> values;
			synchronized (cachedItems) {
				// A copy of the values is taken under the lock so the merge loop runs without
				// holding it.
				values = new ArrayList<CachedGeoItems>(cachedItems.values());
			}
			for (CachedGeoItems cachedItem : values) {
				
				for (GeoItem item : cachedItem.geoItems) {
					allItems.add(item);
				}			
			}
			
			this.setGeoItems(allItems);					
									
			activity.runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						// getGeoItems is read when the Runnable runs on the UI thread, not when it
						// is posted.
						callback.OnLoaded(GeoItemProvider.this, getGeoItems());
					}
				});
							
		} catch (Exception e) {			
			e.printStackTrace();
			activity.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					callback.OnError(GeoItemProvider.this);
				}
			});
			return;
		}
	}


	/**
	 * Ends the worker's looper through cancel() and clears the flags.
	 */
	public void stop() {				
		cancel();
		isMessageLoopInit = false;
		thread = null;
	}
	
	public void start() {
		// NaN corners make loadGeoItems query the whole world.
		start(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
	}
	
	public void start(double latitude1, double longitude1, double latitude2, double longitude2) {

		GeoItemProviderRect rect = new GeoItemProviderRect();
		rect.latitude1 = latitude1;
		rect.latitude2 = latitude2;
		rect.longitude1 = longitude1;
		rect.longitude2 = longitude2;
		
		// Written before the message is posted; the worker reads it inside loadGeoItems.
		currentRect = rect;
		
		try {
			createThreadAndStart();
		} catch (Exception e) {
			//try it one time by recreate thread
			try {
				// One retry; a second failure is ignored and the send below may fail too.
				createThreadAndStart();
			} catch (Exception e2) {
			}
			
		}
		
		try {		
			Message m = Message.obtain(mLoopHandler);
			// A non-null obj is what makes the handler load instead of quitting.
			m.obj = rect;
			mLoopHandler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void createThreadAndStart() {
		// A new worker is made only when none exists; otherwise the running looper takes the
		// message.
		if (thread == null) {
			thread = new Thread(new Runnable() {
			
				@Override
				public void run() {
					provideGeoItems();
				}
			});
					
			thread.setName("GeoItemProvider: "+kind);		
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();					
			
			// wait until the message loop of the worker thread is ready
			while(!isMessageLoopInit) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	

}
