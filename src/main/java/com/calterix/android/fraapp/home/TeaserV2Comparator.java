/*
 * Orders teaser modules by their integer SORT property in ascending order; modules without SORT go
 * after all others.
 */
package com.calterix.android.fraapp.home;

import com.calterix.android.geoitems.GeoItem;

import java.util.Comparator;

public class TeaserV2Comparator implements Comparator<GeoItem> {
    @Override
    public int compare(GeoItem o1, GeoItem o2) {

        // get by sort property
        Integer value1 = toInt(o1);
        Integer value2 = toInt(o2);

        // Two missing values count as equal. Example: SORT "2", empty and "1" sort as 1, 2, empty.
        if (value1 == null && value2 == null) {
            return 0;
        } else if (value1 == null) {
            return 1;
        } else if (value2 ==null) {
            return -1;
        }

        return value1.compareTo(value2);
    }

    private Integer toInt(GeoItem i) {
        String str = i.getProperty("SORT");
        if (str == null || str.isEmpty()) {
            return null;
        }
        // A non-numeric SORT makes Integer.valueOf throw NumberFormatException, which ends the
        // sort.
        return Integer.valueOf(str);
    }
}
