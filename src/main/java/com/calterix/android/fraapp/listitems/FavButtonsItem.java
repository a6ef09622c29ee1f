/*
 * Shows five favourite shortcut buttons in a list row and opens the chosen favourite when one is
 * tapped. When inflation finishes, onFinishInflate looks up the five button layouts, then
 * updateView sorts the shared favButtons list of the FRAData singleton by its PRIORITY property
 * and writes the NAME of entries 0 to 4 into the buttons. Click listeners are attached only in
 * that same pass. Each click sorts the shared list again before taking its fixed index, so button
 * N acts on the N-th entry in PRIORITY order even if the list changed after the labels were drawn.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.geoitems.GeoItem;

import java.util.Collections;

public class FavButtonsItem extends RelativeLayout{

	/**
	 * Stored by setTableItem; no method shown here reads it back.
	 */
	public TableItem tableItem;
	
	RelativeLayout button1;
	RelativeLayout button2;
	RelativeLayout button3;
	RelativeLayout button4;
	RelativeLayout button5;
	
	public void setTableItem(TableItem ti) {
		tableItem = ti;
	}
	
	private void updateView() {
		//get favs buttons
		FRAData fraData=FRAData.getInstance();
		// Comparator keyed on PRIORITY with multi set to 1, exactly as in sortFav, so the labels
		// and the clicks see the same order.
		GeoItemComparator gic = new GeoItemComparator();
		gic.key = "PRIORITY";
		gic.multi = 1;
		
		if (fraData != null && fraData.favButtons != null) {
			Collections.sort(fraData.favButtons, gic);
			// Needs at least five favourites, because indices 0 to 4 are read without a size
			// check.
			GeoItem gi1 = fraData.favButtons.get(0);
			TextView tv  = ((TextView)button1.findViewById(R.id.text_bring_me_to_button));
			tv.setText(gi1.getProperty("NAME"));
			
			GeoItem gi2 = fraData.favButtons.get(1);
			tv  = ((TextView)button2.findViewById(R.id.text_bring_me_to_button));
			tv.setText(gi2.getProperty("NAME"));
			
			GeoItem gi3 = fraData.favButtons.get(2);
			tv  = ((TextView)button3.findViewById(R.id.text_bring_me_to_button));
			tv.setText(gi3.getProperty("NAME"));
			
			GeoItem gi4 = fraData.favButtons.get(3);
			tv  = ((TextView)button4.findViewById(R.id.text_bring_me_to_button));
			tv.setText(gi4.getProperty("NAME"));
			
			GeoItem gi5 = fraData.favButtons.get(4);
			tv  = ((TextView)button5.findViewById(R.id.text_bring_me_to_button));
			tv.setText(gi5.getProperty("NAME"));
			
			// Listeners are set only when favourites exist, so with no FRAData or no list the
			// buttons keep their layout text and do nothing on tap.
			setOnClickListeners();
		}
	}
	
	private void setOnClickListeners() {
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FRAData fraData=FRAData.getInstance();
				// Re-sorting before the lookup keeps this button bound to the rank it was labelled
				// with, not to whatever position the entry now holds.
				sortFav(fraData);
				GeoItem gi = fraData.favButtons.get(0);
				OpenExecuter.execute(gi, true);
			}
		});
		
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FRAData fraData=FRAData.getInstance();
				sortFav(fraData);
				GeoItem gi = fraData.favButtons.get(1);
				OpenExecuter.execute(gi, true);
			}
		});
		
		button3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FRAData fraData=FRAData.getInstance();
				sortFav(fraData);
				GeoItem gi = fraData.favButtons.get(2);
				OpenExecuter.execute(gi, true);
			}
		});
		
		button4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FRAData fraData=FRAData.getInstance();
				sortFav(fraData);
				GeoItem gi = fraData.favButtons.get(3);
				OpenExecuter.execute(gi, true);
			}
		});
		
		button5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FRAData fraData=FRAData.getInstance();
				sortFav(fraData);
				GeoItem gi = fraData.favButtons.get(4);
				OpenExecuter.execute(gi, true);
			}
		});
	}
	
	/**
	 * Sorts the shared list in place by PRIORITY; any exception from the sort is logged at debug
	 * level and swallowed, and the list keeps whatever order it had.
	 */
	private void sortFav(FRAData fraData) {
		try {
			GeoItemComparator gic = new GeoItemComparator();
			gic.key = "PRIORITY";
			gic.multi = 1;
			Collections.sort(fraData.favButtons, gic);
		} catch (Exception e) {
			Log.d(this.getClass().toString(), "Caught error:"+e.getMessage());
		}
	}
	
	protected void showMap(String url) {
		MapTools.showMap(url);
	}

	private void findButtons() {
		button1 = (RelativeLayout) findViewById(R.id.button1);
		button2 = (RelativeLayout) findViewById(R.id.button2);
		button3 = (RelativeLayout) findViewById(R.id.button3);
		button4 = (RelativeLayout) findViewById(R.id.button4);
		button5 = (RelativeLayout) findViewById(R.id.button5);		
	}

	
	
	public FavButtonsItem(Context context) {
		super(context);
	}
	
	public FavButtonsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The buttons must be found before updateView runs, because it dereferences all five.
		findButtons();
		updateView();
	}
}
