package com.brinovo.android.backspin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.proximity.ProximityModule;
import com.brinovo.android.backspin.proximity.listener.OnProximityEventListener;
import com.brinovo.android.backspin.proximity.model.ProximityEvent;
import com.brinovo.android.backspin.proximity.watcher.ProximityWatcher;
import com.brinovo.android.backspin.scan.ScanModule;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Proximity job: a recorded walk towards a beacon and away again is replayed through the scan
 * module's faker; the scanner's cycles carry it to the proximity watcher, which reports each ring.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProximityJobTest {

    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    @After
    public void tearDown() {
        if (ProximityModule.getInstance() != null) ProximityModule.getInstance().destroy();
        if (ScanModule.getInstance() != null) ScanModule.getInstance().destroy();
    }

    @Test
    public void walkPastBeaconEntersAndLeavesEachRing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        Beacon beacon = new Gson().fromJson("{\"uuid\":\"" + UUID + "\",\"major\":7,\"minor\":3,\"txPower\":-59,"
                + "\"latitude\":50.05,\"longitude\":8.57,\"levelNumber\":0}", Beacon.class);

        // RSSI along the walk: out of range (23 m), far (9.5 m), near (2 m), immediate (0.5 m) and back
        ReplayFaker walk = new ReplayFaker(UUID.toUpperCase(), 7, 3, -90, -80, -65, -55, -65, -80, -90);

        ScanModule.init(app);
        ProximityModule.init(app);
        final List<String> events = new ArrayList<>();
        new ProximityWatcher(beacon, new OnProximityEventListener() {
            @Override
            public void onProximityEvent(ProximityEvent event) {
                events.add(event.getType() + " " + event.getDistance());
            }
        }).start();
        ScanModule.getInstance().setScanEntryFaker(walk);
        ScanModule.getInstance().start(Collections.singletonList(beacon));

        for (int cycle = 0, cycles = walk.size(); cycle <= cycles; cycle++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }

        assertEquals(List.of("ENTER FAR", "ENTER NEAR", "ENTER IMMEDIATE",
                "EXIT IMMEDIATE", "EXIT NEAR", "EXIT FAR"), events);
    }
}
