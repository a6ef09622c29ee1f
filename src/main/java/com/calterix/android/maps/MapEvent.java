/*
 * Keeps a list of event handlers, each optionally paired with a Context. fireEvent notifies every
 * handler in registration order, directly on the calling thread, or posted to the Activity's UI
 * thread when a Context was given. Registration, lookup and firing synchronize on this object.
 */
package com.calterix.android.maps;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

class MapEvent {
		
	private ArrayList<Item> items = new ArrayList<Item>();
		
	// ###############################
	
	public MapEvent() {
		
	}

	// ###############################
	
	public synchronized void register(IMapEventHandler handler) {
		register(null, handler);
	}
	
	// ###############################
	
	public synchronized void register(Context context, IMapEventHandler handler) {
		// Re-registering a handler removes its old entry first, so there are no duplicates and the
		// handler moves to the end of the list.
		unregister(handler);
		
		items.add(new Item(context, handler));
	}
	
	// ###############################
	
	public synchronized Item getItem(IMapEventHandler handler) {
		for(Item item : items) {
			// Handlers are matched by identity, not equals.
			if(item.handler == handler) return item;
		}
		
		return null;
	}
	
	// ###############################
	
	public synchronized void unregister(IMapEventHandler handler) {
		Item existing = getItem(handler);
		if(existing != null) {
			items.remove(existing);
		}
	}
	
	// ###############################
	
	public synchronized void clear() {
		items.clear();
	}
	
	// ###############################
	
	public int count() {
		return items.size();
	}
	
	// ###############################
	
	public boolean isEmpty() {
		return count() == 0;
	}

	// ###############################
	
	public synchronized void fireEvent(Object sender, Object tag) {
		// Handlers without a Context run while the lock is held; posted ones run later, after
		// fireEvent returns.
		for (Item item : items) {
			Executor executor = new Executor(item, sender, tag);
			executor.execute();
		}
	}
	
	// ###############################
	
	private class Item {
		public final Context context;
		public final IMapEventHandler handler;
		
		// ###################################
		
		public Item(Context context, IMapEventHandler handler) {
			this.context = context;
			this.handler = handler;
		}
	}
	
	// ###################################
	
	private class Executor {		
		private final Object sender;	
		private final Object tag;
		private final Item item;		
		
		// ###################################
		
		public Executor(Item item, Object sender, Object tag) {
			this.sender = sender;
			this.tag = tag;
			this.item = item;
		}
		
		// ###################################
		
		public void execute() {
			if (item.context == null) {
				item.handler.notify(sender, tag);
			} else {
				// A non-null context must be an Activity, or the cast throws ClassCastException.
				Activity activity = (Activity)item.context;
				activity.runOnUiThread(new Runnable() {								
					
					@Override
					public void run() {
						item.handler.notify(sender, tag);
					}
				});	
			}
		}			
	}
	
	// ###################################
}
