/*
 * Fills a membership card row from a TableItem's member properties. The member status picks the
 * card image and one text color for all labels. The card number is regrouped in blocks of four,
 * and the member-since value becomes a two-part month/year date.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabsActivity;

public class MemberCardItem extends RelativeLayout {

	public TableItem tableItem;
	
	private TextView memberStatusLabel;
	private TextView cardNumberLabel;
	private TextView memberSinceLabel;
	private TextView dateLabel;
	private TextView memberNameLabel;
	private ImageView cardImage;
		
	public MemberCardItem(Context context) {
		super(context);

	}

	public MemberCardItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setTableItem(TableItem item)
	{
		this.tableItem = item;

		// updateView must run first, because setTexts writes to the label fields it assigns and
		// those stay null until then.
		this.updateView();
		this.setTexts();
	}
	
	private void setTexts() {
		
		String cardNumber = this.tableItem.getString(TableItemProperty.memberNumber);
		String date = null;
	
		// A non-empty number needs at least 16 characters and is split into four blocks, for
		// example 1234567812345678 becomes 1234 5678 1234 5678; a shorter one throws
		// StringIndexOutOfBoundsException.
		if (cardNumber != null) if (cardNumber.length() != 0) cardNumber = cardNumber.substring(0,4) +  " " + cardNumber.substring(4,8) +  " " + cardNumber.substring(8,12) +  " " + cardNumber.substring(12,16);
		// An empty number becomes null, so the number label keeps its previous text.
		if (cardNumber != null) if (cardNumber.length() == 0) cardNumber = null;
		
		String memberSinceDate = this.tableItem.getString(TableItemProperty.memberSince);
		// Takes characters 5 and 6 as month and 2 and 3 as year, so a value shaped yyyy-mm-...
		// yields mm/yy; it needs at least 7 characters.
		if (memberSinceDate != null) if (memberSinceDate.length() != 0) date = memberSinceDate.substring(5,7) + "/" + memberSinceDate.substring(2,4);
		
		// Both typefaces load from the TabsActivity instance's assets on every call, so that
		// activity must exist whenever an item is set.
		Typeface semiboldItalic = Typeface.createFromAsset(TabsActivity.getInstance().getAssets(), "StoneSansSemiBoldItalic.ttf");
		Typeface font = Typeface.createFromAsset(TabsActivity.getInstance().getAssets(), "OCRAStd.ttf");

		
		String status = this.tableItem.getString(TableItemProperty.memberStatus);
		
		// Only Exclusive and Comfort change the image and colors; any other status leaves them as
		// they were.
		if (status.equals("Exclusive"))
		{
			this.cardImage.setImageResource(R.drawable.icon_rewards_exclusive);
			this.memberNameLabel.setTextColor(Color.rgb(112, 88, 2));
			this.memberStatusLabel.setTextColor(Color.rgb(112, 88, 2));
			this.memberSinceLabel.setTextColor(Color.rgb(112, 88, 2));
			this.cardNumberLabel.setTextColor(Color.rgb(112, 88, 2));
			this.dateLabel.setTextColor(Color.rgb(112, 88, 2));
		}
		else if (status.equals("Comfort"))
		{
			this.cardImage.setImageResource(R.drawable.icon_rewards_comfort);
			this.memberNameLabel.setTextColor(Color.rgb(95, 101, 102));
			this.memberStatusLabel.setTextColor(Color.rgb(95, 101, 102));
			this.memberSinceLabel.setTextColor(Color.rgb(95, 101, 102));
			this.cardNumberLabel.setTextColor(Color.rgb(95, 101, 102));
			this.dateLabel.setTextColor(Color.rgb(95, 101, 102));
		}
		
		this.memberNameLabel.setText(this.tableItem.getString(TableItemProperty.memberName).toUpperCase());
		this.memberNameLabel.setTypeface(font);
		this.memberStatusLabel.setText(this.tableItem.getString(TableItemProperty.memberStatus).toUpperCase());
		this.memberStatusLabel.setTypeface(semiboldItalic);
		this.memberSinceLabel.setTypeface(semiboldItalic);
		if (cardNumber != null)
		{
			this.cardNumberLabel.setText(cardNumber);
			this.cardNumberLabel.setTypeface(font);
		}
		this.dateLabel.setText(date);
		// Without a date the member-since caption is cleared, so it never shows without a value.
		if (date == null || date.length() == 0)
			this.memberSinceLabel.setText("");
		this.dateLabel.setTypeface(font);
	}

	/**
	 * Finds the child views by id inside this layout, so the row's content must already be
	 * inflated.
	 */
	private void updateView() {
		this.memberStatusLabel = (TextView) findViewById(R.id.member);
		this.cardNumberLabel = (TextView) findViewById(R.id.number);
		this.memberSinceLabel = (TextView) findViewById(R.id.sublineDate);
		this.dateLabel = (TextView) findViewById(R.id.date);
		this.memberNameLabel = (TextView) findViewById(R.id.name);
		this.cardImage = (ImageView) findViewById(R.id.imageView1);
		
	}

}
