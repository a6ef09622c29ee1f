/*
 * Runs a title bar with a back button, title, right label and an options button that toggles a
 * drop-down. The bar acts as the drop-down's own delegate: it builds TitleBarDropDownView with
 * itself, then relays item requests, selections and the close event to the delegate set through
 * setDropDownDelegate. Opening hides the back button and any provider buttons and turns the
 * options button; closing reverses both and notifies the delegate. A non-null dropDownView marks
 * the drop-down as open.
 */
package com.calterix.android.fraapp.general;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;

import java.util.ArrayList;

public class TitleBarView implements TitleBarDropDownDelegate 
{
	private ImageButton buttonBack;
	private ImageButton buttonOptions;
	private TextView labelTitle;
	private TextView labelTextRight;
	private View titleBarView;
	private Activity activity;
	private Boolean optionsOpened = false;
	private TitleBarDropDownDelegate dropDownDelegate;
	private TitleBarDropDownView dropDownView;
	/**
	 * Grows by 180 on each open and each close, e.g. 0, then 180 open, then 360 closed, so the
	 * button always turns forward by a half turn.
	 */
	private int rotation = 0;
	public TitleBarButtonProvider titleBarButtonProvider;
	
	public TitleBarView(View titleBarView, Activity activity) 
	{
		this.titleBarView = titleBarView;
		this.activity = activity;
		
		labelTitle = (TextView) titleBarView.findViewById(R.id.textView1);
		labelTextRight = (TextView) this.titleBarView.findViewById(R.id.textView2);
		
		buttonBack = (ImageButton) this.titleBarView.findViewById(R.id.buttonBack);
		buttonOptions = (ImageButton) this.titleBarView.findViewById(R.id.buttonOptions);
		
		buttonBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
		
		buttonOptions.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A tap on the options button always uses an empty context; openDropDown can pass
				// another one.
				onOptionsPressed("");
			}
		});
	}

	protected void onBackPressed() 
	{
		activity.finish();
	}
	
	protected void onOptionsPressed(String context) 
	{
		// Acts as a toggle: a call while the drop-down is open closes it instead of opening one.
		if (dropDownView == null)
		{
			if (titleBarButtonProvider != null)
			{
				titleBarButtonProvider.hideButtons();
			}

			rotation = rotation + 180;
			buttonOptions.animate().rotation(rotation).setDuration(500).start();
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
			
			buttonBack.startAnimation(animation);
			buttonBack.setVisibility(View.GONE);
			
			// Passes this bar as the drop-down delegate, so its calls reach dropDownDelegate
			// through the relay methods below.
			dropDownView = new TitleBarDropDownView(this.titleBarView, this, getActivity(), context);
		}
		else 
		{
			closeDropDown();
		}
	}
	
	public void closeDropDown()
	{
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		
		buttonBack.startAnimation(animation);
		buttonBack.setVisibility(View.VISIBLE);
		
		if (dropDownView != null)
		{
			dropDownView.fadeOut();						
		}
		
		// Cleared after fadeOut so the next options tap opens a fresh drop-down. Calling this with
		// none open still turns the button and notifies the delegate.
		dropDownView = null;

		rotation = rotation + 180;
		buttonOptions.animate().rotation(rotation).setDuration(500).start();
		
		onDropDownClose();
	}
	
	private Activity getActivity() 
	{
		return this.activity;
	}
	
	public void updateTitle(String title)
	{
		labelTitle.setText(title);
	}
	
	/**
	 * The animated flag has no effect; the text changes at once.
	 */
	public void updateTitle(String newtitle, boolean animated) 
	{
		labelTitle.setText(newtitle);
	}
	
	public void updateTitleColor(int color)
	{
		labelTitle.setTextColor(color);
	}
	
	public void setDropDownDelegate(TitleBarDropDownDelegate dropDownDelegate)
	{
		this.dropDownDelegate = dropDownDelegate;
		
		// The options button shows only while a delegate exists to supply rows.
		if (dropDownDelegate == null)
		{
			buttonOptions.setVisibility(View.GONE);
		}
		else 
		{
			buttonOptions.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDropDownClose() 
	{
		if (dropDownDelegate != null)
		{
			dropDownDelegate.onDropDownClose();
		}
		
		if (titleBarButtonProvider != null)
		{
			titleBarButtonProvider.showButtons();
		}
	}

	@Override
	public ArrayList<TableItem> createDropDownItems(String type) 
	{
		if (dropDownDelegate != null)
		{
			return dropDownDelegate.createDropDownItems(type);			
		}
		
		return new ArrayList<TableItem>();
	}

	@Override
	public void onDropDownItemSelected(TableItem tableitem, String type) 
	{
		if (dropDownDelegate != null)
		{
			dropDownDelegate.onDropDownItemSelected(tableitem, type);
		}
	}
	
	public void setOptionsLabel(String label)
	{
		labelTextRight.setText(label);
	}

	public void openDropDown(String context) 
	{
		onOptionsPressed(context);
	}
	
	public void updateDropDownItems(String context)
	{
		if (dropDownView != null)
		{
			dropDownView.updateItems(context);
		}
	}
	
	public void setVisibility(int visibility)
	{
		this.titleBarView.setVisibility(visibility);
	}
	
	public void cleanUp()
	{
		this.activity = null;
		this.titleBarView = null;
	}
}
