/*
 * Row with a headline and an image, both taken from the TableItem. The headline text comes from
 * ChooseLocationItem_Headline, and the image is the drawable whose name is stored in
 * ChooseLocationItem_Logo. setTableItem looks up the views before setting values, so it must only
 * be called on an inflated row.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class ChooseLocationItem extends RelativeLayout 
{	
	private TableItem tableItem;
	TextView headline;
	ImageView image;
	
	public TableItem getTableItem()
	{
		return tableItem;
	}
	
	public ChooseLocationItem(Context context)
	{
		super(context);
	}
	
	public ChooseLocationItem(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void setTableItem(TableItem tableItem)
	{
		this.tableItem = tableItem;
		updateView();
		setValues();
	}
	
	private void setValues() {
		
		// No null guard exists here, so tableItem must be non-null when this runs.
		headline.setText(tableItem.getString(TableItemProperty.ChooseLocationItem_Headline));
		
		String packageName = getContext().getPackageName();
		String title = tableItem.getString(TableItemProperty.ChooseLocationItem_Logo);
		// The drawable is resolved by name at runtime. getIdentifier returns 0 when the package
		// has no drawable of that name.
		int idtitle = getContext().getApplicationContext().getResources().getIdentifier(title, "drawable", packageName);
		
		image.setImageResource(idtitle);	
	}
	
	private void updateView() {
		
		headline = (TextView) findViewById(R.id.headline);	
		image = (ImageView) findViewById(R.id.imageChooseLocation);
	}
}
