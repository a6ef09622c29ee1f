package com.calterix.android.fraapp.general;

//!
//! Delegate for a text button
//!
public interface TitleBarWithTextButtonDelegate
{
    /**
     * Called when the text button label in the title bar is tapped.
     */
    void onOptions();
}
