/*
 * Two-line row: the first line shows the DescriptionText property and the second the item's string
 * object, either as plain text or, when IsHTML is set, after special-character replacement through
 * the link-gathering text view. setTableItem looks up both views before any text is written.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.HTMLTools;
import com.calterix.android.fraapp.general.LinkEnabledTextView;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class DescriptionHeadline extends LinearLayout {

	private TextView labelLine1;
	private LinkEnabledTextView labelLine2;
	private TableItem tableItem;

	public DescriptionHeadline(Context context) {
		super(context);
	}
	
	public DescriptionHeadline(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		updateViews();
		setTexts();
	}
	
	private void setTexts(){
		
		// Nothing is written unless both the item and its object are non-null, so labelLine1 also
		// keeps its old text when obj is null.
		if(tableItem != null && tableItem.obj != null){

			String text = (String)tableItem.obj;
			
			labelLine1.setText(
					tableItem.getString(TableItemProperty.DescriptionText, 
							""));
			
			if(tableItem.getBoolean(TableItemProperty.IsHTML, false)){
				
				text = HTMLTools.replaceSpecialChars(text);
				
				// Instead of setText, the HTML text goes to gatherLinksForText of the
				// LinkEnabledTextView.
				labelLine2.gatherLinksForText(text);
				
				MovementMethod m = labelLine2.getMovementMethod();
		        // LinkMovementMethod is what makes clickable spans react to taps; it is installed
		        // only when no such method is set yet and the view allows clickable links.
		        if ((m == null || !(m instanceof LinkMovementMethod)) && 
		        		labelLine2.getLinksClickable()) {
		        	labelLine2.setMovementMethod(LinkMovementMethod.getInstance());
		        } 
		        
			} else {
				labelLine2.setText(text);
			}
			
		}
	}

	private void updateViews(){
		
		labelLine1 = (TextView)findViewById(R.id.textView1);
		labelLine2 = (LinkEnabledTextView)findViewById(R.id.textView2);
	}

	public TableItem getTableItem() {
		return tableItem;
	}

}
