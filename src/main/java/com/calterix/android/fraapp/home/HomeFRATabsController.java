/*
 * Keeps three tab labels inside tabsView and marks the selected one by giving its text an accent
 * color. setSelectedTabID stores the ID and calls highlightSelected, which repaints all labels and
 * then reports the selection to the delegate taken from the view's context.
 */
package com.calterix.android.fraapp.home;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;

public class HomeFRATabsController {

	private View tabsView;
	public HomeMyFRATabID selectedTabID;

	private TextView account;
	private TextView watchlist;
	private TextView loyality;
	
	private HomeMyFRATabsDelegate delegate;
	
	public HomeFRATabsController(View tabsView)
	{
		this.tabsView = tabsView;
		// The view's context must implement HomeMyFRATabsDelegate or this cast throws
		// ClassCastException, so the delegate is non-null whenever construction succeeds.
		this.delegate = (HomeMyFRATabsDelegate) this.tabsView.getContext();
		
		// Each tab layout holds its label under the same id textView1, so the lookup has to go
		// through that tab's own layout rather than tabsView.
		LinearLayout account = (LinearLayout) this.tabsView.findViewById(R.id.account);
		this.account = (TextView) account.findViewById(R.id.textView1);
		this.account.setText(FRAStrings.getLCIDString("MYFRA.TAB.MYACCOUNT"));
		this.account.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
			}
			
		});
		
		LinearLayout watchlist = (LinearLayout) this.tabsView.findViewById(R.id.watchlist);
		this.watchlist = (TextView) watchlist.findViewById(R.id.textView1);
		this.watchlist.setText(FRAStrings.getLCIDString("MYFRA.TAB.WATCHLIST"));
		this.watchlist.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
			}
			
		});

		LinearLayout loyality = (LinearLayout) this.tabsView.findViewById(R.id.loyality);
		this.loyality = (TextView) loyality.findViewById(R.id.textView1);
		this.loyality.setText(FRAStrings.getLCIDString("MYFRA.TAB.LOYALITY"));
		this.loyality.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
			}
			
		});
		
		// Highlights the account tab by color only; selectedTabID stays unset and the delegate is
		// not told.
		this.account.setTextColor(Color.parseColor("#5064aa"));
		
	}
	
	protected void highlightSelected() {

		// Resetting all three labels to white first means at most one keeps the accent color; a
		// null ID leaves none highlighted.
		this.account.setTextColor(Color.parseColor("#ffffff"));
		this.watchlist.setTextColor(Color.parseColor("#ffffff"));
		this.loyality.setTextColor(Color.parseColor("#ffffff"));

		if (this.selectedTabID == HomeMyFRATabID.MyAccount)
			this.account.setTextColor(Color.parseColor("#5064aa"));
		else if (this.selectedTabID == HomeMyFRATabID.Watchlist)
			this.watchlist.setTextColor(Color.parseColor("#5064aa"));
		else if (this.selectedTabID == HomeMyFRATabID.Loyality)
			this.loyality.setTextColor(Color.parseColor("#5064aa"));
		
		// The delegate hears about every call, even when the ID is unchanged or null.
		if (this.delegate != null)
			this.delegate.onSelectedTabChanged(this.selectedTabID);
	}

	public void setVisibility(Boolean visible)
	{
		// GONE takes the tabs out of the layout, so neighbouring views take over the freed space.
		if (visible)
			this.tabsView.setVisibility(View.VISIBLE);
		else
			this.tabsView.setVisibility(View.GONE);
	}

	public void setSelectedTabID(HomeMyFRATabID id)
	{
		this.selectedTabID = id;
		this.highlightSelected();
	}
}
