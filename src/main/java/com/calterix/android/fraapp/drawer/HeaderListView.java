package com.calterix.android.fraapp.drawer;

import android.content.Context;
import android.widget.ListView;

/**
 * The drawer's list. Its TableAdapter renders the drawer head, sections, separators and entries
 * as rows of their own kinds.
 */
public class HeaderListView extends ListView {

	public HeaderListView(Context context) {
		super(context);
	}
}
