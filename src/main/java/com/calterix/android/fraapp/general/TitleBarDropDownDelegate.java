/*
 * Supplies drop-down rows for a context string and receives row selections and the close event.
 */
package com.calterix.android.fraapp.general;

import com.calterix.android.fraapp.tableview.TableItem;

import java.util.ArrayList;

public interface TitleBarDropDownDelegate 
{
	public void onDropDownClose();
	public ArrayList<TableItem> createDropDownItems(String type);
	public void onDropDownItemSelected(TableItem tableitem, String type);
}
