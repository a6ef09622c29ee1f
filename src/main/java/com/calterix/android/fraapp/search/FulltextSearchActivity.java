/*
 * Full-screen search. onCreate builds the title bar, the input provider and the result view from
 * the layout, and the result view is wired to the provider. The provider then drives the activity
 * through the delegate callbacks. Each text update filters results across all search kinds, and
 * ending the search closes the activity.
 */
package com.calterix.android.fraapp.search;

import android.os.Bundle;
import android.view.View;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.splashscreen.BaseActivity;

/*
 * Volltextsuche Frankfurt Airport-App
 */

public class FulltextSearchActivity extends BaseActivity implements SearchProviderDelegate {

    SearchProvider searchProvider;
    SearchResultView searchResult;
    SearchTitleBarController titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fulltext_search);

        View topView = (View) findViewById(R.id.view_home_top);
        titleBar = new SearchTitleBarController(topView, this);
        titleBar.updateTitle(FRAStrings.getLCIDString("SEARCH.TITLE"));

        View searchView = findViewById(R.id.full_text_search);
        searchProvider = new SearchProvider(searchView, this, true);

        View searchResultView = (View) findViewById(R.id.searchViewLayout);
        searchResult = new SearchResultView(searchResultView, this);
        searchResult.setSearchProvider(searchProvider);
    }

    @Override
    public void updateSearch(String searchText) {
        // Filtering is skipped while the result view is not yet built.
        if (searchResult != null) {
            searchResult.applyFilter(searchText, SearchKind.SearchKind_All);
        }
    }

    @Override
    public void startSearch() {

    }

    @Override
    public void endSearch() {
        finish();
    }

    @Override
    public void onFocusSearch(Boolean focus) {

    }
}
