package com.calterix.android.maps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

/**
 * Diese Klasse stellt Standorte bereit. Die Geodaten werden bei Bedarf vom
 * Server geladen.
 * 
 */
class GeoItemProvider
{
	/* Welche Downloadkacheln haben welche Daten */
	class CachedGeoItems
	{
		/**
		 * Item array of one tile. provideGeoItems keys it by tile URL, hasLocalFile by the stored
		 * file path.
		 */
		public final GeoItem[] geoItems;

		public CachedGeoItems(final GeoItem[] arg_geoItems)
		{
			geoItems = arg_geoItems;
		}
	}

	/**
	 * The viewport from start(). Corner 1 gives the first tile indices of the range and corner 2
	 * the last.
	 */
	class GeoItemProviderRect
	{
		public double latitude1;
		public double longitude1;
		public double latitude2;
		public double longitude2;
		public int zoomLevel;
	}

	private ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();

	private final Activity activity;
	private final HashSet<Integer> validLevelOfDetailsCollection;
	private final IGeoItemProviderCallback callback;

	/* Thread, der die Kacheln lädt */
	private Thread thread;

	private final String kind;

	/* mapView, um sich das Revisonscache zu beschaffen */
	private final MapView mapView;

	/* Das Viewportrechteck, das geladen werden soll */
	private GeoItemProviderRect currentRect;
	/* Zuletzt gespeicherte Geodaten je Datei */
	private TreeMap<String, CachedGeoItems> cachedItems = new TreeMap<String, CachedGeoItems>();

	/**
	 * The map view's context must be an Activity, or the cast throws ClassCastException. Duplicate
	 * entries in arg_validLevelsOfDetails collapse into one set entry.
	 */
	public GeoItemProvider(final MapView arg_mapView,
			final String arg_kind,
			final int[] arg_validLevelsOfDetails,
			final IGeoItemProviderCallback arg_callback)
	{
		callback = arg_callback;
		activity = (Activity)arg_mapView.getContext();
		kind = arg_kind;
		mapView = arg_mapView;

		/* Indizes in Hash speichern */
		validLevelOfDetailsCollection = new HashSet<Integer>();

		for (int ii = 0, count = arg_validLevelsOfDetails.length; ii < count; ++ii)
			validLevelOfDetailsCollection.add(arg_validLevelsOfDetails[ii]);
	}

	public synchronized ArrayList<GeoItem> getGeoItems()
	{
		return geoItems;
	}

	public synchronized void setGeoItems(final ArrayList<GeoItem> arg_geoItems)
	{
		geoItems = arg_geoItems;
	}

	/**
	 * Clearing thread ends the loop in provideGeoItems at its next check. A pass already running
	 * still completes and may still post OnLoaded.
	 */
	public void cancel()
	{
		thread = null;
	}

	/**
	 * Returns the parsed tile, downloading it first if the file is not on disk yet. The path is
	 * recorded for offline use before the download is tried. Any exception yields null, and a file
	 * that fails to parse is deleted, so a later call downloads it again.
	 */
	protected GeoItems getCachedGeoItems(final String kind, final String tileName, final int revisionNr)
	{
		try
		{
			// The file name is the hash of the tile URL inside the revision directory, so a new
			// revision gets its own copy of the same URL.
			final String path = DirTools.getRevisionDir(activity, revisionNr) + "/" + HashTools.GetHash(tileName);

			// Immer speichern wir um zu wissen, welche Kate als letztes geladen wurde (offline fall)
			storeFileName(kind, path);

			final File file = new File(path);

			/* Cachen wir das Ding schon? */
			if (!file.exists())
			{
				// A download only happens when no file with this name exists; an existing file is
				// read as it is.
				final BufferedInputStream in = new BufferedInputStream(new URL(tileName).openStream());

				/* Platte beschreiben */
				FileOutputStream fout = null;
				final int bufferSize = 1024 * 100;
				final byte data[] = new byte[bufferSize];
				boolean complete = false;
				try
				{
					fout = new FileOutputStream(file);

					int numRead;
					// read returns -1 only at end of stream, so every chunk, including a short last
					// one, is written.
					while ((numRead = in.read(data)) >= 0)
					{
						fout.write(data, 0, numRead);
					}
					fout.flush();
					complete = true;
				}
				finally
				{
					if (fout != null)
						fout.close();
					in.close();
					// A broken download leaves no partial file to be read as the tile later.
					if (!complete)
						file.delete();
				}
			}

			/* Kachel laden */
			GeoItems returnValue = null;
			returnValue = new GeoItems();
			final FileInputStream ins = new FileInputStream(file);
			final Deserializer deserializer = new Deserializer(ins);
			try
			{
				if (!returnValue.deserialize(deserializer))
				{
					file.delete();
					returnValue = null;
				}
			}
			finally
			{
				deserializer.close();
				ins.close();
			}

			return returnValue;
		}
		catch (Exception e)
		{
		}

		return null;
	}

