/*
 * Keeps one active TabID for a bar of tab buttons, highlights the matching button and reports each
 * selection to an optional Listener. After inflation, onFinishInflate binds four child buttons to
 * Home, Flights, Watchlist and Shop and sends every click to switchTo. switchTo reads the previous
 * tab before overwriting it, which drives the tracking flag and the scroll-to-top on a repeated
 * tap, then stores the new tab, re-highlights and notifies the listener.
 */
package com.calterix.android.fraapp.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.flights.FlightsFragment;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.home.HomeFragment;
import com.calterix.android.fraapp.home.WebViewFragment;
import com.calterix.android.fraapp.watchlist.WatchlistFragment;

import java.util.ArrayList;

public class TabButtonsCtrl extends LinearLayout {
	
	/**
	 * Starts as Home, so the first highlight and the first tracking area name are Home until a
	 * switch happens.
	 */
	private TabID activeTabID = TabID.Home;
	
	public TabID getActiveTabID() {
		return activeTabID;
	}
	
	/**
	 * Unlike switchTo, this changes only the highlight: no tracking, no scroll-to-top and no
	 * listener call.
	 */
	public void setActiveTabID(TabID tabID) {
		activeTabID = tabID;
		highlightTabs();
	}
	
	/**
	 * Starts empty, so highlightTabs called before inflation finishes loops over nothing.
	 */
	private ArrayList<TabButtonCtrl> buttons = new ArrayList<TabButtonCtrl>();

	public TabButtonsCtrl(Context context) {
		super(context);
	}

	public TabButtonsCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The layout must hold button1, button2, button3 and button5 as TabButtonCtrl views; a
		// missing id gives null here, and setTabID below then throws.
		buttons = new ArrayList<TabButtonCtrl>();
		
		buttons.add((TabButtonCtrl) findViewById(R.id.button1));
		buttons.add((TabButtonCtrl) findViewById(R.id.button2));
		buttons.add((TabButtonCtrl) findViewById(R.id.button3));
		buttons.add((TabButtonCtrl) findViewById(R.id.button5));
		
		buttons.get(0).setTabID( TabID.Home );
		buttons.get(1).setTabID( TabID.Flights );
		buttons.get(2).setTabID( TabID.Watchlist );
		buttons.get(3).setTabID( TabID.Shop );
		
		for (TabButtonCtrl button : buttons) {
			button.setOnClickListener( new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TabButtonCtrl btn = (TabButtonCtrl) v;
					
					switchTo( btn.getTabID() );
				}
			});
		}
		
		highlightTabs();
		TrackingTools.getInstance().setArea(this.activeTabID.toString(), "", "");
	}
	
	public void highlightTabs() {
		for (TabButtonCtrl button : buttons) {
			// Guide has no button, so while Guide is active every button is shown inactive.
			button.setActive( button.getTabID() == this.activeTabID );
		}
    }
	
	public void switchTo(TabID tabID) {
		// Must run before activeTabID is overwritten further down, because keepModule depends on
		// the tab being left: leaving Flights sets it true, leaving any other tab sets it false.
		if ( this.activeTabID == TabID.Flights ) {
			TrackingTools.getInstance().keepModule = true;
		} else {
			TrackingTools.getInstance().keepModule = false;
		}
		
		if ( tabID != TabID.Flights ) {
			TrackingTools.getInstance().writeTrackingPath(TabsActivity.getInstance().getFragmentForTabID(tabID), null, "");
		} else {
			TabsActivity.getInstance().logFlightsFragment();
		}
		
		/*** tab already selected which is clicked on again (=== scroll to top) */ 
		if ( this.activeTabID == TabID.Home && tabID == this.activeTabID) {
			// Tapping the already active tab scrolls its fragment to the top; the code after this
			// chain still runs, so the listener is notified again for the same tab.
			HomeFragment homeFragment = TabsActivity.getInstance().getHomeFragment();
			if (homeFragment != null) {
				homeFragment.scrollToTop();
			}
		} else if ( this.activeTabID == TabID.Flights && tabID == this.activeTabID) { 
			FlightsFragment flightsFragment = TabsActivity.getInstance().getFlightsFragment();
			if (flightsFragment != null) {
				flightsFragment.scrollToTop();
			}
		} else if ( this.activeTabID == TabID.Watchlist && tabID == this.activeTabID) {
			WatchlistFragment watchlistFragment = TabsActivity.getInstance().getWatchlistFragment();
			if (watchlistFragment != null) {
				watchlistFragment.scrollToTop();
			}
		} else if ( this.activeTabID == TabID.Shop && tabID == this.activeTabID) {
			WebViewFragment webViewFragment = TabsActivity.getInstance().getShopFragment();
			if (webViewFragment != null) {
				webViewFragment.scrollToTop();
			}
		}
		
		//continue switching to new tab...
		this.activeTabID = tabID;
		highlightTabs();
		
		// With no listener set, a switch only updates the tracking state and the highlight.
		if ( listener != null ) {
			listener.onTabSelected( tabID );
		}
	}

	///////////////////////// CALLBACKS DECLARATION ///////////////////////////
	
	public interface Listener {
		void onTabSelected(TabID tabID);
	}
	
	private Listener listener;

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void showMyPoints() {
	}
}
