package com.brinovo.android.backspin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brinovo.android.backspin.analytics.AnalyticsModule;
import com.brinovo.android.backspin.api.fingerprint.BeaconScanSimulator;
import com.brinovo.android.backspin.common.config.ConnectionConfigInternal;
import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.position.PositionModule;
import com.brinovo.android.backspin.position.listener.PositionUpdateListener;
import com.brinovo.android.backspin.position.model.Position;
import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.sensor.SensorModule;
import com.brinovo.android.backspin.zone.ZoneModule;
import com.brinovo.android.backspin.zone.listener.OnZoneEventListener;
import com.brinovo.android.backspin.zone.model.Zone;
import com.brinovo.android.backspin.zone.model.ZoneEvent;
import com.brinovo.android.backspin.zone.watcher.ZoneWatcher;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Indoor position job: beacons along a corridor on two floors, a walk simulated by the SDK's own
 * BeaconScanSimulator and replayed through the scanner's cycles; the default calculator publishes
 * positions that follow the walk and its floor, and a zone at the far end of floor 1 is entered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndoorPositionJobTest {

    private static final double LAT = 50.0;
    private static final double LNG = 8.0;

    /** A point x meters east and y meters north of the corridor's start. */
    private static LatLng at(double x, double y) {
        return new LatLng(LAT + y / 111320.0, LNG + x / (111320.0 * Math.cos(Math.toRadians(LAT))));
    }

    @After
    public void tearDown() {
        if (ZoneModule.getInstance() != null) ZoneModule.getInstance().destroy();
        if (PositionModule.getInstance() != null) PositionModule.getInstance().destroy();
        if (ScanModule.getInstance() != null) ScanModule.getInstance().destroy();
        if (SensorModule.getInstance() != null) SensorModule.getInstance().destroy();
        if (AnalyticsModule.getInstance() != null) AnalyticsModule.getInstance().destroy();
        if (DataModule.getInstance() != null) DataModule.getInstance().destroy();
        if (DatabaseModule.getInstance() != null) DatabaseModule.getInstance().destroy();
        if (NetworkModule.getInstance() != null) NetworkModule.getInstance().destroy();
    }

    @Test
    public void walkAlongCorridorAndUpAFloorIsFollowedIntoAZone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        // a beacon every 10 m on both walls of a 60 m corridor, on floors 0 and 1, as the backend sends them
        List<Beacon> beacons = new ArrayList<>();
        int minor = 0;
        for (int level = 0; level <= 1; level++) {
            for (int x = 0; x <= 60; x += 10) {
                for (int y : new int[]{-3, 3}) {
                    LatLng p = at(x, y);
                    beacons.add(new Gson().fromJson("{\"uuid\":\"F7826DA6-4FA2-4E98-8024-BC5B71E0893E\",\"major\":1,\"minor\":"
                            + (++minor) + ",\"txPower\":-65,\"latitude\":" + p.getLatitude() + ",\"longitude\":"
                            + p.getLongitude() + ",\"levelNumber\":" + level + "}", Beacon.class));
                }
            }
        }

        ConnectionConfigInternal connection = new ConnectionConfigInternal("a2V5", "test", "http://localhost");
        NetworkModule.init(app, connection);
        DatabaseModule.init(app);
        DataModule.init(app);
        AnalyticsModule.init(app);
        ScanModule.init(app);
        PositionModule.init(app);
        SensorModule.init(app);
        ZoneModule.init(app);
        // the Kalman step weighs by wall-clock time, which the simulated scan cycles do not advance;
        // its rule is covered by PositionRulesTest
        PositionModule.getInstance().getConfig().setUseKalmanFilter(false);

        final List<Position> positions = new ArrayList<>();
        PositionModule.getInstance().addPositionUpdateListener(new PositionUpdateListener() {
            @Override
            public void onPositionUpdate(Position position) {
                positions.add(position);
            }
        });
        // the last 20 m of the corridor on floor 1
        final List<ZoneEvent.Type> zoneEvents = new ArrayList<>();
        ZoneModule.getInstance().addWatcher(new ZoneWatcher(Collections.singletonList(new Zone(Arrays.asList(
                at(40, -10), at(70, -10), at(70, 10), at(40, 10)), 1)), new OnZoneEventListener() {
            @Override
            public void onZoneEvent(ZoneEvent event) {
                zoneEvents.add(event.getType());
            }
        }));
        final boolean[] finished = {false};
        // floor 0 from the start to the middle, the stairs up, floor 1 to the end
        ScanModule.getInstance().setScanEntryFaker(new BeaconScanSimulator(beacons, Arrays.asList(
                new IndoorLocation(at(0, 0), 0), new IndoorLocation(at(30, 0), 0),
                new IndoorLocation(at(30, 0), 1), new IndoorLocation(at(60, 0), 1)),
                new BeaconScanSimulator.OnSimulationFinishedListener() {
                    @Override
                    public void onSimulationFinished() {
                        finished[0] = true;
                    }
                }));
        ScanModule.getInstance().start(beacons);
        PositionModule.getInstance().start();

        int cyclesAfterWalk = 0;
        for (int cycle = 0; cycle < 200 && cyclesAfterWalk < 6; cycle++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            if (finished[0]) cyclesAfterWalk++;
        }

        assertTrue("walk finished", finished[0]);
        assertTrue("positions published: " + positions.size(), positions.size() > 10);
        Position first = positions.get(0);
        Position last = positions.get(positions.size() - 1);
        // the simulated RSSI carries up to 15 dB of noise, so the positions are checked against the
        // stairs 30 m away: the first lies on floor 0 nearer the start, the last on floor 1 nearer the end
        LatLng stairs = at(30, 0);
        assertEquals(0, first.getLevel());
        assertTrue("first position " + first.getLatLng().distanceTo(at(0, 0)) + " m from the start",
                first.getLatLng().distanceTo(at(0, 0)) < first.getLatLng().distanceTo(stairs));
        assertEquals(1, last.getLevel());
        assertTrue("last position " + last.getLatLng().distanceTo(at(60, 0)) + " m from the end",
                last.getLatLng().distanceTo(at(60, 0)) < last.getLatLng().distanceTo(stairs));
        assertTrue("zone entered: " + zoneEvents, zoneEvents.contains(ZoneEvent.Type.ENTER));
        assertEquals(ZoneEvent.Type.INSIDE, zoneEvents.get(zoneEvents.size() - 1));
    }
}
