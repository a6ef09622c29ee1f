/*
 * Manages the optional filter, search, close and refresh buttons of a title bar. Each button
 * present in the layout gets a click listener that reports its TitleBarButtonKind to a delegate
 * set later; addButton and the refresh methods show a button and mark it active, and hideButtons
 * and showButtons fade only the active ones, so a caller can hide the bar's buttons for a while
 * and later restore exactly the set that was shown.
 */
package com.calterix.android.fraapp.general;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.calterix.android.fraapp.R;

public class TitleBarButtonProvider 
{
	private ImageButton buttonFilter;
	private ImageButton buttonSearch;
	private ImageButton buttonClose;
	private ImageButton buttonRefresh;
	private ImageButton buttonOptions;
	private ImageButton buttonBack;
	private TitleBarButtonProviderDelegate delegate;
	private TitleBarDropDownView dropDownView;
	private View titleBarView;
	private Activity activity;
	/**
	 * These flags record which buttons the screen has turned on; they decide what showButtons
	 * restores, not the current visibility.
	 */
	private Boolean searchIsActive = false;
	private Boolean refreshIsActive = false;
	private Boolean closeIsActive = false;
	private Boolean filterIsActive = false;
	
	public TitleBarButtonProvider(View titleBarView, Activity activity)
	{
		this.titleBarView = titleBarView;
		this.activity = activity;
		
		this.buttonFilter = (ImageButton) titleBarView.findViewById(R.id.buttonFilter);
		this.buttonSearch = (ImageButton) this.titleBarView.findViewById(R.id.buttonSearch);
		this.buttonClose = (ImageButton) this.titleBarView.findViewById(R.id.buttonClose);
		this.buttonRefresh = (ImageButton) this.titleBarView.findViewById(R.id.buttonRefresh);
		
		// Buttons are optional in the layout, so each listener is attached only when findViewById
		// found the button.
		if (this.buttonFilter != null)
		{
			this.buttonFilter.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The delegate is read at click time, so setButtonProviderDelegate may be
					// called after construction.
					if (delegate != null)
					{
						delegate.onTitleBarButton(TitleBarButtonKind.filter);						
					}
				}
			});			
		}
		
		if (this.buttonSearch != null)
		{
			this.buttonSearch.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (delegate != null)
					{
						delegate.onTitleBarButton(TitleBarButtonKind.search);						
					}
				}
			});			
		}
		
		if (this.buttonClose != null)
		{
			this.buttonClose.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (delegate != null)
					{
						delegate.onTitleBarButton(TitleBarButtonKind.close);						
					}
				}
			});			
		}
		
		if (this.buttonRefresh != null)
		{
			this.buttonRefresh.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (delegate != null)
					{
						delegate.onTitleBarButton(TitleBarButtonKind.refresh);						
					}
				}
			});			
		}
		

	}
	
	public void setButtonProviderDelegate(TitleBarButtonProviderDelegate delegate)
	{
		this.delegate = delegate;
	}

	public void hideButtons() 
	{
		// One loaded fade-out is started on each active button and visibility goes to INVISIBLE;
		// the flags stay set so showButtons brings the same buttons back.
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		
		if (this.buttonFilter != null && this.filterIsActive)
		{
			this.buttonFilter.startAnimation(animation);
			this.buttonFilter.setVisibility(View.INVISIBLE);			
		}
		
		if (this.buttonSearch != null && this.searchIsActive)
		{
			this.buttonSearch.startAnimation(animation);
			this.buttonSearch.setVisibility(View.INVISIBLE);
		}
		
		if (this.buttonClose != null && this.closeIsActive)
		{
			this.buttonClose.startAnimation(animation);
			this.buttonClose.setVisibility(View.INVISIBLE);
		}
		
		if (this.buttonRefresh != null && this.refreshIsActive)
		{
			this.buttonRefresh.startAnimation(animation);
			this.buttonRefresh.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Clears the flag too, so a later showButtons leaves refresh hidden; the refresh button must
	 * exist in the layout.
	 */
	public void hideRefreshButton()
	{
		this.refreshIsActive = false;
		this.buttonRefresh.setVisibility(View.INVISIBLE);
	}
	
	public void showRefreshButton()
	{
		this.refreshIsActive = true;
		this.buttonRefresh.setVisibility(View.VISIBLE);
	}
	
	public void showButtons() 
	{		
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		
		if (this.buttonFilter != null && this.filterIsActive)
		{
			this.buttonFilter.startAnimation(animation);
			this.buttonFilter.setVisibility(View.VISIBLE);			
		}
		
		if (this.buttonSearch != null && this.searchIsActive)
		{
			this.buttonSearch.startAnimation(animation);
			this.buttonSearch.setVisibility(View.VISIBLE);
		}
		
		if (this.buttonClose != null && this.closeIsActive)
		{
			this.buttonClose.startAnimation(animation);
			this.buttonClose.setVisibility(View.VISIBLE);
		}
		
		if (this.buttonRefresh != null && this.refreshIsActive)
		{
			this.buttonRefresh.startAnimation(animation);
			this.buttonRefresh.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The matching button must exist in the layout. Example: after addButton(search), hideButtons
	 * then showButtons fades search out and back in while an inactive filter stays untouched.
	 */
	public void addButton(TitleBarButtonKind kind)
	{
		if (kind == TitleBarButtonKind.filter)
		{
			this.buttonFilter.setVisibility(View.VISIBLE);
			this.filterIsActive = true;
		}
		else if (kind == TitleBarButtonKind.search)
		{
			this.buttonSearch.setVisibility(View.VISIBLE);
			this.searchIsActive = true;
		}
		else if (kind == TitleBarButtonKind.close)
		{
			this.buttonClose.setVisibility(View.VISIBLE);
			this.closeIsActive = true;
		}
		else if (kind == TitleBarButtonKind.refresh)
		{
			this.buttonRefresh.setVisibility(View.VISIBLE);
			this.refreshIsActive = true;
		}
	}
	
	/**
	 * Drops the view and activity references; hideButtons and showButtons load animations from the
	 * activity, so they need it set.
	 */
	public void cleanUp()
	{
		this.titleBarView = null;
		this.activity = null;
	}
}
