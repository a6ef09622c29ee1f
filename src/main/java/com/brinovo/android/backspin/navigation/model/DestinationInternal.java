/*
 * A destination given as one or more indoor locations; two destinations are equal when they hold
 * equal locations in the same order.
 */
package com.brinovo.android.backspin.navigation.model;

import com.brinovo.android.backspin.common.model.position.IndoorLocation;

import java.util.Arrays;
import java.util.List;

public class DestinationInternal {

    private List<IndoorLocation> locations;

    public DestinationInternal(IndoorLocation... indoorLocations) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, so adding or removing
        // locations throws.
        locations = Arrays.asList(indoorLocations);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DestinationInternal)) {
            return false;
        }

        boolean result = true;
        DestinationInternal that = (DestinationInternal) o;
        // Compares positions pairwise, so the same locations in a different order do not count as
        // equal.
        if (this.locations.size() == that.locations.size()) {
            for (int i = 0; i < this.locations.size(); i++) {
                if (!this.locations.get(i).equals(that.locations.get(i))) {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    public List<IndoorLocation> getIndoorLocations() {
        return locations;
    }
}
