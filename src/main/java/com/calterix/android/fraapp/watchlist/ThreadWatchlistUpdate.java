package com.calterix.android.fraapp.watchlist;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.calterix.android.fraapp.data.FRAStrings;

import java.util.ArrayList;

/**
 * This class handles the web service request to add, remove or reload a watchlist items.
 *
 */
public class ThreadWatchlistUpdate extends AsyncTask<Integer, Integer, Boolean> {
    
    private String mac;
    private ArrayList <WatchlistItem> items;
    private String funcName;
    private WatchlistExecution exe;
    Dialog dialog = null;
    
    private IUpdateWatchlistResult updateWatchlist; 
    
    /**
     * Runs off the UI thread once add, remove or get and addExecution have set the fields; exe
     * must be set, since exe.target is read first. Any exception is caught, so the callback only
     * fires for a completed request, and the result is always true.
     */
    @Override
    protected Boolean doInBackground(Integer... params) {
        
        try
        {
            WatchlistWebService watchlistService = new WatchlistWebService("", "");
            
            final Activity target = exe.target;
            
            // Remove shows a progress dialog whenever a target activity is given; Get never shows
            // one.
            if (target != null && funcName.equals("Remove") == true)
            {
                final ThreadWatchlistUpdate threadUpdate = this;
                target.runOnUiThread(new Runnable(){
                    public void run() {               
                        threadUpdate.dialog = ProgressDialog.show(exe.target, "",
                                FRAStrings.getLCIDString("WATCHLIST.REMOVE"));                
                    }
                });     
            }   
            else{
                if (target != null && funcName.equals("Add") == true)
                {
                    //prevent from starting a progress if window is not valid anymore:
                    if (target.isFinishing()==false){
                        final ThreadWatchlistUpdate threadUpdate = this;
                        target.runOnUiThread(new Runnable(){
                            public void run() {               
                                threadUpdate.dialog = ProgressDialog.show(exe.target, "",
                                        FRAStrings.getLCIDString("WATCHLIST.ADD"));
                            }
                        });
                    }
                }
            }
            
            // funcName is one of the fixed strings set by add, remove or get; any other value
            // sends no request.
            if (funcName.equals("Add") == true)
            {
                //now add the items:
                WatchlistResult result = watchlistService.Add(mac, items);
                exe.result = result;    
                // The callback runs on this background thread, so the receiver must post its own
                // UI work.
                updateWatchlist.updateWatchlist(exe);
            }
            else{
                if (funcName.equals("Remove") == true){
                    // Remove and Get also pass the target activity to the service, while Add does
                    // not.
                    WatchlistResult result = watchlistService.Remove(mac, items, target);  
                    exe.result = result;    
                    updateWatchlist.updateWatchlist(exe);
                }
                else{
                    if (funcName.equals("Get") == true){
                        WatchlistResult result = watchlistService.Get(mac, target);   
                        exe.result = result;    
                        updateWatchlist.updateWatchlist(exe);
                    }
                }
            }        
            
            // dialog is assigned by the runnable posted above; the dismissal is queued after it,
            // so dialog is checked on the UI thread.
            if (target != null) {
                final ThreadWatchlistUpdate threadUpdate = this;
                target.runOnUiThread(new Runnable(){
                    public void run() {             
                        //prevent from stopping a progress if window is not valid anymore:
                        if (target.isFinishing()==false && threadUpdate.dialog != null){
                            
                            // Runs on the UI thread, where the dialog was created.
                            threadUpdate.dialog.dismiss();
                            threadUpdate.dialog = null;
                        }            
                    }
                });
            }
        }
        catch (Exception err)
        {
            // Error path: the callback is skipped, so no result reaches Watchlist; only the
            // progress dialog is closed.
            try
            {
                if (exe.target != null) { 
                    final ThreadWatchlistUpdate threadUpdate = this;
                    exe.target.runOnUiThread(new Runnable(){
                        public void run() { 
                            //prevent from stopping a progress if window is not valid anymore:
                            if (exe.target.isFinishing()==false && threadUpdate.dialog != null){
                                
                                threadUpdate.dialog.dismiss();
                                threadUpdate.dialog = null;
                            }     
                        }                        
                    });
                }
            }
            catch (Exception inner)
            {
                // Errors while closing the dialog are only logged, so doInBackground never throws.
                Log.d(getClass().toString(), "Caught error:" + inner.getMessage());   
            }	    
        }
        // The return value never signals failure; callers learn the outcome only through
        // exe.result.
        return true;
    }    
    
    /**
     * adds the list of items to the watchlist. 
     * NOTE: Call execute() method in order to start the HTTP request
     * @param mac The mac ID of the user
     * @param newItems List of watchlist items to add
     * @param updateWatchlist Callback class to implement
     */
    public void add (String mac, ArrayList <WatchlistItem> newItems, IUpdateWatchlistResult updateWatchlist){
        this.mac = mac;
        items = newItems;
        this.updateWatchlist = updateWatchlist;
        this.funcName = "Add";
    }
    
    /**
     * Adds execution class reference. This is some kind of transfer object passing information about parameters passed to the webservice.
     * @param newExecution WatchlistExecution
     */
    public void addExecution (WatchlistExecution newExecution){
        // Must be called before execute(), because doInBackground reads exe.target and writes
        // exe.result.
        this.exe = newExecution;
    }
    
    /**
     * removes the list of items from the watchlist.
     * NOTE: Call execute() method in order to start the HTTP request
     * @param mac The mac ID of the user
     * @param newItems List of watchlist items to remove
     * @param updateWatchlist Callback class to implement     
     */
    public void remove (String mac, ArrayList <WatchlistItem> newItems, IUpdateWatchlistResult updateWatchlist){
        this.mac = mac;
        items = newItems;
        this.updateWatchlist = updateWatchlist;
        this.funcName = "Remove";
    }    
    
    /**
     * Gets the list of items from the watchlist.
     * NOTE: Call execute() method in order to start the HTTP request
     * @param mac - The mac ID of the user programm will try to get its watchlist from
     * @param newItems - not used by the Get request
     * @param updateWatchlist - see Callback interface
     */
    public void get (String mac, ArrayList <WatchlistItem> newItems, IUpdateWatchlistResult updateWatchlist){
        // The Get request never sends newItems; only mac and the target activity are passed to the
        // service.
        this.mac = mac;
        items = newItems;
        this.updateWatchlist = updateWatchlist;
        this.funcName = "Get";
    }    
}
