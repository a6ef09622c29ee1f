/*
 * Search outcome flag; AOESearchResult starts in Failed.
 */
package com.calterix.android.fraapp.search;

public enum AOESearchState {
    Okay, Failed
}
