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
 * Same cycling key/value row as KeyValueItem, but without its null checks on the value.
 */
public class KeyValueItemClickable extends LinearLayout {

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
		// KeyValue_Value must be non-null, and values[0] is read without a length check.
		values = tableItem.getString(TableItemProperty.KeyValue_Value).split("\n");
		index = 0;
		String key = tableItem.getString(TableItemProperty.KeyValue_Key);
		String value = values[0];

		// The timer is set up on the first call with more than one value since the view was
		// attached. Later items reuse whatever was scheduled then.
		if (firstRun && values.length > 1) {
			final KeyValueItemClickable self = this;
			task = new TimerTask() {

				public void run() {
					self.onUpdateTimer();
				}
			};

			timer = new Timer();
			// cycle through the values only if there is more than one
			if (values.length > 1) {
				// Switches every 3000 ms, after a first delay of 3000 ms.
				timer.scheduleAtFixedRate(task, 3000, 3000);
			}
			firstRun = false;
		}

		keyText.setText(key);
		valueText.setText(value);
	}

	/**
	 * Is always called if Timer is updated
	 */
	protected void onUpdateTimer() {
		// Timer callbacks arrive off the UI thread, so the view update is posted back to it.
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
		// With 3 values, index 1, 2, 3 maps to 1, 2, 0.
		valueText.setText(values[(++index) % values.length]);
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
		// Cancelling on detach stops further posts to a view that is gone. Cycling starts again
		// when the view is attached again or given a new item.
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		timer = null;
		task = null;
		firstRun = true;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (tableItem != null && firstRun) {
			setTableItem(tableItem);
		}
	}

	public KeyValueItemClickable(Context context) {
		super(context);
	}

	public KeyValueItemClickable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
