package com.brinovo.android.backspin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brinovo.android.backspin.common.config.ConnectionConfigInternal;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.notification.Notification;
import com.brinovo.android.backspin.common.model.notification.NotificationConfig;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.notification.NotificationModule;
import com.brinovo.android.backspin.notification.listener.NotificationListener;
import com.brinovo.android.backspin.notification.listener.NotificationTrigger;
import com.brinovo.android.backspin.proximity.ProximityModule;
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
 * Local notifications job: a stored beacon notification config ("near", on entrance, at most once)
 * fires when a replayed walk comes near its beacon, and not again on the second approach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationJobTest {

    private static final String UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";

    @After
    public void tearDown() {
        if (NotificationModule.getInstance() != null) NotificationModule.getInstance().destroy();
        if (ProximityModule.getInstance() != null) ProximityModule.getInstance().destroy();
        if (ScanModule.getInstance() != null) ScanModule.getInstance().destroy();
        if (DatabaseModule.getInstance() != null) DatabaseModule.getInstance().destroy();
        if (NetworkModule.getInstance() != null) NetworkModule.getInstance().destroy();
    }

    @Test
    public void nearBeaconNotificationFiresOnceOnEntrance() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        NetworkModule.init(app, new ConnectionConfigInternal("a2V5", "test", "http://localhost"));
        DatabaseModule.init(app);
        Gson gson = new Gson();
        DatabaseModule.getInstance().insertBeacons(Collections.singletonList(gson.fromJson(
                "{\"id\":3,\"type\":\"Beacon\",\"scopeId\":7,\"uuid\":\"" + UUID + "\",\"major\":7,\"minor\":3,"
                        + "\"txPower\":-59,\"latitude\":50.05,\"longitude\":8.57,\"levelNumber\":0}", Beacon.class)), 7);
        DatabaseModule.getInstance().insertNotificationConfigs(Collections.singletonList(gson.fromJson(
                "{\"id\":21,\"type\":\"NotificationConfig\",\"scopeId\":7,\"title\":\"Welcome\",\"message\":\"at the gate\","
                        + "\"activeFrom\":\"2020-01-01T00:00:00\",\"activeUntil\":\"2099-01-01T00:00:00\","
                        + "\"maxNotificationsNumber\":1,\"infiniteNotifications\":false,\"duration\":0,"
                        + "\"notificationType\":\"beacons\",\"rangeType\":\"near\",\"triggerType\":\"rangeEntrance\","
                        + "\"beacons\":[{\"id\":\"3\",\"type\":\"Beacon\",\"scopeId\":7}],\"venues\":[],\"locations\":[]}",
                NotificationConfig.class)), 7);

        ScanModule.init(app);
        ProximityModule.init(app);
        NotificationModule.init(app);
        final List<String> fired = new ArrayList<>();
        NotificationModule.getInstance().addNotificationListener(new NotificationListener() {
            @Override
            public void onNotification(Notification notification, NotificationTrigger trigger) {
                fired.add(notification.getNotificationConfig().getTitle() + " " + trigger.getProximityEvent().getType()
                        + " " + trigger.getProximityEvent().getDistance());
            }
        });
        NotificationModule.getInstance().start(DatabaseModule.getInstance().getAll(NotificationConfig.class, 7));

        // far, near, away, then near again
        ReplayFaker walk = new ReplayFaker(UUID, 7, 3, -80, -65, -90, -80, -65);
        ScanModule.getInstance().setScanEntryFaker(walk);
        ScanModule.getInstance().start(DatabaseModule.getInstance().getAll(Beacon.class, 7));
        for (int cycle = 0, cycles = walk.size(); cycle <= cycles; cycle++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }

        assertEquals(List.of("Welcome ENTER NEAR"), fired);
    }
}
