/*
 * Single-line description row that works like the second line of DescriptionHeadline: with IsHTML
 * set, the string is cleaned through HTMLTools and handed to the link-gathering text view,
 * otherwise it is set as plain text.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.HTMLTools;
import com.calterix.android.fraapp.general.LinkEnabledTextView;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class DescriptionItem extends LinearLayout {

	private LinkEnabledTextView textLine;
	private TableItem item;

	public DescriptionItem(Context context) {
		super(context);
	}
	
	public DescriptionItem(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setTableItem(TableItem item) {
		this.item  = item;
		updateViews();
		setTitle();
	}

	private void setTitle() {

		// The item must not be null here; IsHTML defaults to false when the property is missing.
		if(item.getBoolean(TableItemProperty.IsHTML, false)){
			String html = (String)item.obj;
			html = HTMLTools.replaceSpecialChars(html);
			textLine.gatherLinksForText(html);
			
			MovementMethod m = textLine.getMovementMethod();
	        // Installs LinkMovementMethod so link spans respond to taps, but only when no link
	        // movement method is set yet and the view allows clickable links.
	        if ((m == null || !(m instanceof LinkMovementMethod)) && 
	        		textLine.getLinksClickable()) {
	        	textLine.setMovementMethod(LinkMovementMethod.getInstance());
	        } 
		} else {
			// A null object leaves the previous text in place.
			if(item.obj != null){
				textLine.setText((String)item.obj);
			}
		}
	}

	private void updateViews() {
		textLine = (LinkEnabledTextView)findViewById(R.id.textViewDescription);
		
	}

}
