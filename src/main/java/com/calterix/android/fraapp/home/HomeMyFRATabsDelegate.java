package com.calterix.android.fraapp.home;

/**
 * Told which tab became selected when the MyFRA tab selection changes.
 */
public interface HomeMyFRATabsDelegate {

    void onSelectedTabChanged(HomeMyFRATabID selectedTabID);  ///< notify that selected tab ID has changed

}
