/*
 * Inflated list row that offers a web site search for the current query. setTableItem must run on
 * an inflated row, because it looks up the headline and the clickable layout by id, sets the
 * localized headline text and attaches the click listener. A tap builds a search URL from the
 * item's search text and hands it to OpenExecuter as a plain-URL GeoItem.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.KindConsts;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.geoitems.GeoItem;

public class AdditionalResultsWebViewItem extends RelativeLayout 
{
	private TableItem tableItem;
	private TextView headline;
	private LinearLayout layout;
	
	public AdditionalResultsWebViewItem(Context context)
	{
		super(context);
	}
	
	public AdditionalResultsWebViewItem(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void setTableItem(TableItem tableItem)
	{
		// The item is stored before the listener is wired because the click handler reads the
		// search text from this field at tap time, not at bind time.
		this.tableItem = tableItem;
		headline = (TextView) findViewById(R.id.textView1);
		String name = FRAStrings.getLCIDString("SEARCH.ADDITIONAL");
		headline.setText(name);
		
		updateViews();
		
		layout = (LinearLayout) findViewById(R.id.additionalresultslayout);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startWebView();
			}
		});
	}

	private void updateViews() {
		headline = (TextView) findViewById(R.id.textView1);
	}

	public TableItem getTableItem()
	{
		return tableItem;
	}

	/**
	 * The item's search text is encoded and appended to the configured site search URL.
	 */
	private void startWebView() 
	{
		String searchText = tableItem.getString(TableItemProperty.SearchText);
		String fraWebSiteSearchURL = FRAData.getInstance().getWebServiceByName("WebSiteSearchURL");
		
		// Uri.encode escapes spaces and reserved characters, so a search text "gate A" is appended
		// as "gate%20A". The configured base URL must therefore already end where the query value
		// begins.
		String url = fraWebSiteSearchURL + Uri.encode(searchText);
		
		launchebView(url);
	}
	
	private void launchebView(String url)
	{
		// This GeoItem only carries the target URL, the localized home title as NAME and the
		// plain-URL KIND that OpenExecuter dispatches on.
		GeoItem launchItem = new GeoItem();
		launchItem.addProperty("URL", url);
		launchItem.addProperty("NAME", FRAStrings.getLCIDString("TAB.HOME"));
		launchItem.addProperty("KIND", KindConsts.KindConsts_PlainUrl);
		
		OpenExecuter.execute(launchItem, false);
	}
}
