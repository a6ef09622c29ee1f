package com.brinovo.android.backspin.navigation.model.graph;

import com.brinovo.android.backspin.common.model.navigation.NavigationGraph;
import com.brinovo.android.backspin.common.model.navigation.NavigationPointNeighbourDetail;

import java.util.List;

/**
 * The graph without the edges that are not barrier-free. An edge without a detail counts as
 * barrier-free, as in Graph.
 */
public class BarrierFreeGraph extends Graph {

    public BarrierFreeGraph(List<NavigationGraph> navigationGraphs) {
        super(navigationGraphs);
    }

    @Override
    protected boolean isNeighbourAllowed(NavigationPointNeighbourDetail detail) {
        return detail == null || detail.isBarrierFree();
    }
}
