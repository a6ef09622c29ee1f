/*
 * Sends a batch of mobile events to the server on a background thread, making one post per CSI
 * group. doInBackground puts the events into buckets by CSI in a TreeMap and walks the groups from
 * highest CSI to lowest. It sorts each group oldest first by event date and posts it through a new
 * MidtierServices instance. The optional ResultHandler hears per group whether that group was
 * posted or failed, so one failed group does not stop the later ones. Any other throwable ends the
 * loop, is logged, and shuts down the collector.
 */
package com.ralnoro.mkt.mobile.sdk.tasks;

import android.os.AsyncTask;

import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.domain.EventList;
import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServices;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServicesException;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServicesFactory;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Posts events asynchronously.
 */
public class PostEventsTask extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Optional; when null, outcomes are only logged.
	 */
	private ResultHandler handler;
	private List<MobileEvent> events;
	
	public interface ResultHandler {
		public void handleSuccess(List<MobileEvent> events);
		public void handleFailure(List<MobileEvent> events, Exception exception);
	}
	
	private static final String TAG = PostEventsTask.class.getSimpleName();

	/**
	 * Package-private, so only this package creates tasks; the given list is read later in
	 * doInBackground, off the calling thread.
	 */
	PostEventsTask(ResultHandler handler, List<MobileEvent> events) {
		super();
		this.handler = handler;
		this.events = events;
	}

	protected Void doInBackground(Void... params) {
		
		try {
			
			// group the events by the CSI from the site
			TreeMap<Long, EventList> groupedEvents = new TreeMap<Long, EventList>();
			// Example: events with CSI 7, 3, 7 build {3:[e2], 7:[e1,e3]}, and the descending walk
			// then posts the CSI 7 group first.
			for (MobileEvent event : events) {
				EventList list = groupedEvents.get(event.getcsi());
				if (list == null) {
					list = new EventList();
					groupedEvents.put(event.getcsi(), list);
				}
				list.add(event);
			}
			
			// iterate over the pre-sorted map in reverse order
			Collection<EventList> eventLists = groupedEvents.descendingMap().values();
			for (EventList list : eventLists) {
				
				// post the events for each site
				MidtierServices midtier = MidtierServicesFactory.newMidtierServices();
				// list.get(0) cannot fail here because every group is created together with its
				// first event.
				SLog.d(PostEventsTask.class.getSimpleName(), 
						String.format("Posting %d events for CSI: %d", list.size(), list.get(0).getcsi()));
				
				// sort them again by date from oldest to newest
				Collections.sort(list, new Comparator<MobileEvent>() {
					@Override
					public int compare(MobileEvent o1, MobileEvent o2) {
						return o1.getEventDateTime().compareTo(o2.getEventDateTime());
					}
				});
					
				// A MidtierServicesException fails only this group; handleFailure receives the
				// same date-sorted list and the loop moves on.
				try {
					
					midtier.postEvents(list);
					
					// let the handler know the events were successfully posted
					if (handler != null) {
						handler.handleSuccess(list);
					}
					
				} catch (MidtierServicesException e) {
					SLog.e(TAG, "Error posting events: %s::%s", e.getClass().getSimpleName(), e.getLocalizedMessage());
					if (handler != null) {
						handler.handleFailure(list, e);
					}
				}
				
				
			}
			
		} catch (Throwable e) {
			// Reached for any other throwable, including one raised inside a handler callback, so
			// the remaining groups are skipped.
			SLog.e(e, TAG, "Error in background task: " + e.getLocalizedMessage());
			SASCollector.getInstance().shutdown();
		}
		
		// Nothing is returned; results reach callers only through the handler.
		return null;
	}
	
}
