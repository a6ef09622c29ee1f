package com.brinovo.android.backspin.common.model.navigation;

import com.brinovo.android.backspin.common.model.venue.ScopeModel;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The navigation graph of a root venue: its regions with their navigation points and barriers.
 */
public class NavigationGraph extends ScopeModel {

    @ForeignCollectionField(eager = true, foreignFieldName = "parentNavigationGraph")
    private Collection<Region> regions;

    public Collection<Region> getRegions() {
        if (regions == null) {
            regions = new ArrayList<>();
        }
        return regions;
    }
}
