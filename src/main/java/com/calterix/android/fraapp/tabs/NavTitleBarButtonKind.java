/*
 * Kinds of title-bar button; None means no button is active.
 */
package com.calterix.android.fraapp.tabs;

public enum NavTitleBarButtonKind {

    None,
    Menu,
    MyAccount,
    Loyality
}
