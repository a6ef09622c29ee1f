/*
 * Singleton that passes beacon scan results on to registered ProximityWatchers. init creates the
 * instance and subscribes it to ScanModule's "default" config, so ScanModule.init must have run
 * first. destroy unsubscribes and clears the singleton, so init may then be called again. Each
 * onScanUpdate copies the watcher list under the module lock and calls every watcher outside it,
 * so a watcher may start or stop itself during its callback without breaking the iteration.
 */
package com.brinovo.android.backspin.proximity;

import android.content.Context;

import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.proximity.watcher.ProximityWatcher;
import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.scan.listener.ScanUpdateListener;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.LinkedList;
import java.util.List;

/**
 * The ProximityModule provides access to proximity events.<br/>
 * Use this module, if you want to calculate proximity events manually.
 *
 * @see com.brinovo.android.backspin.proximity.watcher.ProximityWatcher
 * @see com.brinovo.android.backspin.proximity.listener.OnProximityEventListener
 * @see com.brinovo.android.backspin.proximity.model.ProximityEvent
 *
 */
public class ProximityModule extends BaseModule implements ScanUpdateListener {

    /**
     * Set only by init and cleared by destroy; getInstance returns null outside that window.
     */
    private static ProximityModule instance;
    private List<ProximityWatcher> watchers = new LinkedList<>();


    private ProximityModule() {}

    public static void init(Context context) {
        if(instance != null)
            throw new AlreadyInitializedException("ProximityModule");

        Logger.Proximity.i("initializing proximity-module");
        instance = new ProximityModule();
        instance.setContext(context);
        ScanModule.getInstance().addScanUpdateListener(instance);
    }

    public static ProximityModule getInstance() {
        return instance;
    }

    @Override
    public synchronized void destroy() {
        instance = null;
        ScanModule.getInstance().removeScanUpdateListener(this);
        super.destroy();
    }

    /**
     * Returns false without registering if the watcher has no beacons of interest, has no
     * listener, or is already in the list by equals. These checks run only here, at registration
     * time.
     */
    public synchronized boolean addWatcher(ProximityWatcher watcher) {
        // return early, if inappropriate watcher
        if(watcher.getBeaconsOfInterest().isEmpty()) {
            Logger.Proximity.w("proximity watcher has no beacons of interest");
            return false;
        }
        if(watcher.getEventListener() == null) {
            Logger.Proximity.w("proximity watcher has no event listener");
            return false;
        }
        if(watchers.contains(watcher)) {
            Logger.Proximity.w("proximity watcher is already watching");
            return false;
        }
        return watchers.add(watcher);
    }

    public synchronized boolean removeWatcher(ProximityWatcher watcher) {
        return watchers.remove(watcher);
    }

    @Override
    public void onScanUpdate(List<BeaconScanResult> scanResult) {
        Logger.Proximity.i("triggerProximity");

        List<ProximityWatcher> snapshot;
        synchronized (this) {
            // The copy is taken under the lock so addWatcher and removeWatcher on other threads
            // cannot change the list while it is iterated.
            snapshot = new LinkedList<>(watchers);
        }
        if(snapshot.size() > 0) {
            for (ProximityWatcher watcher : snapshot) {
                watcher.onUpdate(scanResult);
            }
        }

    }
}
