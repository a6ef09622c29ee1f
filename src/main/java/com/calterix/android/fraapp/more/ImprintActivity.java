/*
 * Shows a screen with a title bar, whose text comes from the localized string key IMPRINT.TITLE,
 * above a list view driven by a TableAdapter. onCreate inflates the layout first, then builds the
 * row list and hands it to the adapter that fills the list view.
 */
package com.calterix.android.fraapp.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;

import java.util.ArrayList;

public class ImprintActivity extends BaseActivity{
    private ListView listItems;
    private ArrayList<TableItem> currentItems;
    private TableAdapter tableAdapter;
    TitleBarView viewTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, because they search the layout set here
        // and return null without it.
        setContentView(R.layout.activity_imprint);

        View v = findViewById(R.id.view_top);
        // Wraps the view_top layout view together with this activity so the title text can be set
        // through it.
        viewTop = new TitleBarView(v, this);
        viewTop.updateTitle(FRAStrings.getLCIDString("IMPRINT.TITLE"));

        listItems = (ListView)findViewById(R.id.listView);
        currentItems = createCurrentItems();
        tableAdapter = new TableAdapter(this, currentItems);
        listItems.setAdapter(tableAdapter);
    }

    private ArrayList<TableItem> createCurrentItems()
    {
        ArrayList<TableItem> items = new ArrayList<TableItem>();

        return items;
    }
}
