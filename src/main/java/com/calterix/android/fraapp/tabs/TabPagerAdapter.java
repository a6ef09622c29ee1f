/*
 * Holds one NavControllerFragment per tab and gives those same instances to the pager as its
 * pages. On construction it adopts every NavControllerFragment the fragment manager already has,
 * sorted by the TabID in each one's arguments. This way pages come back in tab order after a
 * restore, and add appends new tabs after them. getFragments returns the list itself, so changes
 * made through it change the count and positions directly.
 */
package com.calterix.android.fraapp.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One NavControllerFragment page per tab, in the order the tabs were added. A new adapter first
 * takes the tab pages the fragment manager already holds after a restore, in TabID order.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<NavControllerFragment> fragments = new ArrayList<NavControllerFragment>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof NavControllerFragment) {
                fragments.add((NavControllerFragment) fragment);
            }
        }
        Collections.sort(fragments, new Comparator<NavControllerFragment>() {
            @Override
            public int compare(NavControllerFragment a, NavControllerFragment b) {
                return tabID(a).compareTo(tabID(b));
            }
        });
    }

    private static TabID tabID(NavControllerFragment fragment) {
        // Requires arguments holding a TabID under TABID; a fragment with no arguments makes this
        // throw a NullPointerException.
        return (TabID) fragment.getArguments().getSerializable(NavControllerFragment.TABID);
    }

    public void add(TabID tabID) {
        fragments.add(NavControllerFragment.newInstance(tabID));
    }

    public ArrayList<NavControllerFragment> getFragments() {
        return fragments;
    }

    public NavControllerFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
