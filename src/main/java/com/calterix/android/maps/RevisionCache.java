package com.calterix.android.maps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Caches an update the Revision from the Maps-Web-Service. This value must be used
 * by the application once it has to load a map, so that maps are equal. (An updated map on the Server
 * will result into another hash code).
 *
 */
class RevisionCache
{
  private long ts = 0;
  private int revision = 0;
  /**
   * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
   */
  private final long ValidTSDiff = 1000 * 60 * 60;

  /**
   * Creates a RevisionCache-Blancoobject
   */
  private RevisionCache(Context context)
  {
    // read current revision from file
    SharedPreferences prefs = context.getSharedPreferences("com.calterix.android.maps", Context.MODE_PRIVATE);
    // The revision survives restarts, but ts starts at 0. So the first mustUpdate after a start
    // returns true even when a revision is stored.
    this.revision = prefs.getInt("REVISION", 0);
  }

  /**
   * Retrieves the current valid revision to use for loading maps
   * @return Revision, or ZERO for no valid revision
   */
  public synchronized int getRevision()
  {
    return this.revision;
  }

  private static RevisionCache instance = null;
  public static synchronized RevisionCache getInstance(Context context)
  {
    if (RevisionCache.instance == null)
    {
      RevisionCache.instance = new RevisionCache(context);
    }

    return RevisionCache.instance;
  }

  /**
   * Checks if a update of the Revision must be done. This is true if the last-revision is not valid.
   * @return TRUE if update of revision is needed, else FALSE.
   */
  public synchronized boolean mustUpdate()
  {
    // Zero or a negative value means no valid revision.
    if (this.revision <= 0)
      return true; // never loaded correct revision

    long diff = System.currentTimeMillis() - this.ts;
    return diff > this.ValidTSDiff;
  }

  public synchronized boolean hasValidRevision()
  {
    return this.revision > 0;
  }

  private synchronized void storeToFile(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences("com.calterix.android.maps", Context.MODE_PRIVATE);
    // commit writes synchronously before returning.
    prefs.edit().putInt("REVISION", this.revision).commit();
  }

  /**
   * Updates the revision by loading a new one from Server. If this is loaded successful, the ts timestamp gets new
   * @param context Used for access to the file-system
   * @param serviceName Name of the webservice which provides the getRevision()
   */
  public synchronized void updateRevision(Context context, String serviceName)
  {
    // The network call runs while holding the object lock, so every other synchronized method
    // waits for it.
    TilesWebService serviceClient = new TilesWebService();
    int revision = serviceClient.getRevision(serviceName);
    // On failure the old revision and ts stay, so mustUpdate keeps returning true and the next
    // call retries.
    if (revision <= 0)
      return; // failed to get a valid revision

    // use the result
    this.ts = System.currentTimeMillis();
    if (revision != this.revision)
    {
      // revision has changed -> store it
      this.revision = revision;
      this.storeToFile(context);
    }
  }
}
