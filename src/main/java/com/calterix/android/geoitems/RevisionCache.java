/*
 * Holds one process-wide record of the data revision. The revision number is persisted in private
 * SharedPreferences under "REVISION". The time of the last successful server check is held only in
 * memory. mustUpdate tells callers when updateRevision should ask the tiles web service again.
 */
package com.calterix.android.geoitems;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * keeps track of the current data revision
 */

class RevisionCache {
	private int revision=0;
	private long ts=0;
	private static RevisionCache instance = null;
	
	private RevisionCache(Context context) {
		//read from preferences
		SharedPreferences sp = context.getSharedPreferences("com.calterix.android.geoitems",Context.MODE_PRIVATE); 
		revision = sp.getInt("REVISION", 0);
	}

	/**
	 * @return current revision.
	 */
	public int getRevision() {
		return revision;
	}

	public static RevisionCache getInstance(Context context) {
		// The context matters only on first creation; contexts passed in later calls are ignored.
		if(instance==null)
			instance = new RevisionCache(context);
		return instance;
	}	
	
	public boolean mustUpdate(long ttl) {
		// A revision of 0 or less means none is known, so an update is needed whatever the ttl.
		if(revision<=0) return true;
		long now = System.currentTimeMillis();
		// ttl is in milliseconds. Because ts is 0 until the first successful check, the first call
		// normally answers true.
		return ((now-ts)>ttl);
	}
	
	public boolean hasValidRevision() {
		return revision >0;
	}
	
	private void storeToFile(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.calterix.android.geoitems",Context.MODE_PRIVATE); 
		Editor editor = sp.edit(); 
		editor.putInt("REVISION", revision); 
		editor.commit();
	}
	
	public void updateRevision(Context context, String apiKey, String collOfTileNames) {
		TilesWebService ws = new TilesWebService(); 
		String[] coll = null; 
		if(collOfTileNames!=null) {
			coll = collOfTileNames.split("\\|");
		}
		int newRevision = ws.getRevisionOfTiles(apiKey, coll);
		// A failed lookup returns 0. In that case both revision and timestamp stay unchanged, so
		// mustUpdate keeps requesting updates.
		if(newRevision<=0)
			return;
		
		this.ts = System.currentTimeMillis();
		
		// The timestamp is refreshed even when the revision is unchanged; only a new revision is
		// written to preferences.
		if(newRevision==revision) return;
		//revision changed. update
		this.revision = newRevision;

		storeToFile(context);
	}



}
