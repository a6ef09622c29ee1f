package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

/**
 * Row that shows a level name and marks the chosen level by putting its background image into the
 * selected state. Both values are read from the TableItem, which stays readable through
 * getTableItem.
 */
public class LevelItem extends RelativeLayout {
	
	private TableItem tableItem;
	private TextView levelLabel;
	private ImageView imageBackground;

	public LevelItem(Context context) {
		super(context);
	}
	
	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		// The child lookup runs on every set, so the view must already be inflated.
		updateViews();
		
		String label = this.tableItem.getString(TableItemProperty.LevelItem_Headline);
		levelLabel.setText(label);
		
		// mark selected level
		Boolean selected = this.tableItem.getBoolean(TableItemProperty.LevelItem_Selected, false);
		// The property defaults to false. setSelected lets a state-list drawable on the image
		// switch to its selected look.
		imageBackground.setSelected(selected);
	}
	
	private void updateViews() {
		levelLabel = (TextView) findViewById(R.id.textView1);
		imageBackground = (ImageView) findViewById(R.id.imageView1);		
	}
	
	public LevelItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TableItem getTableItem() {
		return tableItem;
	}

}
