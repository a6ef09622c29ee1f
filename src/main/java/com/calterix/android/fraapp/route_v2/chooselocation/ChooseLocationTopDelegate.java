package com.calterix.android.fraapp.route_v2.chooselocation;

// delegate for the choose location top controller
interface ChooseLocationTopDelegate
{
	/**
	 * str is the full search text; an empty string requests the default menu.
	 */
	void updateSearch(String str);
}
