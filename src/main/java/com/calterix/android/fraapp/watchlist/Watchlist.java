package com.calterix.android.fraapp.watchlist;

import android.app.Activity;

import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.data.FRAMac;
import com.calterix.android.fraapp.tabs.TabsActivity;

import java.util.ArrayList;

/**
 * The Watchlist class represents a wrapper for all operations referring to the application's watchlist.<br> It enables 
 * the program to add, reload or remove items.
 *
 */
public class Watchlist implements com.calterix.android.fraapp.watchlist.IUpdateWatchlistResult {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	static Watchlist instance = new Watchlist();
    
	/**
	 * Singelton pattern: get instance of class
	 * @return Instance of the Watchlist class
	 */
	public static Watchlist getInstance(){
		return instance;
	}
	
	/**
	 * Replaced as a whole on the UI thread whenever a reload returns a different response; readers
	 * see either the old or the new result.
	 */
	public WatchlistResult current = new WatchlistResult();
	
	/**
	 * checks if the watchlist already contains the respective item
	 * @param item Any FRA app object with device specific url (ContentPath).
	 * @return true if the item is found in the watchlist. false if not.
	 */
	public boolean contains(Object item)
	{
		// Matching is by the url that WatchlistTool derives from the object; entries with a null
		// url never match.
		String url = WatchlistTool.getWatchlistUrl(item);
		for (WatchlistItem i : current.items)
			if (i.url != null && i.url.equals(url))
				return true;
		return false;
	}
	
	/**
	 * 
	 * @return MAC address of the current device as user identifier.
	 */
	public static String getUserUID(){
		// This form takes no activity, unlike the private overload used for reloads.
		return FRAMac.getMac();
	}
	
    private String getUserUID(Activity target){
        return FRAMac.getMac(target);
    }	

    @Override
    /**
     * Callback method for result of updateWatchlist processing
     */
    public void updateWatchlist(WatchlistExecution exe) {
        // Add, remove and get results all arrive here, so every result is handled like a reload
        // and may replace current.
        onWatchlistReloaded(exe);
    }  	

  /**
   * adds an item of any FRA app object type to the watchlist
   * @param item Any object from FRA like an POI, FRAServiceItem or Flight
   * @param handlerMethod Name of the handler method, stored with the execution
   * @param target Calling activity
   */
    public void addToWatchlist(Object item, final String handlerMethod, final Activity target)
	{
		WatchlistItem i = new WatchlistItem();
		i.url = WatchlistTool.getWatchlistUrl(item);
		i.type = WatchlistTool.getWatchlistType(item);		

		final WatchlistExecution exe = new WatchlistExecution(); 
		exe.args = i;
		exe.method = handlerMethod;
		exe.target = target;
				
		taskAddToWatchlist(exe);
	}

	/**
	 * The add request always carries a list with exactly one item.
	 */
	private void taskAddToWatchlist(WatchlistExecution exe){
    	ThreadWatchlistUpdate update = new ThreadWatchlistUpdate();
  		//add call parameters:
		ArrayList<WatchlistItem> items = new ArrayList<WatchlistItem>();
		items.add(exe.args);    	
    	update.add(getUserUID(), items, this);  	
    	update.addExecution(exe);
    	update.execute(0);	 
	}
	
	/**
	   * reloads the watchlist web service data and sends out events as soon as the data was received
	   * @param handlerMethod Name of the handler method, stored with the execution
	   * @param target Calling activity
	   */	
	public void reloadWatchlist (final String handlerMethod, final Activity target){
    	
	    //save execution parameters:
	    final WatchlistExecution exe = new WatchlistExecution();
	    exe.method = handlerMethod; 
	    exe.target = target;
        	    
		ThreadWatchlistUpdate update = new ThreadWatchlistUpdate();    			
		//add call parameters:
		ArrayList<WatchlistItem> items = new ArrayList<WatchlistItem>();
		// Get identifies the user through the target activity, while add and remove use the static
		// lookup.
		update.get(Watchlist.getInstance().getUserUID(target), items, this);				
		update.addExecution(exe);			
		update.execute(0);		
	}
	
    /**
     * Called on the background thread. The comparison and swap are posted to a UI thread, so they
     * finish after this method has returned.
     */
    private void onWatchlistReloaded(final WatchlistExecution execution) {
        final boolean[] somethingChanged = { false };
        if (execution.result != null)
        {     
            if (execution.target != null) {
                execution.target.runOnUiThread(new Runnable()
                {
                    public void run() {
                        //only update current watchlist data if it really changed (set according flag)
                        if (Watchlist.getInstance().current.webServiceResponse.equalsIgnoreCase(execution.result.webServiceResponse) == false)
                        {
                            Watchlist.getInstance().current = execution.result;
                            somethingChanged[0] = true;
                        }
                    }
                });
            }
            else{
                //no calling activity: use the UI thread of the tabs activity
                TabsActivity.getInstance().runOnUiThread(new Runnable()
                {
                    public void run() {
                        //only update current watchlist data if it really changed (set according flag)
                        if (Watchlist.getInstance().current.webServiceResponse.equalsIgnoreCase(execution.result.webServiceResponse) == false)
                        {
                            Watchlist.getInstance().current = execution.result;
                            somethingChanged[0] = true;
                        }
                    }
                });
            }
    
            //fire event without waiting for it:
            BroadcastEvents.fireEvent(TabsActivity.getInstance(), "com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
        }
	}
		
    /**
     * removes item of any FRA app object type from the watchlist
     * @param item Any object from FRA like an POI, FRAServiceItem or Flight
     */	
	public void removeFromWatchlist(Object item) {
		// With no handler or target, the task shows no progress dialog and applies the result on
		// the tabs activity's UI thread.
		removeFromWatchlist(item, null, null);
	}    
	
	/**
	   * removes item of any FRA app object type from the watchlist
	   * @param item Any object from FRA like an POI, FRAServiceItem or Flight
	   * @param handlerMethod Name of the handler method, stored with the execution
	   * @param target Calling activity
	   */		
	public void removeFromWatchlist(Object item, final String handlerMethod, final Activity target)
	{
		final WatchlistExecution exe = new WatchlistExecution();
		WatchlistItem i = new WatchlistItem();
		// A remove request carries only the url; type is not set.
		i.url = WatchlistTool.getWatchlistUrl(item);
		exe.args = i; 		
		exe.method = handlerMethod;
		exe.target = target;
		
    	ThreadWatchlistUpdate update = new ThreadWatchlistUpdate();    			
		//add call parameters:
		ArrayList<WatchlistItem> items = new ArrayList<WatchlistItem>();
		items.add(exe.args);		
		update.remove(getUserUID(), items, this);				
		update.addExecution(exe);			
		update.execute(0);		
	}
}
