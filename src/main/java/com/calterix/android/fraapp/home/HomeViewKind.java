/*
 * Kinds of home view; HomeTopController gives Undef no title.
 */
package com.calterix.android.fraapp.home;

public enum HomeViewKind {
    HomeViewKind_Undef,
    HomeViewKind_Live,
    HomeViewKind_MyFRA,
    HomeViewKind_Guide
}
