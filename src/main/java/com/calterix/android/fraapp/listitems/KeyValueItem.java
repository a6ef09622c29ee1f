package com.calterix.android.fraapp.listitems;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Key/value row. The value is split on newlines, and when there are several lines they take turns
 * in the value field.
 */
public class KeyValueItem extends LinearLayout {
	
	private TextView keyText;
	private TextView valueText;
	public TableItem tableItem;
	private String[] values;
	private int index;
	private TimerTask task;
	private Timer timer;
	private Activity activity;
	private Boolean firstRun = true;

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		updateView();
		activity = (Activity) getContext();
		
		// A null value leaves the item with no values.
		if (tableItem.getString(TableItemProperty.KeyValue_Value) != null) {
			values = tableItem.getString(TableItemProperty.KeyValue_Value).split("\n");
		} else {
			values = null;
		}
		index = 0;
		String key = tableItem.getString(TableItemProperty.KeyValue_Key);
		String value = null;
		if (values != null && values.length > 0) {
			value = values[0];
		}

		// Any earlier timer is cancelled and a new one is set up for the current item.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (firstRun || timer == null) {
			final KeyValueItem self = this;
			task = new TimerTask() {

				public void run() {
					self.onUpdateTimer();
				}
			};

			timer = new Timer();
			// cycle through the values only if there is more than one
			if (values != null && values.length > 1) {
				// The first switch comes after 3000 ms and then one every 3000 ms. For example,
				// "A\nB\nC" shows A, B, C, A, and so on.
				timer.scheduleAtFixedRate(task, 3000, 3000);
			}
			firstRun = false;
		}
		
		keyText.setText(key);
		if (value != null) {
			valueText.setText(value);
		} else {
			valueText.setText("");
		}
	}
	
	/**
	 * Is always called if Timer is updated
	 */
	protected void onUpdateTimer() {
		// TimerTask runs on the Timer's background thread, so the text change is posted to the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				updateValues();
			}
		});
	}	
	
	/**
	 * Shows the next value; called by the timer
	 */
	private void updateValues() {
		if (values != null) {
			// Pre-increment then modulo keeps the index in range. With 3 values, index 1, 2, 3
			// maps to 1, 2, 0.
			valueText.setText(values[(++index) % values.length]);	
		}
	}
	
	private void updateView() {
		keyText = (TextView) findViewById(R.id.keyText);
		valueText = (TextView) findViewById(R.id.valueText);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateView();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops posting updates once the view is detached. Cycling starts again when the view is
		// attached or given a new item.
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		timer = null;
		task = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (tableItem != null && timer == null) {
			setTableItem(tableItem);
		}
	}

	public KeyValueItem(Context context) {
		super(context);
	}

	public KeyValueItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

}
