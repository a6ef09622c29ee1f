/*
 * A row that shows a title and a logo from its TableItem. The MyFraImage property is resolved by
 * name to a drawable in this app's package.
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
import com.calterix.android.fraapp.tabs.TabsActivity;

public class MyFraItem extends RelativeLayout {

	private TableItem tableItem;
	private TextView textHeadline;
	private ImageView imageLogo;

	public TableItem getTableItem() {
		return tableItem;
	}

	public MyFraItem(Context context) {
		super(context);
	}

	public MyFraItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem item) {
		tableItem = item;
		updateViews();
		setTexts();
	}

	private void setTexts() {
		textHeadline.setText(tableItem
				.getString(TableItemProperty.MyFraTitle));
		// A missing MyFraImage property becomes an empty name; getIdentifier returns 0 when no
		// drawable has the given name.
		String imageName = tableItem.getString(TableItemProperty.MyFraImage, "");
		String packName = this.getContext().getPackageName();
		// Resources are taken from the TabsActivity singleton's application context, so that
		// instance must exist when the row is bound; the package name still comes from this view's
		// context.
		int drawableId = TabsActivity.getInstance().getApplicationContext().getResources()
				.getIdentifier(imageName, "drawable", packName);
		imageLogo.setImageResource(drawableId);
	}

	private void updateViews() {
		textHeadline = (TextView) findViewById(R.id.textView1);
		imageLogo = (ImageView) findViewById(R.id.imageView1);
	}
}