	/**
	 * Diese Methode lädt die Geodaten für ein Viewport Rechteck
	 */
	protected void provideGeoItems()
	{
		final HashSet<String> evaluatedTiles = new HashSet<String>();
		final TreeMap<String, CachedGeoItems> downloadedTilesRawData = new TreeMap<String, CachedGeoItems>();

		/* Revision Cache um die richtige Revision zu wissen */
		final RevisionCache revisionCache = RevisionCache.getInstance(mapView.getContext());

		/* Testen, ob der Thread noch leben soll */
		boolean fResult;
		while (thread != null)
		{
			try
			{
				// Throttles the loop. Each pass picks up the latest rectangle set by start().
				Thread.sleep(200);

				if (revisionCache.mustUpdate())
					revisionCache.updateRevision(mapView.getContext(), mapView.getApiKey());

				/* Gibt es eine gültige Revision? */
				if (!revisionCache.hasValidRevision())
					continue; // while

				// Read once, so all zoom levels of this pass use the same rectangle even if
				// start() replaces it meanwhile.
				final GeoItemProviderRect rect = currentRect;
				fResult = false;
				// Every valid level from 1 up to the requested zoom is queried, not only the
				// requested one.
				for (int zoomLevel = 1; zoomLevel <= rect.zoomLevel; zoomLevel++)
				{
					if (validLevelOfDetailsCollection.contains(zoomLevel))
					{
						/* Anzahl der Kacheln, damit wir relative Koordinaten bekommen */
						final int numberOfTiles = (int)Math.pow(2, zoomLevel);

						/* Update rect nachsehen */
						final RelPoint r1 = MapTileSystem.latLongToRelPoint(rect.latitude1, rect.longitude1);
						final RelPoint r2 = MapTileSystem.latLongToRelPoint(rect.latitude2, rect.longitude2);

						// The cast truncates. At zoom 3 there are 8 tiles per axis, so relative x
						// 0.6 gives 4.8, which becomes column 4.
						final int tileStartX = (int)(numberOfTiles * r1.x);
						final int tileEndX = (int)(numberOfTiles * r2.x);
						final int tileStartY = (int)(numberOfTiles * r1.y);
						final int tileEndY = (int)(numberOfTiles * r2.y);

						/* Ist der Kachel schon evaluiert? */
						final String mapTileString = this.kind + "#" + zoomLevel + "#" + tileStartX + "#" + tileStartY + "#" + tileEndX + "#" + tileEndY;
						// The key includes kind and zoom level, so the same index range on another
						// level is queried separately.
						if (!evaluatedTiles.contains(mapTileString))
						{
							/* Kacheln beim Webservice abfragen */
							final String apiKey = mapView.getApiKey();

							final TilesWebService tileWebService = new TilesWebService();
							final List<TileInfo> tiles = tileWebService.getTilesByBoundingBox(mapView.getContext(), apiKey, kind, zoomLevel, tileStartX, tileStartY, tileEndX, tileEndY, revisionCache.getRevision());
							boolean fComplete = true;

							for (final TileInfo tileInfo : tiles)
							{
								/* Existiert diese Karte (evtl. in einer anderen Liste) schon? */
								if (downloadedTilesRawData.containsKey(tileInfo.getUrl()))
									continue;

								final GeoItems geoItems = getCachedGeoItems(kind, tileInfo.getUrl(), revisionCache.getRevision());
								// A tile that failed leaves the range unevaluated, so the next pass tries it again.
								if (geoItems == null)
								{
									fComplete = false;
									continue;
								}

								for (final GeoItem item : geoItems.getItems())
								{
									// Null entries get no location or kind but stay in the array
									// that is stored below.
									if (item != null)
									{
										item.setLocationID(tileInfo.getLocationID());

										item.setKind(kind);
									}
								}

								final CachedGeoItems cachedGeoItems = new CachedGeoItems(geoItems.getItems());
								downloadedTilesRawData.put(tileInfo.getUrl(), cachedGeoItems);

								/* Location ID für den Offline-Fall merken */
								storeLocationID(tileInfo.getLocationID());

								// Only set when a new tile URL was added. If a pass brings nothing
								// new, no callback is posted.
								fResult = true;
							}

							/* Diesen Kacheln haben wir evaluiert */
							if (fComplete)
								evaluatedTiles.add(mapTileString);
						}
					}
				} // for

				/* Ergebnis */
				if (fResult)
				{
					/* GeoItems, die wir gerade zu einer großen Liste fügen */
					final ArrayList<GeoItem> downloadedGeoItems = new ArrayList<GeoItem>();
					// The merged list follows TreeMap order, i.e. tiles sorted by URL string.
					for (final CachedGeoItems tile : downloadedTilesRawData.values())
						for (final GeoItem geo : tile.geoItems)
							downloadedGeoItems.add(geo);

					/* Ergebnis anzeigen */
					setGeoItems(downloadedGeoItems);

					// The callback runs later on the UI thread and reads getGeoItems() then, which
					// may already be a newer list.
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							callback.OnLoaded(getGeoItems());
						}
					});
				}
			}
			catch (Exception e)
			{
				Log.d(GeoItemProvider.class.getSimpleName(), e.toString());
				e.printStackTrace();
			}
		}
	}

	public void stop()
	{
		thread = null;
	}

	/**
	 * Stores the arguments unchanged as the new rectangle. Only the first call, or one after
	 * stop(), creates a thread; later calls just replace the rectangle the running loop reads.
	 */
	public void start(final int zoomLevel, final double left, final double top, final double right, final double bottom)
	{
		/* Daten aktualisieren und den Thread starten */
		final GeoItemProviderRect rect = new GeoItemProviderRect();
		rect.zoomLevel = zoomLevel;
		rect.latitude1 = left;
		rect.longitude1 = top;
		rect.latitude2 = right;
		rect.longitude2 = bottom;
		currentRect = rect;

		/* Thread starten */
		if (thread == null)
		{
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					provideGeoItems();
				}
			});
			thread.setName("GeoItemProvider: " + kind);

			/* Mit niedriger Priorität laufen */
			thread.setPriority(Thread.MIN_PRIORITY);

			thread.start();
		}
	}

	/**
	 * Publishes the last stored tile data as geoItems and reports whether any items are present.
	 * The same combined result is stored under each kind's last file name, and cachedItems keeps
	 * entries from earlier calls. If loading fails, those older entries are still published.
	 */
	public boolean hasLocalFile()
	{
		final GeoItems geoItems = getLastCachedGeoItems();

		// kind may list several kinds separated by "|" or "#"; "a|b" gives {"a", "b"}.
		final String[] tmpKinds = kind.replace("|", "#").split("#");

		for (final String k : tmpKinds)
		{
			if (geoItems != null)
			{
				final CachedGeoItems cachedGeoItems = new CachedGeoItems(geoItems.getItems());
				cachedItems.put(getLastStoredFileName(k), cachedGeoItems);
			}
		}

		if (cachedItems != null && cachedItems.values() != null
				&& !cachedItems.values().isEmpty())
		{
			final ArrayList<GeoItem> offlineGeoItems = new ArrayList<GeoItem>();

			for (final CachedGeoItems item : cachedItems.values())
			{
				for (final GeoItem geoitem : item.geoItems)
				{
					offlineGeoItems.add(geoitem);
				}
			}
			setGeoItems(offlineGeoItems);
		}

		return this.geoItems != null && this.geoItems.size() > 0;
	}

	/**
	 * Each kind has its own preference file named by the package prefix plus the kind.
	 */
	private synchronized String getLastStoredFileName(final String kind)
	{
		final SharedPreferences prefs = activity.getSharedPreferences("com.calterix.android.maps" + kind, Context.MODE_PRIVATE);

		return prefs.getString("FILENAME", "");
	}

	/**
	 * One location ID is shared by all kinds and overwritten per tile, so the last tile loaded
	 * wins.
	 */
	private void storeLocationID(final int locationId)
	{
		final SharedPreferences prefs = activity.getSharedPreferences("com.calterix.android.maps", Context.MODE_PRIVATE);
		final Editor edit = prefs.edit();
		edit.putInt("LOCATIONID", locationId);
		edit.commit();
	}

	private synchronized int getLocationID()
	{
		final SharedPreferences prefs = activity.getSharedPreferences("com.calterix.android.maps", Context.MODE_PRIVATE);

		return prefs.getInt("LOCATIONID", 0);
	}

	private synchronized void storeFileName(final String kind, final String path)
	{
		final SharedPreferences prefs = activity.getSharedPreferences("com.calterix.android.maps" + kind, Context.MODE_PRIVATE);
		final Editor edit = prefs.edit();
		edit.putString("FILENAME", path);
		edit.commit();
	}

	/**
	 * Merges the last stored file of every kind. It returns null as soon as one kind's file cannot
	 * be opened or parsed. A file that fails to deserialize is deleted.
	 */
	protected GeoItems getLastCachedGeoItems()
	{
		final ArrayList<GeoItem> offlineGeoItems = new ArrayList<GeoItem>();

		final String[] tmpKinds = kind.replace("|", "#").split("#");

		for (final String k : tmpKinds)
		{
			final String path = getLastStoredFileName(k);

			try
			{
				final File file = new File(path);

				@SuppressWarnings("unused")
				final boolean b = file.exists();

				GeoItems returnValue = null;

				returnValue = new GeoItems();
				final FileInputStream ins = new FileInputStream(file);
				final Deserializer deserializer = new Deserializer(ins);
				try
				{
					if (!returnValue.deserialize(deserializer))
					{
						file.delete();
						returnValue = null;
					}
				}
				finally
				{
					deserializer.close();
					ins.close();
				}

				if (returnValue == null)
				{
					return null;
				}

				// If no ID was stored, every item gets 0.
				final int locationID = getLocationID();
				for (final GeoItem item : returnValue.getItems())
				{
					item.setLocationID(locationID);

					/* Für Studien und Locationsuche, muss die Kategorie drin sein */
					item.setKind(k);

					offlineGeoItems.add(item);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}

		}

		final GeoItems geoItems = new GeoItems();
		geoItems.setItems(offlineGeoItems);
		return geoItems;

	}

	/**
	 * Returns null on any exception. This includes getLastCachedGeoItems returning null, which
	 * makes the next line throw.
	 */
	public ArrayList<GeoItem> loadFromLocalData()
	{
		try
		{
			final RevisionCache revisionCache = RevisionCache.getInstance(activity);

			final int tmpRevisionNumber = revisionCache.getRevision();

			final String[] tmpKinds = kind.replace("|", "#").split("#");

			final GeoItems geoItems = getLastCachedGeoItems();
			final CachedGeoItems cachedGeoItems = new CachedGeoItems(geoItems.getItems());

			/* GeoItems, die wir gerade zu einer großen Liste fügen */
			final ArrayList<GeoItem> downloadedGeoItems = new ArrayList<GeoItem>();
			for (final GeoItem geo : cachedGeoItems.geoItems)
				downloadedGeoItems.add(geo);

			/* Ergebnis anzeigen */
			setGeoItems(downloadedGeoItems);

			return getGeoItems();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

}
