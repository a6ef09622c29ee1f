/*
 * Row view that renders a table item's string in a WebView as HTML; setTableItem first finds the
 * WebView and only then loads content, since setTitle relies on that reference.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.HTMLTools;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class DescriptionHTMLItem	extends LinearLayout{

	private WebView textLine;
	private TableItem item;

	public DescriptionHTMLItem(Context context) {
		super(context);
	}
	
	public DescriptionHTMLItem(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setTableItem(TableItem item) {
		this.item  = item;
		updateViews();
		setTitle();
	}

	private void setTitle() {

		// IsHTML defaults to false when the property is absent. Within this class, only this
		// branch passes the string through HTMLTools.replaceSpecialChars and switches on
		// JavaScript for the WebView.
		if(item.getBoolean(TableItemProperty.IsHTML,  false)){
			String html = (String)item.obj;
			html = HTMLTools.replaceSpecialChars(html);
			textLine.getSettings().setJavaScriptEnabled(true);
			textLine.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
		} else {
			// Plain strings are still loaded with the text/html MIME type, so any markup in them
			// is rendered rather than shown literally.
			if(item.obj != null){
				textLine.loadDataWithBaseURL("", (String)item.obj, "text/html", "UTF-8", "");
			}
		}
	}

	private void updateViews() {
		textLine = (WebView)findViewById(R.id.textViewDescription);
		
	}

}
