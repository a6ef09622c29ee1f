/*
 * Drives an animated panel that offers navigation to a flight's gate or check-in. The constructor
 * looks up the panel's text views and hides each button whose target is unavailable. It then wires
 * clicks: the quit view animates the panel away, and every other button passes a fixed target key
 * to the delegate. show() runs the entrance animation and makes the panel visible.
 */
package com.calterix.android.fraapp.flights;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;

public class NavigationToProvider {
	private View view;
	private TextView quit, button1, button2, button3;
	private Flight flight;
	private NavigationToProviderDelegate delegate;
	
	/**
	 * Views must be looked up before listeners are attached, since addListeners works on the
	 * fields that updateViews fills.
	 */
	public NavigationToProvider(RelativeLayout layout, Flight fl, NavigationToProviderDelegate delegate) {
		this.delegate = delegate;
		this.view = layout;
		
		this.flight = fl;
		
		updateViews();
		addListeners();	
	}
	
	private void addListeners() {
		if(quit != null) {
			quit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClose();
				}
			});
		}
		if(button1 != null) {
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are ignored when no delegate was given.
					if(delegate != null)
						delegate.onNavigationChoosen("NAVIGATE.GATE");
				}
			});
		}
		if(button2 != null) {
			button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(delegate != null)
						delegate.onNavigationChoosen("NAVIGATE.CHECKIN");
				}
			});
		}	
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null)
					delegate.onNavigationChoosen("NAVIGATE.HALL");
			}
		});
	}
	
	private void onClose() {
		// false lets each added animation keep its own interpolator; fly_out and hide_slow run
		// together.
		AnimationSet anim = new AnimationSet(false);
		Animation fly = AnimationUtils.loadAnimation(view.getContext(), R.anim.fly_out);
		Animation show = AnimationUtils.loadAnimation(view.getContext(), R.anim.hide_slow);
		anim.addAnimation(fly);
		anim.addAnimation(show);
		view.startAnimation(anim);
		// Marks the panel invisible so it stays hidden and takes no clicks once the animation
		// ends.
		view.setVisibility(View.INVISIBLE);
	}
	
	private void updateViews() {
		quit = (TextView) view.findViewById(R.id.buttonQuit);
		button1 = (TextView) view.findViewById(R.id.button1);
		button2 = (TextView) view.findViewById(R.id.button2);
		button3 = (TextView) view.findViewById(R.id.button3);

		quit.setText(FRAStrings.getLCIDString("FUNC.SEND.ACTION.CANCEL"));
		// The gate button shows only when the flight has a non-empty sre value; null and empty are
		// treated alike.
		if(flight.sre == null || flight.sre.length() == 0) {
			button1.setVisibility(View.GONE); // Navigate to gate
		} else {
			button1.setText(FRAStrings.getLCIDString("FLIGHTDETAILS.ROUTE.GATE"));
		}
		// The check-in button needs both a departure and a non-empty ase value; arrivals never get
		// it.
		if(flight.kind == FlightKind.Departure && flight.ase != null && flight.ase.length() != 0) {
			button2.setText(FRAStrings.getLCIDString("FLIGHTDETAILS.ROUTE.CHECKIN"));				
		} else {
			button2.setVisibility(View.GONE); // navigate to check-in
		}		
		// The hall option is hidden in every case.
		button3.setVisibility(View.GONE); // navigate to hall
	}
    
	public void show() {
		AnimationSet anim = new AnimationSet(false);
		Animation fly = AnimationUtils.loadAnimation(view.getContext(), R.anim.fly_in);
		Animation show = AnimationUtils.loadAnimation(view.getContext(), R.anim.show_slow);
		anim.addAnimation(fly);
		anim.addAnimation(show);
		view.startAnimation(anim);
		view.setVisibility(View.VISIBLE);
	}

}
