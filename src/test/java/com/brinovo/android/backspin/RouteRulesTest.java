/*
 * Builds navigation graphs from JSON strings shaped like the backend's and checks route search and
 * snapping on them. point() writes one navigation point with its plain neighbour list and its
 * detailed links; each test joins points into one region, deserialises that with Gson into a
 * NavigationGraph and builds a Graph or BarrierFreeGraph from it. ShortestPathFinder.find returns
 * the nodes after the start, ending with the destination, as the assertions read them. PathSnapper
 * takes the regions and the graph's nodes and places a location on an edge. node() finds a graph
 * node by its navigation point id.
 */
package com.brinovo.android.backspin;

import static org.junit.Assert.assertEquals;

import com.brinovo.android.backspin.common.model.navigation.Level;
import com.brinovo.android.backspin.common.model.navigation.NavigationGraph;
import com.brinovo.android.backspin.common.model.navigation.Region;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.navigation.arthas.PathSnapper;
import com.brinovo.android.backspin.navigation.arthas.ShortestPathFinder;
import com.brinovo.android.backspin.navigation.model.graph.BarrierFreeGraph;
import com.brinovo.android.backspin.navigation.model.graph.Graph;
import com.brinovo.android.backspin.navigation.model.graph.GraphNode;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Route search on a navigation graph as the backend sends it, with and without barriers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RouteRulesTest {

    /** A navigation point with its links; the link to each neighbour carries the given detail. */
    private static String point(int id, double lat, double lng, String... links) {
        // Each link reads "neighbourId:neighbourType:barrierFree", e.g. "2:stairs:false"; parts[2]
        // goes in unquoted, so it must be the literal true or false.
        StringBuilder neighbours = new StringBuilder();
        StringBuilder details = new StringBuilder();
        for (String link : links) {
            String[] parts = link.split(":");
            // Commas go only between entries, so both builders keep one entry per link in the same
            // order.
            if (neighbours.length() > 0) {
                neighbours.append(',');
                details.append(',');
            }
            neighbours.append("{\"id\":\"").append(parts[0]).append("\",\"type\":\"NavigationPoint\"}");
            // The detail id is id * 100 + neighbour id: point 1 linking to 2 gives 102, so detail
            // ids stay distinct while neighbour ids stay below 100.
            details.append("{\"id\":").append(id * 100 + Integer.parseInt(parts[0])).append(",\"neighbourType\":\"")
                    .append(parts[1]).append("\",\"barrierFree\":").append(parts[2])
                    .append(",\"neighbour\":{\"id\":\"").append(parts[0]).append("\",\"type\":\"NavigationPoint\"}}");
        }
        // A point with no links gets two empty arrays.
        return "{\"id\":" + id + ",\"latitude\":" + lat + ",\"longitude\":" + lng + ",\"neighbours\":[" + neighbours
                + "],\"detailedNeighbours\":[" + details + "]}";
    }

    @Test
    public void barrierFreeRouteGoesRoundTheStairs() {
        // A and B 10 m apart, joined by stairs; the detour over C is barrier-free but longer
        String json = "{\"id\":1,\"regions\":[{\"id\":5,\"name\":\"hall\",\"navigationPoints\":["
                + point(1, 50.0, 8.0, "2:stairs:false", "3:walkway:true") + ","
                + point(2, 50.0, 8.00014, "1:stairs:false", "3:walkway:true") + ","
                + point(3, 50.0001, 8.00007, "1:walkway:true", "2:walkway:true") + "]}]}";
        List<NavigationGraph> graphs = Collections.singletonList(new Gson().fromJson(json, NavigationGraph.class));

        Graph graph = new Graph(graphs);
        // The plain graph takes the stairs: the path from A to B is the single node B.
        List<GraphNode> path = new ShortestPathFinder().find(graph, node(graph, 1), node(graph, 2));
        assertEquals(1, path.size());
        assertEquals(Integer.valueOf(2), path.get(0).getNavigationPointId());

        // Of the six links written, the two stairs links are dropped and the four walkway links
        // remain.
        Graph barrierFree = new BarrierFreeGraph(graphs);
        assertEquals(4, barrierFree.getEdges().size());
        // Without the stairs, the path must pass C (node 3) before reaching B.
        path = new ShortestPathFinder().find(barrierFree, node(barrierFree, 1), node(barrierFree, 2));
        assertEquals(2, path.size());
        assertEquals(Integer.valueOf(3), path.get(0).getNavigationPointId());
        assertEquals(Integer.valueOf(2), path.get(1).getNavigationPointId());
    }

    @Test
    public void aLinkToAPointOutsideTheLoadedRegionsIsLeftOut() {
        // B also links to point 9, which lies in a region that is not loaded
        String json = "{\"id\":1,\"regions\":[{\"id\":5,\"name\":\"hall\",\"navigationPoints\":["
                + point(1, 50.0, 8.0, "2:walkway:true") + ","
                + point(2, 50.0, 8.00014, "1:walkway:true", "9:walkway:true") + "]}]}";
        Graph graph = new Graph(Collections.singletonList(new Gson().fromJson(json, NavigationGraph.class)));

        // Three links are written, but point 9 has no node here, so only the two links between A
        // and B become edges.
        assertEquals(2, graph.getEdges().size());
        List<GraphNode> path = new ShortestPathFinder().find(graph, node(graph, 2), node(graph, 1));
        assertEquals(1, path.size());
        assertEquals(Integer.valueOf(1), path.get(0).getNavigationPointId());
    }

    @Test
    public void aLocationSnapsToTheNearestOfANodesEdges() {
        // A's first edge runs east to B, 11 m south of the location; its second runs north to C, 4 m west of it
        String json = "{\"id\":1,\"regions\":[{\"id\":5,\"name\":\"hall\",\"navigationPoints\":["
                + point(1, 50.0, 8.0, "2:walkway:true", "3:walkway:true") + ","
                + point(2, 50.0, 8.0003, "1:walkway:true") + ","
                + point(3, 50.001, 8.0, "1:walkway:true") + "]}]}";
        Graph graph = new Graph(Collections.singletonList(new Gson().fromJson(json, NavigationGraph.class)));
        // Gives A its neighbours as node objects of this graph, B first and C second.
        node(graph, 1).setNeighbours(Arrays.asList(node(graph, 2), node(graph, 3)));
        // The region's getLevel returns a new, empty Level instead of one from loaded data.
        Region hall = new Region() {
            @Override
            public Level getLevel() {
                return new Level();
            }
        };
        // Id 5 matches the region id the points were written under.
        hall.setId(5);
        hall.setType("Region");

        LatLng snapped = new PathSnapper(Collections.singletonList(hall), graph.getNodes())
                .findIntersection(new IndoorLocation(new LatLng(50.0001, 8.00005), 0)).getIntersectionLatLng();
        // Longitude 8.0 puts the result on the northward edge A–C, which lies 4 m away (0.00005
        // degrees of longitude at latitude 50), not on the eastward edge 11 m away (0.0001 degrees
        // of latitude).
        assertEquals(8.0, snapped.getLongitude(), 1e-6);
    }

    /**
     * A linear search; the test fails with an AssertionError when no node has that id.
     */
    private static GraphNode node(Graph graph, int id) {
        for (GraphNode node : graph.getNodes()) {
            if (node.getNavigationPointId() == id) return node;
        }
        throw new AssertionError("no node " + id);
    }
}
