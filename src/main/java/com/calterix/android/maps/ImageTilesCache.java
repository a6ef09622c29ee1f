package com.calterix.android.maps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Display;

import java.util.Comparator;
import java.util.HashSet;
import java.util.TreeMap;

/**
 * Responsible for getting tiles from the server or even inside the memory
 * 
 *
 */
class ImageTilesCache {
	private HashSet<Integer> validLevelOfDetails = new HashSet<Integer>();
	private OfflineMaps offlineMaps;
	private TreeMap<ImageTilesKey, ImageTilesBitmapInfo> loadedBitmaps;
	private ImageTilesQueue<ImageTilesKey> needLoad;
	private LoadThread loadThread;
	private MapView mapView;
	/**
	 * Guards loadedBitmaps and needLoad, which are shared by getTile callers and the loader
	 * threads.
	 */
	Object lockMaps = new Object();
	
	final LoadHandler mHandler = new LoadHandler();

	/**
	 * Budget compared with the summed ImageTilesBitmapInfo.size values in handleResult.
	 */
	public final int MAX_BITMAPS_SIZES;

	
	/**
	 * Sets the valid level of details; no map images are expected outside these levels.
	 * @param levelOfdetails
	 */
	public void setValidLevelOfdetails(int[] levelOfdetails) {
		synchronized (validLevelOfDetails) {
			validLevelOfDetails.clear();
			for (int levelOfDetail : levelOfdetails) {
				validLevelOfDetails.add(levelOfDetail);
			}
		}
	}
	
	public boolean isValidLevelOfDetails(int levelOfDetail) {
		synchronized (validLevelOfDetails) {
			return validLevelOfDetails.contains(levelOfDetail);
		}
	}
	
	public ImageTilesCache(MapView tileView) {
		// Calc the maximum size of all bitmaps on the cache
		Activity activity = (Activity) tileView.getContext();
		Display display = activity.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		final int bmw = w > h ? w : h ;
		// Five times the squared longer screen side, with a floor of 1000 px. A 1920x1080 screen
		// gives 5*1920*1920 = 18,432,000; an 800x480 screen gives 5,000,000.
		MAX_BITMAPS_SIZES = (int) (5.0f * (( bmw < 1000) ? (1000 * 1000) : (bmw * bmw)));
		
		loadedBitmaps = new TreeMap<ImageTilesKey, ImageTilesBitmapInfo>();
		needLoad      = new ImageTilesQueue<ImageTilesKey>();
		
		// Sort the needed tiles for loading
		needLoad.setComparator(new Comparator<ImageTilesKey>(){
			@Override
			public int compare(ImageTilesKey object1, ImageTilesKey object2) {
				// Orders queued tiles by sort only; key equality still uses the tile name.
				return Float.compare(object1.sort, object2.sort);
			}});
		
		this.mapView = tileView;
		
		startThreads();
	}
	
	public void setOfflineMaps(OfflineMaps offlineMaps) {
		this.offlineMaps = offlineMaps;
		// Tiles from the previous source are dropped so the switch shows on the next redraw.
		reset();
		Invalidate();
	}
	
	private void Invalidate() {
		mapView.redraw();
	}
	
