package com.calterix.android.fraapp.route_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.calterix.android.fraapp.route_v2.data.Route;
import com.calterix.android.fraapp.route_v2.data.RoutePosition;
import com.calterix.android.fraapp.route_v2.data.RouteStep;

import org.junit.Test;

/**
 * How turn-by-turn places the walker on the route: the nearest step on his level, his distance
 * from it in meters (more than 40 means off the route) and how far along it he is.
 */
public class RouteStepTest {

    private static final double LAT = 50.05;
    private static final double LON = 8.57;
    // meters per degree as the route's local projection counts them
    private static final double M_PER_DEG_LON = Math.cos(Math.toRadians(LAT)) * 2 * Math.PI * 6378137 / 360;
    private static final double M_PER_DEG_LAT = 3.994065274070464E07 / 360;

    private static RoutePosition pos(double northMeters, double eastMeters, int level) {
        RoutePosition p = new RoutePosition();
        p.latitude = LAT + northMeters / M_PER_DEG_LAT;
        p.longitude = LON + eastMeters / M_PER_DEG_LON;
        p.level = level;
        return p;
    }

    private static RouteStep step(RoutePosition from, RoutePosition to) {
        RouteStep step = new RouteStep();
        step.startLocation = from;
        step.polyline.add(from);
        step.polyline.add(to);
        return step;
    }

    @Test
    public void walkerIsMatchedToTheStepOnHisLevelAndPlacedAlongIt() {
        // the same 100 m corridor on level 0 and, one floor up, on level 1
        RouteStep ground = step(pos(0, 0, 0), pos(0, 100, 0));
        RouteStep upstairs = step(pos(0, 0, 1), pos(0, 100, 1));
        Route route = new Route();
        route.steps.add(ground);
        route.steps.add(upstairs);

        // 20 m north of the corridor, a quarter of the way along
        RoutePosition walker = pos(20, 25, 0);

        assertSame(ground, route.getNearestRouteStep(walker.latitude, walker.longitude, 0));
        assertSame(upstairs, route.getNearestRouteStep(walker.latitude, walker.longitude, 1));
        assertEquals(20, ground.getDistanceTo(walker.latitude, walker.longitude, 0), 0.5);
        assertEquals(0.25, ground.getRelPosAt(walker.latitude, walker.longitude, 0), 0.01);
        // beyond the corridor's end the distance is the one to its end point
        assertEquals(50, ground.getDistanceTo(pos(40, 130, 0).latitude, pos(40, 130, 0).longitude, 0), 0.5);
    }
}
