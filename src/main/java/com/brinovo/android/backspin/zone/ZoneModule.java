/*
 * Holds one static instance created by init, which subscribes it to PositionModule; each incoming
 * position goes to every added watcher, and destroy clears the instance and unsubscribes it.
 * Adding, removing and dispatching share the instance lock.
 */
package com.brinovo.android.backspin.zone;

import android.content.Context;

import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.position.PositionModule;
import com.brinovo.android.backspin.position.listener.PositionUpdateListener;
import com.brinovo.android.backspin.position.model.Position;
import com.brinovo.android.backspin.zone.watcher.ZoneWatcher;

import java.util.LinkedList;
import java.util.List;

/**
 * Feeds every position of the "default" position config to the added zone watchers.
 * PositionModule must be initialized first.
 */
public class ZoneModule extends BaseModule implements PositionUpdateListener {

    private static ZoneModule instance;
    private List<ZoneWatcher> watchers = new LinkedList<>();

    private ZoneModule() {}

    public static void init(Context context) {
        // A second init without destroy throws, so one instance at most is subscribed.
        if (instance != null)
            throw new AlreadyInitializedException("ZoneModule");

        Logger.i("initializing zone-module");
        instance = new ZoneModule();
        instance.setContext(context);
        // PositionModule.getInstance() must be non-null here, otherwise this line throws after
        // instance has already been set.
        PositionModule.getInstance().addPositionUpdateListener(instance);
    }

    public static ZoneModule getInstance() {
        return instance;
    }

    @Override
    public synchronized void destroy() {
        // Cleared first so getInstance returns null and a new init becomes possible.
        instance = null;
        // Covers the case where PositionModule was destroyed before this module.
        if (PositionModule.getInstance() != null) {
            PositionModule.getInstance().removePositionUpdateListener(this);
        }
        super.destroy();
    }

    /**
     * Returns false for a watcher with no zones, no listener, or one already added.
     */
    public synchronized boolean addWatcher(ZoneWatcher watcher) {
        // ZoneWatcher does not override equals, so contains only finds the same object as a
        // duplicate.
        if (watcher.getZones().isEmpty() || watcher.getEventListener() == null || watchers.contains(watcher)) {
            Logger.w("zone watcher not added");
            return false;
        }
        return watchers.add(watcher);
    }

    public synchronized boolean removeWatcher(ZoneWatcher watcher) {
        return watchers.remove(watcher);
    }

    @Override
    public synchronized void onPositionUpdate(Position position) {
        // A listener reached through onUpdate may call removeWatcher on this thread, since the
        // lock is reentrant; iterating a copy keeps that from breaking the loop.
        for (ZoneWatcher watcher : new LinkedList<>(watchers)) {
            watcher.onUpdate(position);
        }
    }
}
