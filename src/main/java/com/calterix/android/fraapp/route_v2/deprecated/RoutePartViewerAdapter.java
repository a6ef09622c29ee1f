/*
 * Pages through route steps, creating a new RouteTurnByTurnTopItemController for each page and
 * passing it the page index and that page's step as arguments.
 */
package com.calterix.android.fraapp.route_v2.deprecated;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterix.android.fraapp.route_v2.data.RouteStep;

import java.util.ArrayList;

public class RoutePartViewerAdapter extends FragmentStatePagerAdapter {

    private int size = 0;
    private ArrayList<RouteStep> steps;
    /**
     * The page count is the given size, not steps.size(), so size must not exceed the list length
     * or getItem throws.
     */
    public RoutePartViewerAdapter(FragmentManager fm, int size, ArrayList<RouteStep> steps) {
        super(fm);
        this.size = size;
        this.steps = steps;
    }

    @Override
    public int getCount() {
        return this.size;
    }

    @Override
    public Fragment getItem(int index) {
        // Set index of route part
        RouteTurnByTurnTopItemController top = new RouteTurnByTurnTopItemController();
        RouteStep step = this.steps.get(index);

        Bundle args = new Bundle(2);
        args.putInt("index", index);
        args.putSerializable("step", step);
        top.setArguments(args);

        return top;
    }
}
