/*
 * Shows the tax refund screen. onCreate inflates the layout, puts a localized title into the
 * header bar and fills the list view with a table of one row built by TableItemCreator.
 */
package com.calterix.android.fraapp.taxrefund;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;

import java.util.ArrayList;

public class TaxRefundActivity extends BaseActivity {
	
	TitleBarView viewTop;
	private ListView listItems;
	private ArrayList<TableItem> currentItems;
	private TableAdapter tableAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tax_refund);
		
		//create header
		View headerView = findViewById(R.id.view_top);
		// TitleBarView wraps the header view from the layout, and the title text is looked up by a
		// string key.
		viewTop = new TitleBarView(headerView, this);
		viewTop.updateTitle(FRAStrings.getLCIDString("TEXREFUND.TITLE"));
		
		// get table list and its items
		listItems = (ListView) findViewById(R.id.listView);
		// The items must exist before the adapter is created, because the adapter is built from
		// this list.
		currentItems = createCurrentItems();
		
		// fill table list with items
		tableAdapter = new TableAdapter(this, currentItems);
		listItems.setAdapter(tableAdapter);
	}
	
	/**
	 * Builds a new list on each call holding a single tax refund item.
	 */
	private ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> items = new ArrayList<TableItem>();

		items.add(TableItemCreator.createTaxRefund());
		
		return items;
	}
}
