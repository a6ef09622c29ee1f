/*
 * Shows the feedback screen as a tab fragment. onCreateCompatible inflates the feedback layout,
 * builds a one-row list holding the single feedback entry from TableItemCreator, and binds that
 * list to the list view through a TableAdapter. newInstance is the factory: it attaches an empty
 * argument bundle and sets the localized title before the fragment is shown.
 */
package com.calterix.android.fraapp.feedback;

import android.os.Bundle;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

import java.util.ArrayList;

public class FeedbackFragment extends TabsNavFragment
{
	TitleBarView viewTop;
	// Views
	private ListView listItems;
	private ArrayList<TableItem> currentItems;;
	private TableAdapter tableAdapter;

	protected void onCreateCompatible(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_feedback);

		// The list view can only be found after setContentView above has inflated the layout.
		listItems = (ListView) findViewById(R.id.listView);

		currentItems = this.createCurrentItems();
		tableAdapter = new TableAdapter(getContext(), currentItems);
		listItems.setAdapter(this.tableAdapter);
	}

	private ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> currentItems = new ArrayList<TableItem>();

		currentItems.add(TableItemCreator.createFeedback());

		return currentItems;
	}

	public static TabsNavFragment newInstance()
	{
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		fragment.setTitle(FRAStrings.getLCIDString("FEEDBACK.TITLE"));
		return fragment;
	}
}