	/**
	 * Start all Threads needed to load information from cache or server
	 */
	public void startThreads() {
		// The loader returns once its queue is empty, so a dead thread is replaced instead of
		// reused.
		if ((loadThread == null) || (loadThread.isAlive() == false) || (loadThread.isRunning() == false)) {
			loadThread = new LoadThread(this);
			loadThread.start();
			
			while (loadThread.isRunning() == false) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Stop all Threads
	 */
	public void shutdownThreads() {
		if(loadThread != null) {
			// This only signals the loop, which sees it on its next check; tile threads already
			// started still deliver their results.
			loadThread.setRunning(false);
			loadThread = null;
		}
	}
	
	/**
	 * Size of all bitmaps currently saved on memory
	 * @return
	 */
	public int getCacheSize() {
		int currentSize = 0;
	
		synchronized(lockMaps) {
		for (ImageTilesBitmapInfo bitmapInfo: loadedBitmaps.values()) {
			if (bitmapInfo.bitmap != null) {
	        	// Bytes of pixel data: a 256x256 RGB_565 tile has 512 row bytes * 256 = 131,072.
	        	currentSize += bitmapInfo.bitmap.getRowBytes()*bitmapInfo.bitmap.getHeight();
			}
        }
		}

		return currentSize;
	}

	/**
	 * Delete all bitmaps of memory
	 */
	public void reset() {
		// Recycled bitmaps must not be drawn again, so they are recycled and removed under one
		// lock.
		synchronized(lockMaps) {
			for (ImageTilesBitmapInfo bitmapInfo: loadedBitmaps.values()) {
				if (bitmapInfo.bitmap != null)  {
	        		bitmapInfo.bitmap.recycle();
				}
	        }
			loadedBitmaps.clear();
			needLoad.clear();
			System.gc();
		}
	}
	
	/**
	 * Check if tile is on memory
	 * @param levelOfDetails
	 * @param x
	 * @param y
	 * @param level
	 * @return
	 */
	public boolean hasTile(int levelOfDetails, int x, int y, int level) {
		ImageTilesKey index = new ImageTilesKey(levelOfDetails, x, y, level);
		
		synchronized (lockMaps) {
			return loadedBitmaps.containsKey(index);
		}
	}
	
	/**
	 * WARNING This method delete a bitmap from the memory!!!
	 * @param levelOfDetails
	 * @param x
	 * @param y
	 * @param level
	 * @param sort
	 */
	public void cleanTile(int levelOfDetails, int x, int y, int level, float sort)
	{
		ImageTilesKey index = new ImageTilesKey(levelOfDetails, x, y, level);
		// sort takes no part in equality, so any value finds the stored tile.
		index.sort = sort;
		
		synchronized(lockMaps) {
			if (!loadedBitmaps.containsKey(index)) return;
			
			ImageTilesBitmapInfo bitmapInfo = loadedBitmaps.get(index);
			if (bitmapInfo.bitmap != null) {
				bitmapInfo.bitmap.recycle();
			}
			
			loadedBitmaps.remove(index);
		}
	}
	
	/**
	 * Load the tile from the memory or mark it for loading from server/sdcard
	 * 
	 * @param levelOfDetails
	 * @param x the x index of the tile
	 * @param y the y index of the tile
	 * @param level the current building level for indoor maps
	 * @param sort a value, that sorts the tiles to load only visible tiles and not all around. It is like a priority
	 * @return
	 */
	public ImageTilesBitmapInfo getTile(int levelOfDetails, int x, int y, int level, float sort) {
		// Restarts the loader if it exited after draining the queue.
		startThreads();

		
		ImageTilesKey index = new ImageTilesKey(levelOfDetails, x, y, level);
		index.sort = sort;
		
		ImageTilesBitmapInfo result;
		
		synchronized(lockMaps) {
			if (loadedBitmaps.containsKey(index) == false) {
				// With more than 15 queued tiles, new tiles are not queued and null is returned,
				// as for any tile not yet in memory.
				if (needLoad.size() > 15) {
					return null;
				}
				
				// tile is already queued: re-insert it with its new sort value
				if (needLoad.contains(index)) {
					// Equality ignores sort, so remove finds the old entry and add places it by
					// the new sort.
					needLoad.remove(index);
					needLoad.add(index);
					return null;
				}
				
				// keep at most 15 tiles waiting for loading
				while (needLoad.size() > 15) {
					needLoad.removeLast();
				}
				
				needLoad.add(index);
				// The loader may have exited after finding the queue empty.
				startThreads();
				return null;
			}
			
			result = loadedBitmaps.get(index);
			// Refreshes the timestamp used for oldest-first eviction.
			result.timestamp = SystemClock.elapsedRealtime();
		}
		
		return result;
	}
	
	/**
	 * Create the url to get the map image
	 * @param key
	 * @return the full url to call
	 */
	protected String toFullUrl(ImageTilesKey key) {
		String overlayURL = "";
		
		for (String overlay : mapView.getServerOverlays()) {
			// The first overlay opens "&overlay=" and later ones are joined with '|', e.g. a, b
			// gives "&overlay=a|b".
			overlayURL = (overlayURL.length() == 0) ? (overlayURL + "&overlay=") : (overlayURL + "|");
			overlayURL += overlay;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(MapsConfig.getServerURL());
		sb.append("/");
		sb.append("GetImage.aspx");
		sb.append("?");
		sb.append("levelofdetails");
		sb.append("=");
		// The URL carries the level of detail minus one, e.g. key 15 sends levelofdetails=14.
		sb.append(key.getLevelOfDetails() - 1);
		sb.append("&");
		sb.append("tilex");
		sb.append("=");
		sb.append(key.getX());
		sb.append("&");
		sb.append("tiley");
		sb.append("=");
		sb.append(key.getY());
		sb.append("&");
		sb.append("level");
		sb.append("=");
		sb.append(key.getLevel());
		sb.append("&");
		sb.append("apikey");
		sb.append("=");
		sb.append(mapView.getApiKey());
		sb.append(overlayURL);
		
		if(mapView.getSeverTileExtURL() != null) {
			sb.append(mapView.getSeverTileExtURL());
		}
		
		return sb.toString();
	}
	
	protected Bitmap getCachedBitmap(String url)
	{
		RevisionCache cache = RevisionCache.getInstance(mapView.getContext());
		
		// The revision is refreshed first so the lookup uses the current one. Without a valid
		// revision, null is returned.
		if (cache.mustUpdate()) {
			cache.updateRevision(mapView.getContext(), mapView.getApiKey());
		}
		
		if (cache.hasValidRevision() == false) {
			return null;
		}
			
		return BitmapTools.getCachedBitmap(mapView.getContext(), cache.getRevision(), url);			
	}
	
	protected Bitmap createEmptyBitmap() {
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = Bitmap.createBitmap(256, 256, conf);
		// Placeholder used when the offline source has no image: 256x256, opaque background
		// colour.
		bitmap.eraseColor(Color.argb(255, 245, 242, 238));
		return bitmap;
	}
	
	/**
	 * Tells if the map will loaded offline
	 * @param key: the tile key that will be loaded
	 * @return Offline if it will load from SD-card
	 */
	private MapLoadType getMapLoadType(ImageTilesKey key)
	{
		// An offline source with null levels covers every level; otherwise it covers only the
		// listed levels.
		if (offlineMaps == null) {
			return MapLoadType.Online;
		} else	if ((offlineMaps != null) && (offlineMaps.getLevels() == null)) {
			return MapLoadType.Offline;
		} else if ((offlineMaps != null) && (offlineMaps.getLevels() != null) && (offlineMaps.getLevels().contains(key.getLevel()))) {
			return MapLoadType.Offline;
		}
		return MapLoadType.Online;
	}
	
	/**
	 * Load the tile from SD-card or server
	 * @param key
	 * @return
	 */
	protected ImageTilesLoadResult startLoad(ImageTilesKey key) {
		String fullURL = toFullUrl(key);

		boolean isValidLdOfD = isValidLevelOfDetails(key.getLevelOfDetails());
		// Invalid levels of detail give a null bitmap without any I/O.
		if (!isValidLdOfD) {
			return new ImageTilesLoadResult(key, null);
		}

		Bitmap bitmap = null;
		Bitmap finalBitmap = null;

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTempStorage = new byte[16 * 1024];

			MapLoadType mapLoadType = getMapLoadType(key);
				
			switch(mapLoadType) {
				// get the tile from SD-card 
				case Offline:
					bitmap = offlineMaps.getImage(key.getLevelOfDetails(), key.getX(), key.getY(), key.getLevel(), mapView.apiKey);
					break;
				// get the tile from server
				case Online:
					bitmap = getCachedBitmap(fullURL);
					// An online miss yields null, while a missing offline tile becomes the
					// placeholder.
					if (bitmap == null) {
						return new ImageTilesLoadResult(key, null);
					}
					break;
				default:
					return new ImageTilesLoadResult(key, null);
			}
				
			if (bitmap == null) {
				bitmap = createEmptyBitmap();
			}
				
			// RGB_565 uses half the memory per pixel of ARGB_8888; the source is recycled right
			// after the copy.
			finalBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
			bitmap.recycle();
				
			return new ImageTilesLoadResult(key, finalBitmap);
		} catch (OutOfMemoryError oome) {
			// On OutOfMemoryError both bitmaps are released and a null result is returned.
			System.gc();
			if (bitmap != null &&
				!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (finalBitmap != null && 
				!finalBitmap.isRecycled()) {
				finalBitmap.recycle();
			}
			System.gc();
		} catch (Exception e) {
			e.getMessage();
			return new ImageTilesLoadResult(key, finalBitmap);
		}
		
		return new ImageTilesLoadResult(key, null);
	}
	
	/**
	 * Threads Handling
	 * 
	 *
	 */
	class LoadThread extends Thread {
		private ImageTilesCache tileCache;
		private volatile boolean running = true;
		
		protected LoadThread(ImageTilesCache tCache) {
			tileCache = tCache;
			setName("ImageLoader Thread");
		}
		
		public boolean isRunning() {
			return running;
		}
		
		public void setRunning(boolean run) {
			running = run;
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(1);
			while (running) {
				
				try {
					try {
						// Pause between dispatches; each dequeued tile gets its own thread.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					ImageTilesKey i = null;
					
					// the thread ends when nothing is left to load
					synchronized(lockMaps) {
						if (needLoad.size() == 0) {
							running = false;
							return;
						}
						// The key leaves the queue before loading, so getTile may queue it again
						// meanwhile; handleResult removes it after storing.
						i = needLoad.removeFirst();
					}
					
					try {
						// The key travels as the thread tag and is read back inside run().
						TaggedThread taggedThread = new TaggedThread(new Runnable() {
							@Override
							public void run() {
								try {
									android.os.Process.setThreadPriority(1);

									TaggedThread currentThread = (TaggedThread)Thread.currentThread();

									ImageTilesLoadResult obj = tileCache.startLoad((ImageTilesKey)currentThread.getTag());

									// Delivery goes through handleResult, which takes lockMaps
									// itself.
									mHandler.handleResult(obj);
								} catch	(Exception e) {
								}
							}
						}, i);
						
						taggedThread.start();
					} catch (OutOfMemoryError oome) {
						System.gc();
						TaggedThread taggedThread = new TaggedThread(new Runnable() {
							@Override
							public void run() {
								try {
									android.os.Process.setThreadPriority(1);

									TaggedThread currentThread = (TaggedThread)Thread.currentThread();

									ImageTilesLoadResult obj = tileCache.startLoad((ImageTilesKey)currentThread.getTag());

									mHandler.handleResult(obj);
								} catch	(Exception e) {
								}
							}
						}, i);
						
						taggedThread.start();
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	class LoadHandler {
		
		private int getCurrentBitmapSizes() {
			int currentSize = 0;
			
			for (ImageTilesBitmapInfo bitmapInfo : loadedBitmaps.values()){
				currentSize += bitmapInfo.size;
			}
			
			return currentSize;
		}
		
		protected void removeOldestItemFromCache() {
			ImageTilesKey oldestKey = null;
			long oldestTimestamp = Long.MAX_VALUE;
			
			ImageTilesBitmapInfo info;
			for (ImageTilesKey key : loadedBitmaps.keySet()) {
				info = loadedBitmaps.get(key);
				// Because of <=, among equal timestamps the last key in TreeMap order is evicted.
				if (info.timestamp <= oldestTimestamp) {
					oldestKey = key;
					oldestTimestamp = info.timestamp;
				}
			}
			
			if (oldestKey == null) {
				return;
			}
			
			
			info = loadedBitmaps.remove(oldestKey);
			if ((info != null) && (info.bitmap != null)) {
				info.bitmap.recycle();
			}
		}
		
		public void handleResult(ImageTilesLoadResult obj) {
			try {
				synchronized(lockMaps) {
					ImageTilesKey key = obj.key;
					Bitmap bitmap = (Bitmap) obj.obj;
					// A reloaded tile replaces the previous bitmap, which is recycled.
					if (loadedBitmaps.containsKey(key)) {
						ImageTilesBitmapInfo info = loadedBitmaps.get(key);
						Bitmap oldBitmap = info.bitmap;
						loadedBitmaps.remove(key);
						if (oldBitmap != null) {
							oldBitmap.recycle();
						}
					}
					
					// A null bitmap is stored too, so hasTile reports it and getTile stops queuing
					// it.
					loadedBitmaps.put(key, new ImageTilesBitmapInfo(bitmap));
					
					// Evicts oldest-first until within budget; this may evict the tile just
					// stored.
					while (getCurrentBitmapSizes() > MAX_BITMAPS_SIZES) {
						removeOldestItemFromCache();
					}
					
					needLoad.remove(key);
					
					if (bitmap != null) {
						Invalidate(); 
					}
				}
			} catch (Exception e) {
				System.gc();
			}
		}
	}
}
