/*
 * Drives a ViewPager with one page per route step plus back and next arrows. The constructor
 * builds a RoutePartViewerAdapter over route.steps, wires the page listener and arrow buttons, and
 * reports the first step at once; the activity must be a FragmentActivity implementing
 * RouteTurnByTurnDelegate. Scrolling updates arrow visibility and reports the current step, but a
 * step is forwarded only when it is not the one reported last.
 */
package com.calterix.android.fraapp.route_v2.deprecated;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.route_v2.data.Route;
import com.calterix.android.fraapp.route_v2.data.RouteStep;

public class RouteTurnByTurnTopController {
	
    /**
     * Static, so shared by every instance; each constructor overwrites lastPage with its adapter's
     * page count.
     */
    protected static int firstPage = 0;
    protected static int lastPage = 0;
    
    private Activity activity;
    private View viewTurnByTurn;
    private ViewPager pager;
    private ImageButton buttonLeft, buttonRight;
    private PagerAdapter pagerAdapter;
    private Route route;
    private RouteTurnByTurnDelegate delegate;
    private RouteStep currentRouteStep;
    
    public RouteTurnByTurnTopController(Activity activity, View viewTurnByTurn, Route route) {
    	this.viewTurnByTurn = viewTurnByTurn;
    	this.activity = activity;
    	this.route = route;    	
    	delegate = (RouteTurnByTurnDelegate) activity; 
    	
    	pager = (ViewPager) viewTurnByTurn.findViewById(R.id.viewPager);
				
		buttonLeft = (ImageButton) viewTurnByTurn.findViewById(R.id.back);
		buttonRight = (ImageButton) viewTurnByTurn.findViewById(R.id.next);
		
        pagerAdapter = new RoutePartViewerAdapter(((FragmentActivity) this.activity).getSupportFragmentManager(), route.steps.size(),
        										route.steps);    	
        pager.setAdapter(pagerAdapter);
        lastPage = pagerAdapter.getCount();
        
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
			}
			
			@Override
			public void onPageScrolled(int pos, float arg1, int arg2) {				
				// With 5 steps lastPage is 5: at page 0 the back arrow hides, and at page 4 the
				// next arrow hides.
				if(pos == firstPage)
				{
					buttonLeft.setVisibility(View.INVISIBLE);
				}					
				else
				{
					buttonLeft.setVisibility(View.VISIBLE);
				}
				
				if(pos == lastPage-1)
					buttonRight.setVisibility(View.INVISIBLE);
				else
					buttonRight.setVisibility(View.VISIBLE);
				
				// Runs on every scroll callback, so repeats for the same page are filtered in
				// onRouteStepChanged.
				onRouteStepChanged(true);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {				
			}
		});
        
        onRouteStepChanged(false);        
				
		// set back-Buttons ////////
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selPageNo = getSelectedPageNumber();
				// Guards the ends so a click can never move outside 0 to lastPage-1.
				if(selPageNo == 0)
					return;
				
				pager.setCurrentItem(selPageNo - 1);
			}
		});		
		
		// set next-Buttons ////////
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selPageNo = getSelectedPageNumber();
				if(selPageNo == lastPage -1)
					return;
				
				pager.setCurrentItem(selPageNo + 1);
			}
		});
    }

	/**
	 * A route with no steps fails here with an index error, since page 0 is looked up regardless.
	 */
	private void onRouteStepChanged(boolean animate) {
		int selPageNo = getSelectedPageNumber();
		RouteStep step = route.steps.get(selPageNo);
		
		// Reference comparison: the same step object is never reported twice in a row.
		if(currentRouteStep == step)
			return;
		
		if(delegate != null)
			delegate.onRouteStepChanged(step, animate);
		
		currentRouteStep = step;
	}

	private int getSelectedPageNumber() {
		return pager.getCurrentItem();
	}
}
