/*
 * Runs the search header of the location chooser. It sets the field's hint by Start or Dest,
 * closes the activity from the back button, and forwards every text change to the delegate's
 * updateSearch. Views are looked up through the activity, so the activity's layout must already be
 * set when the constructor runs.
 */
package com.calterix.android.fraapp.route_v2.chooselocation;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;

public class ChooseLocationTopController
{
	// the parent activity
	private Activity activity;
	
	// the top view of this screen
	private View locationTopView;
	
	ImageView buttonBack;
	
	AutoCompleteTextView textView;
	
	ChooseLocationTopDelegate delegate;
	
	ChooseLocationKind kind;
	
	public ChooseLocationTopController(Activity activity, View locationTopView, 
			ChooseLocationTopDelegate delegate, ChooseLocationKind kind)
	{
		this.activity = activity;
		this.locationTopView = locationTopView;
		this.delegate = delegate;
		this.kind = kind;
		
		textView = (AutoCompleteTextView)activity.findViewById(R.id.auto);
		if(this.kind == ChooseLocationKind.Start)
			textView.setHint(FRAStrings.getLCIDString("CHOOSELOCATION.START"));
		else
			textView.setHint(FRAStrings.getLCIDString("CHOOSELOCATION.DEST"));
		
		// back button
		buttonBack = (ImageView)activity.findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				ChooseLocationTopController.this.activity.finish();
			}
		});
		
		// add a listener to the search text
		textView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Fires on every edit, deletions included, so the delegate always gets the whole
				// current text. With no delegate set, changes are dropped.
				if(ChooseLocationTopController.this.delegate != null)
					ChooseLocationTopController.this.delegate.updateSearch(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
	}
}
