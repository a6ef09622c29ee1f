/*
 * Feeds a view pager with one fragment per route step; each fragment is built on demand, with the
 * step and its position passed as arguments.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterix.android.fraapp.route_v2.data.RouteStep;

import java.util.ArrayList;

public class RoutePartViewerAdapterV2 extends FragmentStatePagerAdapter
{
    private int size = 0;
    private ArrayList<RouteStep> steps;

    /**
     * The page count comes from num, not from steps.size(); getItem indexes steps directly, so a
     * num larger than the list makes steps.get throw.
     */
    public RoutePartViewerAdapterV2(FragmentManager manager, int num, ArrayList<RouteStep> steps)
    {
        super(manager);
        this.size = num;
        this.steps = steps;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Fragment getItem(int index)
    {
        RouteTurnByTurnTopItemControllerV2 item = new RouteTurnByTurnTopItemControllerV2();
        RouteStep step = steps.get(index);
        Bundle bundle = new Bundle(2);
        bundle.putInt("index", index);
        bundle.putSerializable("step", step);
        item.setArguments(bundle);
        return item;
    }
}
