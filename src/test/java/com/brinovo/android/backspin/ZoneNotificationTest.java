package com.brinovo.android.backspin;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brinovo.android.backspin.common.config.ConnectionConfigInternal;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.notification.Notification;
import com.brinovo.android.backspin.common.model.notification.NotificationConfig;
import com.brinovo.android.backspin.common.model.notification.NotificationDwellHistoryEntry;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.notification.NotificationModule;
import com.brinovo.android.backspin.notification.listener.NotificationListener;
import com.brinovo.android.backspin.notification.listener.NotificationTrigger;
import com.brinovo.android.backspin.position.PositionModule;
import com.brinovo.android.backspin.position.model.Position;
import com.brinovo.android.backspin.zone.ZoneModule;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A stored zone notification config: positions published into the zone fire it on entering, and
 * only dwell configs keep a history of inside and outside positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoneNotificationTest {

    @After
    public void tearDown() {
        if (NotificationModule.getInstance() != null) NotificationModule.getInstance().destroy();
        if (ZoneModule.getInstance() != null) ZoneModule.getInstance().destroy();
        if (PositionModule.getInstance() != null) PositionModule.getInstance().destroy();
        if (DatabaseModule.getInstance() != null) DatabaseModule.getInstance().destroy();
        if (NetworkModule.getInstance() != null) NetworkModule.getInstance().destroy();
    }

    private static Position at(double lat, double lng, int level) {
        return new Position("default", new LatLng(lat, lng), level, System.currentTimeMillis(), 1.0, null);
    }

    @Test
    public void entranceConfigFiresOnEnteringAndKeepsNoDwellHistory() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkModule.init(app, new ConnectionConfigInternal("a2V5", "test", "http://localhost"));
        DatabaseModule.init(app);
        PositionModule.init(app);
        ZoneModule.init(app);
        NotificationModule.init(app);
        DatabaseModule.getInstance().insertNotificationConfigs(Collections.singletonList(new Gson().fromJson(
                "{\"id\":22,\"type\":\"NotificationConfig\",\"scopeId\":7,\"title\":\"Gate A\",\"message\":\"boarding\","
                        + "\"activeFrom\":\"2020-01-01T00:00:00\",\"activeUntil\":\"2099-01-01T00:00:00\","
                        + "\"maxNotificationsNumber\":5,\"infiniteNotifications\":false,\"duration\":0,"
                        + "\"notificationType\":\"venues\",\"triggerType\":\"zoneEntrance\",\"beacons\":[],\"venues\":[],"
                        + "\"locations\":[{\"levelNumber\":0,\"polygon\":[{\"latitude\":50.0,\"longitude\":8.0},"
                        + "{\"latitude\":50.0,\"longitude\":8.001},{\"latitude\":50.001,\"longitude\":8.001},"
                        + "{\"latitude\":50.001,\"longitude\":8.0}]}]}", NotificationConfig.class)), 7);

        final List<String> fired = new ArrayList<>();
        NotificationModule.getInstance().addNotificationListener(new NotificationListener() {
            @Override
            public void onNotification(Notification notification, NotificationTrigger trigger) {
                fired.add(notification.getNotificationConfig().getTitle() + " " + trigger.getZoneEvent().getType());
            }
        });
        NotificationModule.getInstance().start(DatabaseModule.getInstance().getAll(NotificationConfig.class, 7));

        // outside, inside twice, inside on another level (outside), back inside
        for (Position position : new Position[]{at(49.999, 8.0005, 0), at(50.0005, 8.0005, 0),
                at(50.0006, 8.0005, 0), at(50.0006, 8.0005, 1), at(50.0005, 8.0005, 0)}) {
            ZoneModule.getInstance().onPositionUpdate(position);
        }

        assertEquals(List.of("Gate A ENTER", "Gate A ENTER"), fired);
        assertEquals(0, DatabaseModule.getInstance().getEntityEntry(NotificationDwellHistoryEntry.class)
                .getDao().countOf());
    }
}
