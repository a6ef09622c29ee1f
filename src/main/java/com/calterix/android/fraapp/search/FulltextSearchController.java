/*
 * Embedded search panel inside another screen's layout. It builds a title bar, an input provider
 * and a result view, linked together, and starts hidden. setVisibility(true) shows the panel and
 * focuses the input, and back presses from the title bar hide it again. applyFilter always uses
 * the search kind fixed at construction. The two constructors differ only in whether the provider
 * is given the activity or the navigation fragment.
 */
package com.calterix.android.fraapp.search;

import android.app.Activity;
import android.view.View;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarDelegate;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

/*
 * Volltextsuche Frankfurt Airport-App
 */

public class FulltextSearchController implements TitleBarDelegate {

    SearchProvider searchProvider;
    SearchResultView searchResult;
    SearchTitleBarController titleBar;

    private View topView;
    private SearchKind searchKind;
    private Activity activity;

    public FulltextSearchController(View topView, SearchKind kind, Activity activity) {
        this.topView = topView;
        this.searchKind = kind;
        this.activity = activity;

        this.titleBar = new SearchTitleBarController(topView, this.activity, false, this);
        this.titleBar.updateTitle(FRAStrings.getLCIDString("SEARCH.TITLE"));

        // Views are looked up in the whole activity, not under topView, so the activity's layout
        // must contain full_text_search and searchViewLayout.
        View searchView = this.activity.findViewById(R.id.full_text_search);
        searchProvider = new SearchProvider(searchView, this.activity, false);

        View searchResultView = (View) this.activity.findViewById(R.id.searchViewLayout);
        searchResult = new SearchResultView(searchResultView, this.activity);
        searchResult.setSearchProvider(searchProvider);

        this.topView.setVisibility(View.GONE);
    }

    public FulltextSearchController(View topView, SearchKind kind, TabsNavFragment navFragment) {
        this.topView = topView;
        this.searchKind = kind;
        // The fragment must already be attached, because getActivity returns null otherwise and
        // the findViewById calls below would throw.
        this.activity = navFragment.getActivity();

        this.titleBar = new SearchTitleBarController(topView, navFragment.getActivity(), false, this);
        this.titleBar.updateTitle(FRAStrings.getLCIDString("SEARCH.TITLE"));

        View searchView = this.activity.findViewById(R.id.full_text_search);
        searchProvider = new SearchProvider(searchView, navFragment, false);

        View searchResultView = (View) this.activity.findViewById(R.id.searchViewLayout);
        searchResult = new SearchResultView(searchResultView, this.activity);
        searchResult.setSearchProvider(searchProvider);

        this.topView.setVisibility(View.GONE);
    }

    public void setVisibility(boolean isVisible) {
        if (isVisible) {
            this.topView.setVisibility(View.VISIBLE);
            this.searchProvider.requestFocus();
        } else {
            this.topView.setVisibility(View.GONE);
        }
    }

    /**
     * Releases and nulls both parts; setVisibility(true) and applyFilter must not run after this.
     */
    private void cleanUp() {
        this.searchProvider.cleanUp();
        this.searchProvider = null;
        this.searchResult.cleanUp();
        this.searchResult = null;
    }

    public Boolean isVisible() {
        // Visibility is read only from the top view, which setVisibility toggles.
        return this.topView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        setVisibility(false);
    }

    public void applyFilter(String searchText) {
        this.searchResult.applyFilter(searchText, this.searchKind);
    }
}
