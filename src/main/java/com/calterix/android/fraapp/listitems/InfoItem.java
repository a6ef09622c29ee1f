package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;

/**
 * Info row that shows the TableItem's obj string in a text view.
 */
public class InfoItem extends RelativeLayout {

	private TextView infoText;
	private ImageView imageInfoItem;

	public InfoItem(Context context) {
		super(context);
	}

	public InfoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Children are looked up on every call, so this only works after inflation. obj must be a
	 * String or the cast throws, and a null obj shows empty text.
	 */
	public void setInfoText(TableItem tableItem) {
		updateView();
		String text = (String) tableItem.obj;
		infoText.setText(text);
	}
	
	private void updateView() {
		infoText = (TextView) findViewById(R.id.textViewInfo);
		imageInfoItem = (ImageView) findViewById(R.id.imageViewInfo);
	}

}
