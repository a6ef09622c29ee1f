/*
 * Callback receiving search hits with their source, request ID and search text.
 */
package com.calterix.android.fraapp.search;

import java.util.ArrayList;

/*
 * Suchergebnis-Interface Frankfurt Airport-App
 */

public interface ISearchResult {

	public void onSearchDone(ArrayList<Object> data, SearchSource source, int ID, String searchText);

}
