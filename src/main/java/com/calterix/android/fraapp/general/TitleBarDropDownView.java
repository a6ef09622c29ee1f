/*
 * Shows a dimmed overlay and an options list inside a title bar view as soon as it is built. Rows
 * come from the delegate for a context string and are shown through a TableAdapter; a tap on an
 * option row is passed back with that context, updateItems reloads the rows, and fadeOut hides the
 * list and overlay.
 */
package com.calterix.android.fraapp.general;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.listitems.OptionItem;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;

import java.util.ArrayList;

public class TitleBarDropDownView 
{
	private View titleBarView;
	private TitleBarDropDownDelegate dropDownDelegate;
	private Activity activity;
	private ListView listView;
	private RelativeLayout backGroundColor;
	private ArrayList<TableItem> currentItems;
	private TableAdapter tableAdapter;
	public String context;
	
	public TitleBarDropDownView(View titleBarView, TitleBarDropDownDelegate dropDownDelegate, Activity activity, final String context) 
	{
		this.titleBarView = titleBarView;
		this.dropDownDelegate = dropDownDelegate;
		this.activity = activity;
		
		listView = (ListView) titleBarView.findViewById(R.id.listViewOptions);
		backGroundColor = (RelativeLayout) titleBarView.findViewById(R.id.backGroundColor);
		// Alpha 204 of 255 dims the area behind the list to about 80 percent black.
		backGroundColor.setBackgroundColor(Color.argb(204, 0, 0, 0));
		
		// One fade-in animation is shared by overlay and list so both appear together.
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		
		backGroundColor.startAnimation(animation);
		backGroundColor.setVisibility(View.VISIBLE);
		
		listView.startAnimation(animation);
		listView.setVisibility(View.VISIBLE);
		
		
		currentItems = createCurrentItems(context);
		
		tableAdapter = new TableAdapter(listView.getContext(), currentItems);
		listView.setAdapter(tableAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{				
				// Only OptionItem rows carry a TableItem, so other row views are ignored. The
				// context sent is the constructor argument; updateItems does not change it.
				if (view instanceof OptionItem && TitleBarDropDownView.this.dropDownDelegate != null && view instanceof OptionItem)
				{
					TableItem tableitem = ((OptionItem) view).getTableItem();

					TitleBarDropDownView.this.dropDownDelegate.onDropDownItemSelected(tableitem, context);
				}
			}			
		});
	}

	private ArrayList<TableItem> createCurrentItems(String context) 
	{
		// With no delegate the list is empty rather than null, so the adapter always gets a list.
		if (dropDownDelegate != null)
		{
			return dropDownDelegate.createDropDownItems(context);
		}
		
		return new ArrayList<TableItem>(); 
	}
	
	public void setDropDownDelegate(TitleBarDropDownDelegate dropDownDelegate)
	{
		this.dropDownDelegate = dropDownDelegate;
	}

	/**
	 * Views are only made invisible, not removed; getVisibility then reports INVISIBLE.
	 */
	public void fadeOut() 
	{
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		
		listView.startAnimation(animation);
		listView.setVisibility(View.INVISIBLE);
		
		backGroundColor.startAnimation(animation);
		backGroundColor.setVisibility(View.INVISIBLE);
	}
	
	public void updateItems(String context)
	{
		currentItems = createCurrentItems(context);
		
		tableAdapter.setItems(currentItems);
		tableAdapter.notifyDataSetChanged();
	}

	public int getVisibility()
	{
		return listView.getVisibility();
	}
	
}
