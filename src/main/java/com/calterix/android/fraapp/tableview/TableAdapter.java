/*
 * Adapts a list of TableItem objects for a list view, with per-position views built by
 * TableItemInflater and a second, sectioned API in which each section has an optional header cell
 * followed by its rows. getSection, isSectionHeader and getRowInSection turn a flat cell index
 * into a section and row by adding up counts from numberOfSections, numberOfRows and
 * hasSectionHeaderView. Overriding those three changes every helper. The default is one section
 * with a header whose rows are all items.
 */
package com.calterix.android.fraapp.tableview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.RefreshableListView;

import java.util.ArrayList;

public class TableAdapter extends BaseAdapter {

    
    /**
     * The caller's list itself is held, so changes to it show in every count.
     */
    private ArrayList<TableItem> items;
    
    private LayoutInflater inflater;

    public TableAdapter(Context context, ArrayList<TableItem> items) {

        this.items = items;
        if (context != null) {
            // With a null context inflater stays null, so such an adapter serves counts and items
            // but cannot build views.
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

    }

    public void setItems(ArrayList<TableItem> items) {

        this.items = items;
    }

    public ArrayList<TableItem> getItems() {

        return this.items;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
    
        return this.items.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public TableItem getItem(int position) {
        
        // A position past the end returns null instead of throwing.
        if (this.items.size() > position) {
            return this.items.get(position);
        }
        
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
    
        // Ids are positions, so an item's id changes when items are inserted or removed before it.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is passed on so a recycled view can be refilled instead of inflated anew.
        if (convertView == null) {
            return TableItemInflater.inflateItemView(this.inflater, convertView, this.items.get(position));
        } else {
            TableItem item = this.items.get(position);
            convertView = TableItemInflater.inflateItemView(this.inflater, convertView, item);
        }
        
        return convertView;
    }

    public int numberOfSections() {

        return 1;
    }
    
    public int numberOfRows(int section) {

        // Default implementation; return nr of items.
        return this.items.size();
    }

    public Object getRowItem(int section, int row) {

        return null; // Default implementation
    }

    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            convertView = this.inflater.inflate(this.inflater.getContext().getResources().getLayout(R.layout.list_drawer_item), null);
        }

        // The row index is used directly as an item index, whatever the section.
        TableItem item = this.items.get(row);
        ((TextView)convertView.findViewById(R.id.text1)).setText(item.getString(TableItemProperty.DrawerItemHeadline));
        
        return convertView;
    }

    public boolean hasSectionHeaderView(int section) {

        return true;    // Default implementation
    }

    public int getSectionHeaderViewTypeCount() {

        return 2; // Default implementation: 2 views
    }

    /**
     * Sections 0, 2, 4 get type 0 and sections 1, 3, 5 get type 1.
     */
    public int getSectionHeaderItemViewType(int section) {

        // Default implementation, returns 0 or 1 alternately.
        return section % 2;  
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            if (this.getSectionHeaderItemViewType(section) == 0) {
                convertView = this.inflater.inflate(this.inflater.getContext().getResources().getLayout(R.layout.list_drawer_top), null);
            } else {
                convertView = this.inflater.inflate(this.inflater.getContext().getResources().getLayout(R.layout.list_drawer_top), null);
            }
        }
        
        // Type 0 headers show the headline of the item whose index equals the section number; type
        // 1 headers show a generated label.
        if (this.getSectionHeaderItemViewType(section) == 0) {
            
            String str = this.items.get(section).getString(TableItemProperty.DrawerTopHeadline);
            ((TextView)convertView.findViewById(R.id.text1)).setText(str);

            ImageView image = (ImageView)convertView.findViewById(R.id.layoutButton);
            // Registering a listener makes the image clickable, so taps on it go to this empty
            // handler.
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // do nothing
                }
            });

        } else {

            ((TextView)convertView.findViewById(R.id.text1)).setText("Header for section " + section);
        }
        
        return convertView;
    }

    /************************************************************************
     *  Berechnung der Gruppen.
     ***********************************************************************/
    
    public int getSection(int index) {
        int tmpIndex = 0;
        int section = 0;
        
        // Adds each section's cell count until the running total passes index, then steps back
        // one; with 3 items and a header, indices 0 to 3 give section 0, and index 4 or more gives
        // section 1, one past the last section.
        while ((tmpIndex <= index) && (section <= this.numberOfSections())) { 
            tmpIndex += this.numberOfCellsInSection(section);
            section++;
        }
        
        section--;
        
        return section;
    }

    // Anzahl von Cells in der Section inkl. des Headers.
    private int numberOfCellsInSection(int section) {

        // A section with a header counts one extra cell; with 3 items this gives 4.
        return this.numberOfRows(section) + (this.hasSectionHeaderView(section) ? 1 : 0);  
    }
    
    public boolean isSectionHeader(int index) {
        
        int section = this.getSection(index);
        
        // With one section of 3 items, only index 0 is a header.
        return this.hasSectionHeaderView(section) && (this.numberOfCellsBeforeSection(section) == index);
    }
    
    protected int numberOfCellsBeforeSection(int section) {
    
        int count = 0;
        // Sections past numberOfSections add nothing, so any section beyond the last counts all
        // cells.
        for (int i = 0; i < Math.min(this.numberOfSections(), section); i++) {
            count += this.numberOfCellsInSection(i);
        }
        
        return count;
    }
    
    public int getRowInSection(int index) {
    
        int section = this.getSection(index);
        // Subtracting the header makes the first cell after it row 0; index 2 in the default
        // layout gives row 1.
        int countIndex = index - this.numberOfCellsBeforeSection(section);
        if (this.hasSectionHeaderView(section)) {
            countIndex--;
        }
        
        return countIndex;
    }

    public void remove(int position, RefreshableListView listView) {
        TableItem item = this.items.get(position);
        
        // Child views are indexed from the first visible row, so position i maps to child i minus
        // first.
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        View view = null;
        // Sucht die sichtbare Zeile zum Eintrag.
        for (int i = first; i <= last; i++) {
            // Items are matched by identity, not by equals.
            if (item == listView.getItemAtPosition(i)) {
                view = listView.getChildAt(i - first);
                break;
            }
        }
        if (view != null) {
            view.getLayoutParams();
        }
    }
}
