package com.brinovo.android.backspin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.brinovo.android.backspin.api.BackspinSdk;
import com.brinovo.android.backspin.api.ConnectionConfig;
import com.brinovo.android.backspin.api.DataLoadedListener;
import com.brinovo.android.backspin.api.fingerprint.BeaconScanSimulator;
import com.brinovo.android.backspin.api.navigation.NavigationRoute;
import com.brinovo.android.backspin.api.navigation.NavigationStep;
import com.brinovo.android.backspin.api.navigation.NavigationTask;
import com.brinovo.android.backspin.api.navigation.RouteCalculationListener;
import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.notification.NotificationDwellHistoryEntry;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.notification.listener.NotificationListener;
import com.brinovo.android.backspin.position.model.Position;
import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.zone.model.Zone;
import com.brinovo.android.backspin.zone.model.ZoneEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.backspin.BackspinService;

/**
 * The positioning SDK's jobs as an app uses them: BackspinSdk initialised against the backend
 * stand-in with its sample venue (Terminal 1), then its Scan, Position, Zone, Proximity,
 * Notification and Navigation facades.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkJobsTest {

    private static final String UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";

    private BackspinService server;

    @Before
    public void setUp() throws Exception {
        server = new BackspinService("stubs/backspin/").start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // as the app's location provider starts it: the first root venue, Terminal 1
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        BackspinSdk.initWithDefaultRootVenue(app, new ConnectionConfig("c2FtcGxlLWtleQ", server.getURL()),
                new DataLoadedListener() {
                    @Override
                    public void onSuccess() {
                        loaded.set(true);
                    }

                    @Override
                    public void onError(DataError error) {
                        loaded.set(false);
                    }
                });
        await(() -> loaded.get() != null);
        assertTrue(loaded.get());
    }

    @After
    public void tearDown() throws InterruptedException {
        CountDownLatch idle = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(idle::countDown);
        assertTrue(idle.await(10, TimeUnit.SECONDS));
        BackspinSdk.finish();
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The route between the points on the corridors of levels 0 and 1, above each other. */
    private static NavigationRoute route(NavigationTask.Builder builder) throws InterruptedException {
        AtomicReference<NavigationRoute> route = new AtomicReference<>();
        builder.addDestination(new LatLng(50.0504, 8.5730), 1).build().calculate(
                new IndoorLocation(new LatLng(50.0504, 8.5730), 0), new RouteCalculationListener() {
                    @Override
                    public void onRouteCalculated(NavigationRoute navigationRoute) {
                        route.set(navigationRoute);
                    }

                    @Override
                    public void onRouteNotFound() {
                    }
                });
        await(() -> route.get() != null);
        return route.get();
    }

    private static List<String> steps(NavigationRoute route) {
        List<String> steps = new ArrayList<>();
        for (NavigationStep step : route.getSteps()) {
            steps.add((step.getType() == null ? "" : step.getType() + " ") + Math.round(step.getLength()) + " m "
                    + step.getStartWaypoint().getLevel() + ">" + step.getDestination().getLevel());
        }
        return steps;
    }

    @Test
    public void aRouteToTheFloorAboveTakesTheStairsOrBarrierFreeTheLift() throws Exception {
        NavigationRoute stairs = route(BackspinSdk.Navigation.createBuilder());
        assertEquals(List.of("36 m 0>0", "stairs 8 m 0>1", "36 m 1>1"), steps(stairs));
        assertEquals(79.5, stairs.getTotalLength(), 0.5);

        NavigationRoute lift = route(BackspinSdk.Navigation.createBuilder().barrierFree());
        assertEquals(List.of("36 m 0>0", "walkway 71 m 0>0", "elevator 0 m 0>1", "walkway 71 m 1>1", "36 m 1>1"),
                steps(lift));
        assertEquals(214.4, lift.getTotalLength(), 0.5);
    }

    @Test
    public void onceTheFirstOfTwoDestinationsIsReachedANewRouteLeadsToTheSecond() throws Exception {
        NavigationTask task = BackspinSdk.Navigation.createBuilder()
                .addDestination(new LatLng(50.0504, 8.5710), 0)
                .addDestination(new LatLng(50.0504, 8.5730), 0).build();
        // the first destination lies under a metre from the start, so this route reaches it
        AtomicReference<NavigationRoute> route = new AtomicReference<>();
        AtomicReference<Boolean> found = new AtomicReference<>();
        RouteCalculationListener listener = new RouteCalculationListener() {
            @Override
            public void onRouteCalculated(NavigationRoute navigationRoute) {
                route.set(navigationRoute);
                found.set(true);
            }

            @Override
            public void onRouteNotFound() {
                found.set(false);
            }
        };
        task.calculate(new IndoorLocation(new LatLng(50.0504, 8.57101), 0), listener);
        await(() -> found.get() != null);
        assertTrue(found.get());

        // 29 m west of it, off that route: a new route leads to the second destination only
        found.set(null);
        task.calculate(new IndoorLocation(new LatLng(50.0504, 8.5706), 0), listener);
        await(() -> found.get() != null);
        assertTrue("route found", found.get());
        List<NavigationStep> steps = route.get().getSteps();
        assertEquals(0, steps.get(steps.size() - 1).getDestination().getLatLng().distanceTo(new LatLng(50.0504, 8.5730)), 0.01);
        assertEquals(171.5, route.get().getTotalLength(), 1);
    }

    /** Scan cycles of the scanner, each one carrying a replayed snapshot. */
    private static void scanCycles(int count) {
        for (int cycle = 0; cycle <= count; cycle++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
    }

    private static boolean nearer(Position position, LatLng to, LatLng than) {
        return position.getLatLng().distanceTo(to) < position.getLatLng().distanceTo(than);
    }

    @Test
    public void aWalkAlongTheBeaconsAndUpAFloorIsFollowedIntoAZone() {
        final List<Position> positions = new ArrayList<>();
        BackspinSdk.Position.addUpdateListener(positions::add);
        // the Kalman step weighs by wall-clock time, which the simulated scan cycles do not advance;
        // its rule is covered by PositionRulesTest
        BackspinSdk.Position.getConfig().setUseKalmanFilter(false);
        // the gates B at the end of level 1: a zone watched by the app and the venue's zone notification
        final List<ZoneEvent.Type> zoneEvents = new ArrayList<>();
        BackspinSdk.Zone.addWatcher(BackspinSdk.Zone.createWatcher().addZone(new Zone(Arrays.asList(
                new LatLng(50.0490, 8.5728), new LatLng(50.0506, 8.5728), new LatLng(50.0506, 8.5745),
                new LatLng(50.0490, 8.5745)), 1)).setListener(event -> zoneEvents.add(event.getType())));
        final List<String> fired = new ArrayList<>();
        BackspinSdk.Notification.addListener((NotificationListener) (notification, trigger) -> {
            if (trigger.getZoneEvent() != null)
                fired.add(notification.getNotificationConfig().getTitle() + " " + trigger.getZoneEvent().getType());
        });
        BackspinSdk.Notification.start();

        // 1 m beside the row of beacons on level 0 to its middle one, up the stairs, along level 1 to its end
        final boolean[] finished = {false};
        LatLng start = new LatLng(50.04981, 8.5705), middle = new LatLng(50.04981, 8.5720), end = new LatLng(50.04981, 8.5735);
        // the SDK's replay path, installed as its player service does
        ScanModule.getInstance().setScanEntryFaker(new BeaconScanSimulator(BackspinSdk.Data.getBeacons(), Arrays.asList(
                new IndoorLocation(start, 0), new IndoorLocation(middle, 0), new IndoorLocation(middle, 1),
                new IndoorLocation(end, 1)), () -> finished[0] = true));
        BackspinSdk.Scan.start();
        BackspinSdk.Position.start();
        for (int cycle = 0; cycle < 300 && !finished[0]; cycle++) {
            scanCycles(0);
        }
        // the last scans reach a position some cycles later
        for (int cycle = 0; cycle < 30 && !positions.stream().anyMatch(
                position -> position.getLevel() == 1 && nearer(position, end, middle)); cycle++) {
            scanCycles(0);
        }

        assertTrue("walk finished", finished[0]);
        assertTrue("positions published: " + positions.size(), positions.size() > 10);
        // the simulated RSSI carries up to 26 dB of noise and the beacons of the floors above are
        // only 3 and 6 m farther: the walk is seen on level 0 near its start and on level 1 near
        // its end, where it enters the zone
        assertTrue("no position on level 0 near the start", positions.stream().anyMatch(
                position -> position.getLevel() == 0 && nearer(position, start, middle)));
        assertTrue("no position on level 1 near the end", positions.stream().anyMatch(
                position -> position.getLevel() == 1 && nearer(position, end, middle)));
        assertTrue("zone entered: " + zoneEvents, zoneEvents.contains(ZoneEvent.Type.ENTER));
        assertEquals("Gates B ENTER", fired.get(0));
        // an entrance notification keeps no history of the positions inside and outside its zone
        assertEquals(0, DatabaseModule.getInstance().getEntityEntry(NotificationDwellHistoryEntry.class).getDao().countOf());
    }

    @Test
    public void aWalkPastABeaconEntersAndLeavesEachRing() {
        final List<String> events = new ArrayList<>();
        BackspinSdk.Proximity.addWatcher(BackspinSdk.Proximity.createWatcher().addBeacon(BackspinSdk.Data.getBeacon(1003))
                .setListener(event -> events.add(event.getType() + " " + event.getDistance())));

        // RSSI along the walk: out of range (23 m), far (9.5 m), near (2 m), immediate (0.5 m) and back
        ReplayFaker walk = new ReplayFaker(UUID, 0, 3, -90, -80, -65, -55, -65, -80, -90);
        ScanModule.getInstance().setScanEntryFaker(walk);
        BackspinSdk.Scan.start();
        scanCycles(walk.size());

        assertEquals(List.of("ENTER FAR", "ENTER NEAR", "ENTER IMMEDIATE", "EXIT IMMEDIATE", "EXIT NEAR", "EXIT FAR"), events);
    }

    @Test
    public void theVenuesWelcomeNotificationFiresOnceNearItsBeacon() {
        final List<String> fired = new ArrayList<>();
        BackspinSdk.Notification.addListener((NotificationListener) (notification, trigger) -> fired.add(
                notification.getNotificationConfig().getTitle() + " " + trigger.getProximityEvent().getType()
                        + " " + trigger.getProximityEvent().getDistance()));
        BackspinSdk.Notification.start();

        // far, near, away, then near again
        ReplayFaker walk = new ReplayFaker(UUID, 0, 1, -80, -65, -90, -80, -65);
        ScanModule.getInstance().setScanEntryFaker(walk);
        BackspinSdk.Scan.start();
        scanCycles(walk.size());

        assertEquals(List.of("Welcome to Terminal 1 ENTER NEAR"), fired);
    }
}
