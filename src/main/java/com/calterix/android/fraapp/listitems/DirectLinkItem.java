/*
 * Row with up to two link buttons fed from a list of GeoItems in the table item. onFinishInflate
 * finds the views, wires each button to ImageGridTools.execute with index 0 or 1, and runs
 * updateView; setTableItem later stores the item and runs updateView again to fill the labels and
 * show or hide the right side.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

/**
 * List element with a left and a right direct link button.
 * 
 */
public class DirectLinkItem extends LinearLayout {

	private ImageView arrowLeft;
	private ImageView arrowRight;

	/** tableItem.obj is a list of GeoItems */
	public TableItem tableItem;
	private TextView textLeft;
	private TextView textRight;

	private LinearLayout buttonLeft;
	private LinearLayout buttonRight;
	
	/**
	 * Sets the data to present from the table item to the corresponding UI elements and hides the right link if there is no second item.
	 * @param tableItem
	 */
	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		updateView();
	}
	
	private void updateView(){
		
		// Right after inflation no item is set yet, so these early returns keep onFinishInflate
		// from failing.
		if(tableItem == null)
			return;
		
		if(tableItem.obj == null)
			return;

        @SuppressWarnings("unchecked")
		ArrayList<GeoItem> items = (ArrayList<GeoItem>)tableItem.obj;
		
        // Both labels are cleared first so a reused row drops old text when hasIndex rejects an
        // index.
        textLeft.setText("");
        textRight.setText("");
        // Only indexes 0 and 1 are shown; further items are looped over but ignored. Example:
        // three items all accepted by hasIndex give labels for items 0 and 1 only.
        for(int i = 0; i < items.size(); i++)
        	if(ImageGridTools.hasIndex(tableItem, i)){
        		if(i == 0)
        			textLeft.setText(ImageGridTools.getLabel(items.get(i)));
        		else if(i == 1)
        			textRight.setText(ImageGridTools.getLabel(items.get(i)));
        	}
	
        // INVISIBLE, unlike GONE, keeps the space of the hidden views. Example: a one-item list
        // shows only the left label and arrow.
        if(items.size() <= 1){
        	textRight.setVisibility(View.INVISIBLE);
        	arrowRight.setVisibility(View.INVISIBLE);
        } else {
        	textRight.setVisibility(View.VISIBLE);
        	arrowRight.setVisibility(View.VISIBLE);
        }
        
        
	}

	public DirectLinkItem(Context context) {
		super(context);
	}

	public DirectLinkItem(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * Runs once the XML children exist; the views must be found here before setTableItem is
	 * called, since updateView uses them without null checks.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();

		findUIElements();
		updateView();
	}

	private void findUIElements() {

		arrowLeft = (ImageView) findViewById(R.id.image1);
		textLeft = (TextView) findViewById(R.id.textView1);

		arrowRight = (ImageView) findViewById(R.id.image2);
		textRight = (TextView) findViewById(R.id.textView2);

		buttonLeft = (LinearLayout) findViewById(R.id.buttonLeft);
		buttonRight = (LinearLayout) findViewById(R.id.buttonRight);
	

		
		
		buttonLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the tableItem field at click time, so the listener acts on the most
				// recently set item.
				ImageGridTools.execute(tableItem, 0);
			}
		});
		
		buttonRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageGridTools.execute(tableItem, 1);
			}
		});
		

	}

}
