package com.calterix.android.fraapp.search;

/*
 * Suche vom tpy Frankfurt Airport-App
 */

public enum SearchKind {
    /**
     * Scope passed to applyFilter. The full-text screen always uses SearchKind_All.
     */
    SearchKind_All, SearchKind_Locations, Airlines, Airports
}
