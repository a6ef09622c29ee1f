/*
 * Option row that accepts a MAC address typed into editTextMac. An editor action checks the
 * trimmed text against the six-part hex pattern. A valid MAC is stored upper-cased as the
 * evaluation MAC. Each entry, valid or not, goes to an IMacChanged delegate if there is one and is
 * broadcast.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.debug.DebugSettings;
import com.calterix.android.fraapp.debug.IMacChanged;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

/**
 * Option row with a MAC input. Entering a MAC of six two-digit hex parts joined by ":" stores it
 * as the evaluation MAC; each entry is reported to the Delegate and broadcast as valid or invalid.
 */
public class OptionMacItem extends OptionItem {

	private EditText macInput;

	public OptionMacItem(Context context) {
		super(context);
	}

	public OptionMacItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children exist only after inflation, so the input is looked up here; setTableItem relies
		// on it being set.
		macInput = (EditText) findViewById(R.id.editTextMac);
		macInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				onMacEntered(v.getText().toString().trim());
				// Returning true marks the action as handled, so the keyboard's default action is
				// not done.
				return true;
			}
		});
	}

	@Override
	public void setTableItem(TableItem item) {
		super.setTableItem(item);

		macInput.setText(item.getString(TableItemProperty.Mac, ""));
	}

	private void onMacEntered(String mac) {
		// "a1:B2:c3:D4:e5:F6" matches and is stored as "A1:B2:C3:D4:E5:F6". "A1-B2-C3-D4-E5-F6"
		// and five parts fail.
		boolean valid = mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");

		if (valid) {
			// An invalid entry leaves the previously stored MAC as it is.
			FRASettings.setString(getContext(), DebugSettings.EvalMac, mac.toUpperCase());
		}

		// The delegate is optional; any object that is not an IMacChanged is ignored.
		Object delegate = tableItem.getObject(TableItemProperty.Delegate);
		if (delegate instanceof IMacChanged) {
			((IMacChanged) delegate).onMacChanged(valid);
		}

		BroadcastEvents.fireEvent(getContext(), valid ? BroadcastEvents.ACTION_MAC_INPUT_VALID : BroadcastEvents.ACTION_MAC_INPUT_INVALID);
	}
}
