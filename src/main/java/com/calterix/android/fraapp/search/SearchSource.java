/*
 * Origin of a result set; SearchResultView stores the one passed with each accepted result.
 */
package com.calterix.android.fraapp.search;

public enum SearchSource {
    Undef, Local, Online
}
