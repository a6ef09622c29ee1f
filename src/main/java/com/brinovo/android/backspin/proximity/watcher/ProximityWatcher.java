package com.brinovo.android.backspin.proximity.watcher;

import com.brinovo.android.backspin.common.exception.NotInitializedException;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.proximity.ProximityModule;
import com.brinovo.android.backspin.proximity.listener.OnProximityEventListener;
import com.brinovo.android.backspin.proximity.model.ProximityEvent;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Remembers the last distance of each beacon of interest and reports ENTER or EXIT for every
 * ProximityEvent.Distance ring whose boundary the beacon crosses between two scans.
 */
public class ProximityWatcher {

    // watch only these beacons
    private Map<String, Beacon> beaconsOfInterest =  new HashMap<>();

    // the listener to trigger, if the condition for an event is true
    private OnProximityEventListener eventListener;

    // keep track of the last distances of the beacons of interest
    private Map<String, Double> latestBeaconDistances = new HashMap<>();


    public ProximityWatcher() {}

    /**
     * Beacons are added by the public constructors or the addBeacon methods.
     */
    private ProximityWatcher(OnProximityEventListener eventListener) {
        this();
        this.eventListener = eventListener;
    }

    public ProximityWatcher(List<Beacon> beaconsOfInterest, OnProximityEventListener eventListener) {
        this(eventListener);
        addBeacons(beaconsOfInterest);
    }

    public ProximityWatcher(Beacon beaconOfInterest, OnProximityEventListener eventListener) {
        this(eventListener);
        addBeacon(beaconOfInterest);
    }

    public void onUpdate(List<BeaconScanResult> scanResult) {
        // for each updated beacon
        for(BeaconScanResult maybeBeaconOfInterest : scanResult) {
            // Beacons are matched by identifier only.
            String beaconId = maybeBeaconOfInterest.getBeacon().getBeaconIdentifier();

            // only handle beacons of interest
            if(!beaconsOfInterest.keySet().contains(beaconId)) {
                continue;
            }

            // get previous distance - or Double.MAX_VALUE, if unknown
            double previousDistance = latestBeaconDistances.containsKey(beaconId) ? latestBeaconDistances.get(beaconId) : Double.MAX_VALUE;

            // An unchanged distance fires nothing but is still stored below.
            if(maybeBeaconOfInterest.getDistance() > previousDistance) {

                // if distance increased -> notify exits
                notifyExits(maybeBeaconOfInterest.getBeacon(), previousDistance, maybeBeaconOfInterest.getDistance());
            } else if(maybeBeaconOfInterest.getDistance() < previousDistance) {

                // if distance decreased -> notify enters
                Beacon beacon = maybeBeaconOfInterest.getBeacon();
                double currentDistance = maybeBeaconOfInterest.getDistance();

                // iterate given distances from bottom to top
                for(int d = ProximityEvent.Distance.values().length - 1; d >= 0; d--) {
                    ProximityEvent.Distance distance = ProximityEvent.Distance.values()[d];

                    // break, if current distance is bigger than this given distance
                    if(currentDistance <= distance.getMeters()) {

                        // check, if previous distance was bigger -> so this given distance was just entered
                        if(previousDistance > distance.getMeters()) {
                            notifyEvent(beacon, ProximityEvent.Type.ENTER, distance);
                        }
                    } else break;
                }
            }

            // update current distance
            latestBeaconDistances.put(beaconId, maybeBeaconOfInterest.getDistance());
        }


        // loop over tracked beacons, so exits can be reported, when beacons gets out of reach
        for(Map.Entry<String, Double> latestBeaconDistance : new LinkedList<>(latestBeaconDistances.entrySet())) {

            // if tracked beacon is missing from the new scan result
            if (!containsBeacon(scanResult, latestBeaconDistance.getKey())) {

                // then trigger exit event for all distances of the beaconOfInterest
                notifyExits(beaconsOfInterest.get(latestBeaconDistance.getKey()), latestBeaconDistance.getValue(), Double.MAX_VALUE);

                // remove this beacon from list
                latestBeaconDistances.remove(latestBeaconDistance.getKey());
            }
        }

    }

    private static Map<String, Beacon> toBeaconMap(List<Beacon> beaconsOfInterest) {
        Map<String, Beacon> beaconsOfInterestMap = new HashMap<>();
        for(Beacon beaconOfInterest : beaconsOfInterest) {
            beaconsOfInterestMap.put(beaconOfInterest.getBeaconIdentifier(), beaconOfInterest);
        }
        return beaconsOfInterestMap;
    }


    private static boolean containsBeacon(List<BeaconScanResult> scanResults, String beaconId) {
        for(BeaconScanResult scanResult : scanResults) {
            if(scanResult.getBeacon().getBeaconIdentifier().equals(beaconId))
                return true;
        }
        return false;
    }


    /**
     * Outer rings come last. With rings of 1 m and 5 m, going from 0.5 m to 3 m fires EXIT 1 only.
     */
    private void notifyExits(Beacon beacon, double previousDistance, double currentDistance) {
        // iterate given distances from top to bottom
        for(int d = 0; d < ProximityEvent.Distance.values().length; d++) {
            ProximityEvent.Distance distance = ProximityEvent.Distance.values()[d];

            if(currentDistance > distance.getMeters()) {

                // check, if previous distance was within -> so this given distance was just left
                if(previousDistance <= distance.getMeters()) {
                    notifyEvent(beacon, ProximityEvent.Type.EXIT, distance);
                }
            } else break;
        }
    }

    /**
     * Without a listener, events are dropped, but distances are still tracked.
     */
    private void notifyEvent(Beacon beacon, ProximityEvent.Type type, ProximityEvent.Distance distance) {
        if(eventListener != null)
            eventListener.onProximityEvent(new ProximityEvent(beacon, type, distance));
    }

    /**
     * A beacon with an identifier that is already present replaces the earlier one.
     */
    public ProximityWatcher addBeacon(Beacon beaconOfInterest) {
        beaconsOfInterest.put(beaconOfInterest.getBeaconIdentifier(), beaconOfInterest);
        return this;
    }

    public ProximityWatcher addBeacons(Beacon... beaconsOfInterest) {
        this.beaconsOfInterest.putAll(toBeaconMap(Arrays.asList(beaconsOfInterest)));
        return this;
    }

    public ProximityWatcher addBeacons(List<Beacon> beaconsOfInterest) {
        this.beaconsOfInterest.putAll(toBeaconMap(beaconsOfInterest));
        return this;
    }

    public ProximityWatcher setListener(OnProximityEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    /**
     * Throws if ProximityModule is not initialized. Returns this even when the module rejects the
     * watcher.
     */
    public ProximityWatcher start() {
        if(ProximityModule.getInstance() == null)
            throw new NotInitializedException("ProximityModule");

        ProximityModule.getInstance().addWatcher(this);
        return this;
    }

    public ProximityWatcher stop() {
        if(ProximityModule.getInstance() == null)
            throw new NotInitializedException("ProximityModule");

        ProximityModule.getInstance().removeWatcher(this);
        return this;
    }

    public Map<String, Beacon> getBeaconsOfInterest() {
        // Returns a copy, so changes by the caller do not affect watching.
        return new HashMap<>(beaconsOfInterest);
    }

    public Map<String, Double> getLatestBeaconDistances() {
        return new HashMap<>(latestBeaconDistances);
    }

    public OnProximityEventListener getEventListener() {
        return eventListener;
    }
}
