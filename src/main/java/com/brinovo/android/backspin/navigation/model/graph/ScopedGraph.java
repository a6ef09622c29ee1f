package com.brinovo.android.backspin.navigation.model.graph;

/**
 * A graph together with the scope (root venue) it was built for.
 */
public class ScopedGraph {

    private int scopeId;
    private Graph graph;

    public ScopedGraph(int scopeId, Graph graph) {
        this.scopeId = scopeId;
        this.graph = graph;
    }

    public int getScopeId() {
        return scopeId;
    }

    public Graph getGraph() {
        return graph;
    }
}
