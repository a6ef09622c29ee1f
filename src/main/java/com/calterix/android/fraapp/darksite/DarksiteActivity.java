/*
 * Shows one DarksiteEvent handed over in the launching Intent: its headline becomes the title bar
 * text, and the list shows a warning picture, the headline in black and the body text, built as
 * TableItems and bound through a TableAdapter.
 */
package com.calterix.android.fraapp.darksite;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;

import java.util.ArrayList;

public class DarksiteActivity extends BaseActivity {

    private DarksiteEvent event;
    TitleBarView viewTop;
    private ListView listItems;

    private TableAdapter tableAdapter;
    private ArrayList<TableItem> currentItems;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_darksite);

        // The Intent must carry a DarksiteEvent under the key "event". If the extra is missing,
        // event is null and the headline read on the next lines throws; an extra of another type
        // fails the cast.
        this.event = (DarksiteEvent)getIntent().getSerializableExtra("event");

        View view = findViewById(R.id.view_top);
        viewTop = new TitleBarView(view, this);
        viewTop.updateTitle(this.event.headline);

        listItems = (ListView) findViewById(R.id.listView);
        // Runs only after event is set, because createCurrentItems reads its headline and body.
        currentItems = createCurrentItems();
        tableAdapter = new TableAdapter(this, currentItems);
        listItems.setAdapter(tableAdapter);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

	}

    private ArrayList<TableItem> createCurrentItems() {

        ArrayList<TableItem> items = new ArrayList<TableItem>();

        String imageFilename = "icon_achtung";

        items.add(TableItemCreator.createPicture("", imageFilename, false));
        items.add(TableItemCreator.createHeadline(this.event.headline, Color.rgb(0, 0, 0)));
        items.add(TableItemCreator.createDescription(this.event.body, true));

        return items;
    }


}
