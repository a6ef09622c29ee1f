/*
 * Turns proximity and zone events into notification firings. start collects the distinct beacons
 * and the non-empty polygon locations from the given configs, then registers at most one proximity
 * watcher and one zone watcher with the matching singleton modules. Each incoming event is mapped
 * back to its configs, and each config's stored Notification record is loaded or created. The
 * record is passed to listeners and fired when allowed. Dwell triggers log every INSIDE and
 * OUTSIDE event to the database and fire only once an old enough inside entry exists and enough
 * recent entries are inside. init must run once before getInstance returns non-null, and stop
 * undoes what start registered.
 */
package com.brinovo.android.backspin.notification;

import android.content.Context;

import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.notification.Notification;
import com.brinovo.android.backspin.common.model.notification.NotificationConfig;
import com.brinovo.android.backspin.common.model.notification.NotificationDwellHistoryEntry;
import com.brinovo.android.backspin.common.model.notification.NotificationLocation;
import com.brinovo.android.backspin.common.model.notification.NotificationLocationGeoPoint;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.notification.listener.NotificationListener;
import com.brinovo.android.backspin.notification.listener.NotificationTrigger;
import com.brinovo.android.backspin.proximity.ProximityModule;
import com.brinovo.android.backspin.proximity.listener.OnProximityEventListener;
import com.brinovo.android.backspin.proximity.model.ProximityEvent;
import com.brinovo.android.backspin.proximity.watcher.ProximityWatcher;
import com.brinovo.android.backspin.zone.ZoneModule;
import com.brinovo.android.backspin.zone.listener.OnZoneEventListener;
import com.brinovo.android.backspin.zone.model.Zone;
import com.brinovo.android.backspin.zone.model.ZoneEvent;
import com.brinovo.android.backspin.zone.watcher.ZoneWatcher;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NotificationModule extends BaseModule {

    /**
     * Set by init and cleared by destroy; getInstance returns null outside that span.
     */
    private static NotificationModule instance;

    /**
     * fire iterates over a snapshot of this list, so a listener that adds or removes listeners
     * during a callback does not change the current round.
     */
    private List<NotificationListener> listeners = new LinkedList<>();
    /**
     * Guards start and stop so watchers are registered at most once between a start and the next
     * stop.
     */
    private boolean started;

    /**
     * Null when no config supplied a beacon, and after stop.
     */
    private ProximityWatcher proximityWatcher;
    /**
     * Null when no config supplied a non-empty polygon, and after stop.
     */
    private ZoneWatcher zoneWatcher;

    private NotificationModule() {
    }

    /**
     * A second call throws until destroy resets the singleton.
     */
    public static void init(Context context) {
        if (instance == null) {
            Logger.Notification.i("initializing notification-module");
            instance = new NotificationModule();
            instance.setContext(context);
        } else {
            throw new AlreadyInitializedException("NotificationModule");
        }
    }

    public static NotificationModule getInstance() {
        return instance;
    }

    /**
     * Stops first so both watchers are removed from their modules before the singleton reference
     * is dropped.
     */
    public synchronized void destroy() {
        if (started) {
            stop();
        }
        instance = null;
        super.destroy();
    }

    /**
     * The proximity listener keeps a reference to this configs list, while the zone map is built
     * from it once here.
     */
    public void start(final List<NotificationConfig> configs) {
        if (started) {
            Logger.Notification.w("notifications already started");
        } else {
            // Deduplicated with contains, so a beacon shared by several configs is watched once;
            // matchingConfigs maps each event back to every config listing it.
            List<Beacon> beacons = new LinkedList<>();
            for (NotificationConfig c : configs) {
                for (Beacon b : c.getBeacons()) {
                    if (!beacons.contains(b)) {
                        beacons.add(b);
                    }
                }
            }
            if (beacons.size() != 0) {
                proximityWatcher = new ProximityWatcher(beacons, new OnProximityEventListener() {
                    @Override
                    public final void onProximityEvent(ProximityEvent event) {
                        Logger.Proximity.d(event.toString());
                        // Each matching config is handled independently, so one proximity event
                        // can fire several notifications.
                        for (NotificationConfig config : matchingConfigs(configs, event)) {
                            Notification notification = getNotification(config);
                            if (notification.canBeFired()) {
                                fire(notification, new NotificationTrigger(event));
                            }
                        }
                    }
                });
                ProximityModule.getInstance().addWatcher(proximityWatcher);
            }
            // Each zone maps to the location it was built from, whose parent is the owning config.
            final Map<Zone, NotificationLocation> map = buildZoneMap(configs);
            if (map.size() != 0) {
                zoneWatcher = new ZoneWatcher(new LinkedList<>(map.keySet()), new OnZoneEventListener() {
                    @Override
                    public final void onZoneEvent(ZoneEvent event) {
                        NotificationConfig config = map.get(event.getZone()).getParent();
                        Logger.Notification.v("onZoneEvent: " + event);
                        // ENTER and EXIT triggers fire right away when canBeFired allows.
                        if (config.isTriggerTypeEnter() && event.getType() == ZoneEvent.Type.ENTER) {
                            Notification notification = getNotification(config);
                            if (notification.canBeFired()) {
                                fire(notification, new NotificationTrigger(event));
                            }
                        } else if (config.isTriggerTypeExit() && event.getType() == ZoneEvent.Type.EXIT) {
                            Notification notification = getNotification(config);
                            if (notification.canBeFired()) {
                                fire(notification, new NotificationTrigger(event));
                            }
                        } else if (config.isTriggerTypeDwell() && (event.getType() == ZoneEvent.Type.INSIDE || event.getType() == ZoneEvent.Type.OUTSIDE)) {
                            Notification notification = getNotification(config);
                            // Every event is recorded before deciding, so history builds up even
                            // while the notification cannot fire yet.
                            saveDwellEntry(notification, event.getType() == ZoneEvent.Type.INSIDE);
                            // Only INSIDE events can fire a dwell notification; OUTSIDE events
                            // just add history.
                            if (event.getType() == ZoneEvent.Type.INSIDE && notification.canBeFired() && shouldFireOnDwell(notification)) {
                                fire(notification, new NotificationTrigger(event));
                            }
                        }
                    }
                });
                ZoneModule.getInstance().addWatcher(zoneWatcher);
            }
            Logger.Notification.i("start notification");
            // Set only after the watchers are registered.
            started = true;
        }
    }

    public void stop() {
        if (!started) {
            Logger.Notification.w("notifications already stopped");
        } else {
            if (proximityWatcher != null) {
                ProximityModule.getInstance().removeWatcher(proximityWatcher);
            }
            if (zoneWatcher != null) {
                ZoneModule.getInstance().removeWatcher(zoneWatcher);
            }
            // Cleared so a later start creates fresh watchers and the null checks above stay
            // meaningful.
            proximityWatcher = null;
            zoneWatcher = null;
            started = false;
            Logger.Notification.i("stop notification");
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect fire.
     */
    public List<NotificationListener> getNotificationListeners() {
        return listeners;
    }

    public void addNotificationListener(NotificationListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns false if the listener was not registered.
     */
    public boolean removeNotificationListener(NotificationListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Every listener is called before notification.fire() runs; an exception from a listener stops
     * the loop and skips fire().
     */
    final void fire(Notification notification, NotificationTrigger trigger) {
        NotificationListener[] copy = listeners.toArray(new NotificationListener[listeners.size()]);
        for (NotificationListener l : copy) {
            l.onNotification(notification, trigger);
        }
        notification.fire();
    }

    /**
     * Uses the first row found for the config's id. When there is none, it creates and stores a
     * new one, so later events reuse the same persisted record.
     */
    private static Notification getNotification(NotificationConfig config) {
        List<Notification> list = DatabaseModule.getInstance().getEntityEntry(Notification.class).getDao().queryForEq("notificationConfigId", config.getId());
        Notification notification = null;
        if (list != null && list.size() != 0) {
            notification = list.get(0);
        }
        if (notification == null) {
            notification = new Notification(config);
            DatabaseModule.getInstance().getEntityEntry(Notification.class).getDao().createOrUpdate(notification);
        }
        return notification;
    }

    /**
     * Checks only when the notification has never fired (timestamp 0) or last fired at least one
     * dwell time ago. Example: dwell 60000, now 100000, window 40000. Entries newest first are
     * 95000 inside, 80000 outside, 60000 inside and 35000 inside. The walk stops at 35000, with 3
     * of 4 inside, so 0.75 gives true. Without an inside entry at or before the window, or on
     * SQLException, the result is false.
     */
    private static boolean shouldFireOnDwell(Notification notification) {
        if (notification.getLastNotificationTimestamp() == 0 || System.currentTimeMillis() - notification.getLastNotificationTimestamp() >= notification.getNotificationConfig().getDwellTimeInMillis()) {
            try {
                // Reads only entries newer than the last firing, newest first, so history from
                // before a firing never counts again.
                List<NotificationDwellHistoryEntry> list = DatabaseModule.getInstance().getEntityEntry(NotificationDwellHistoryEntry.class).getDao().queryBuilder().orderBy("timestamp", false).where().eq("parentId", notification.getId()).and().gt("timestamp", notification.getLastNotificationTimestamp()).query();
                List<NotificationDwellHistoryEntry> newList = new LinkedList<>();
                long now = System.currentTimeMillis();
                long windowDate = now - notification.getNotificationConfig().getDwellTimeInMillis();
                for (int i = 0; i < list.size(); i++) {
                    newList.add(list.get(i));
                    // The entry that ends the walk is already in newList, so insideRatioReached
                    // never gets an empty list here.
                    if (list.get(i).isInside() && list.get(i).getTimestamp() <= windowDate) {
                        return insideRatioReached(newList);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true when at least 75% of the entries are inside. For example, 3 of 4 passes, while
     * 2 of 3 (about 0.67) fails.
     */
    private static boolean insideRatioReached(List<NotificationDwellHistoryEntry> list) {
        double insides = 0;
        for (NotificationDwellHistoryEntry e : list) {
            if (e.isInside()) {
                insides += 1;
            }
        }
        Logger.Notification.d("insides: " + insides + "/" + list.size());
        return (insides / ((double) list.size()) >= 0.75) ? true : false;
    }

    /**
     * Locations with an empty polygon are skipped, so a config without polygons adds no zones.
     */
    private static Map<Zone, NotificationLocation> buildZoneMap(List<NotificationConfig> configs) {
        Map<Zone, NotificationLocation> map = new HashMap<>();
        for (NotificationConfig config : configs) {
            for (NotificationLocation location : config.getLocations()) {
                if (!location.getPolygon().isEmpty()) {
                    map.put(toZone(location), location);
                }
            }
        }
        return map;
    }

    /**
     * Copies the polygon points in order into LatLng values and carries over the level number.
     */
    private static Zone toZone(NotificationLocation location) {
        List<LatLng> list = new LinkedList<>();
        for (NotificationLocationGeoPoint point : location.getPolygon()) {
            list.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        return new Zone(list, location.getLevelNumber());
    }

    /**
     * A config matches only when all of these hold: it is a beacon notification, one of its
     * distance flags equals the event distance, its enter or exit type equals the event type, and
     * it lists the event's beacon. Elements of the raw list are cast to NotificationConfig.
     */
    private static List<NotificationConfig> matchingConfigs(List list, ProximityEvent event) {
        NotificationConfig config;
        List<NotificationConfig> listeners = new LinkedList<>();
        for (Object x : list) {
            config = (NotificationConfig) x;
            if (config.isBeaconNotification()) {
                boolean distanceMatches = false;
                if (config.isImmediate() && event.getDistance() == ProximityEvent.Distance.IMMEDIATE) {
                    distanceMatches = true;
                } else if (config.isNear() && event.getDistance() == ProximityEvent.Distance.NEAR) {
                    distanceMatches = true;
                } else if (config.isFar() && event.getDistance() == ProximityEvent.Distance.FAR) {
                    distanceMatches = true;
                }
                if (distanceMatches) {
                    boolean triggertypeMatches = false;
                    if (config.isTriggerTypeEnter() && event.getType() == ProximityEvent.Type.ENTER) {
                        triggertypeMatches = true;
                    } else if (config.isTriggerTypeExit() && event.getType() == ProximityEvent.Type.EXIT) {
                        triggertypeMatches = true;
                    }
                    if (triggertypeMatches && config.getBeacons().contains(event.getBeacon())) {
                        listeners.add(config);
                    }
                }
            }
        }
        return listeners;
    }

    private static void saveDwellEntry(Notification notification, boolean inside) {
        // Stamped with the current time, which shouldFireOnDwell compares against the dwell
        // window.
        NotificationDwellHistoryEntry entry = new NotificationDwellHistoryEntry(notification, System.currentTimeMillis(), inside);
        DatabaseModule.getInstance().getEntityEntry(NotificationDwellHistoryEntry.class).getDao().createOrUpdate(entry);
        Logger.Notification.v("saveEntry: " + entry);
    }

}
