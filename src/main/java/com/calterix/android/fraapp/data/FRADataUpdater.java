/*
 * Starts a background thread named FRADataUpdater that broadcasts the ACTION_UPDATE_FRA_DATA event
 * through the TabsActivity instance: once at once, then every ten minutes, for as long as the
 * process lives.
 */
package com.calterix.android.fraapp.data;

import com.calterix.android.fraapp.tabs.TabsActivity;

/**
 * schedule the frequent broadcast of ACTION_UPDATE_FRA_DATA events
 * 
 *
 */
public class FRADataUpdater {
	private Thread threadLoop;

	public FRADataUpdater()
	{
		
	}
	
	/**
	 * Each call starts a new thread and overwrites threadLoop, so calling it twice gives two loops
	 * broadcasting at the same time.
	 */
	public void run() {
		threadLoop = new Thread(new Runnable() {

			public void run() {

				runUpdate();
			}
		});
		
		threadLoop.setName("FRADataUpdater");
		threadLoop.start();
	}
	
	protected void runUpdate()
	{
		// The outer loop restarts broadcasting after any exception, including an interrupt during
		// sleep, so the thread never ends.
		while (true) {
			try {
				while (true) {
					BroadcastEvents.fireEvent(TabsActivity.getInstance(), "com.calterix.android.fraapp.data.ACTION_UPDATE_FRA_DATA");

					// one event every ten minutes
					Thread.sleep(10 * 60 * 1000);
				}
			} catch (Exception error) {
				// keep looping
			}
		}
	}
}
