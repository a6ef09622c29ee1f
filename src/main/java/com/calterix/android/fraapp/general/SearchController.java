/*
 * Binds the search box and clear button inside a given view and reports input to a
 * SearchProviderDelegate. Either constructor stores the view and delegate, looks up both widgets,
 * sets the localized hint, then attaches listeners: edits go to updateSearch, focus changes to
 * onFocusSearch, and the clear button empties the box or ends the search.
 */
package com.calterix.android.fraapp.general;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.search.SearchProviderDelegate;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

public class SearchController implements SearchProviderDelegate
{
	private View view;
	private EditText search;
	private RelativeLayout close;
	private Activity activity;
	private SearchProviderDelegate delegate;
	
	public SearchController(View view, TabsNavFragment tabNavFragment, SearchProviderDelegate delegate) 
	{
		this.view = view;
		activity = tabNavFragment.getActivity();
		this.delegate = delegate;
		
		// Must run before the hint and listeners, as search and close stay null until looked up.
		updateViews();
		
		search.setHint(FRAStrings.getLCIDString("SEARCH.HINT"));
		
		addListeners();
		
	}
	
	public SearchController(View view, Activity activity) 
	{
		this.view = view;
		this.activity = activity;
		// The activity must implement SearchProviderDelegate, or this cast throws
		// ClassCastException.
		this.delegate = (SearchProviderDelegate)activity;
		
		updateViews();
		
		search.setHint(FRAStrings.getLCIDString("SEARCH.HINT"));
		
		addListeners();
		
	}
	
	private void addListeners() 
	{
		close.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// Two-step clear: a tap with text present empties the box and sends an empty
				// query; a tap on the already empty box ends the search.
				if (search.getText().length() == 0) 
				{
					search.clearFocus();
					
					if (delegate != null)
					{
						delegate.endSearch();
					}
				}
				else 
				{
					search.setText("");
					search.clearFocus();
					
					if (delegate != null)
					{
						delegate.updateSearch("");
					}
				}
			}
		});
		
		search.addTextChangedListener(new TextWatcher() 
		{
			
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Runs after every edit, so typing sends "a", "ab", then "abc" in turn.
				delegate.updateSearch(s.toString());
			}
		});
		
		search.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (delegate != null)
				{
					delegate.onFocusSearch(hasFocus);
				}
			}
		});
	}
	
	private void updateViews()
	{
		search = (EditText) view.findViewById(R.id.editTextSearch);
		close = (RelativeLayout) view.findViewById(R.id.closeImage);
	}

	public void setHint(String string) 
	{
		search.setHint(string);		
	}

	/**
	 * Empty bodies: the controller reacts to none of these events itself.
	 */
	@Override
	public void startSearch() { }

	@Override
	public void updateSearch(String searchstring) { }

	@Override
	public void endSearch() { }

	@Override
	public void onFocusSearch(Boolean hasFocus) { }

}
