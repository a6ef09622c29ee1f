/*
 * Callbacks a SearchProvider makes on focus, filter changes and closing.
 */
package com.calterix.android.fraapp.search;

public interface SearchProviderDelegate {
    void onFocusSearch(Boolean hasFocus);

    void endSearch();

    void updateSearch(String filter);

    void startSearch();
}
