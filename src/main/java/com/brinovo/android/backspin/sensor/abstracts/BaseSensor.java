/*
 * Counts a sensor's users in two lists, calling onStart when the first reader or observer arrives
 * and onStop when the last one of either kind leaves. Registration methods are synchronized on the
 * instance, and notifyObservers copies the observer list under that lock but calls observers
 * outside it.
 */
package com.brinovo.android.backspin.sensor.abstracts;

import android.hardware.SensorManager;

import com.brinovo.android.backspin.sensor.config.SensorConfigInternal;

import java.util.LinkedList;
import java.util.List;

/**
 * A sensor runs while at least one reader or observer is registered. Readers only keep it
 * running; observers are also told of every update.
 */
public abstract class BaseSensor {

    protected SensorManager sensorManager;
    protected SensorConfigInternal config;

    private final List<SensorReader> readers = new LinkedList<>();
    private final List<SensorObserver> observers = new LinkedList<>();

    public BaseSensor(SensorManager sensorManager, SensorConfigInternal config) {
        this.sensorManager = sensorManager;
        this.config = config;
    }

    public abstract boolean isAvailable();

    /**
     * A repeated registration is ignored, so one stopReading balances one startReading. running is
     * read before the add so onStart fires only when both lists were empty.
     */
    public synchronized void startReading(SensorReader reader) {
        if (!readers.contains(reader)) {
            boolean running = isRunning();
            readers.add(reader);
            if (!running) onStart();
        }
    }

    public synchronized void stopReading(SensorReader reader) {
        // remove returns false for a reader that was never added, so such a call cannot trigger
        // onStop.
        if (readers.remove(reader) && !isRunning()) onStop();
    }

    public synchronized void startObserving(SensorObserver observer) {
        if (!observers.contains(observer)) {
            boolean running = isRunning();
            observers.add(observer);
            if (!running) onStart();
        }
    }

    public synchronized void stopObserving(SensorObserver observer) {
        if (observers.remove(observer) && !isRunning()) onStop();
    }

    private boolean isRunning() {
        return !readers.isEmpty() || !observers.isEmpty();
    }

    /**
     * Called when the first reader or observer registers. Sensors override either this pair or
     * registerSensors/unregisterSensors.
     */
    protected void onStart() {
        registerSensors();
    }

    protected void onStop() {
        unregisterSensors();
    }

    protected void registerSensors() {
    }

    protected void unregisterSensors() {
    }

    /**
     * Calling a copy lets an observer stop observing from inside its callback without a
     * ConcurrentModificationException, and the lock is not held while observers run.
     */
    protected void notifyObservers() {
        SensorObserver[] copy;
        synchronized (this) {
            copy = observers.toArray(new SensorObserver[observers.size()]);
        }
        for (SensorObserver observer : copy) {
            observer.notifySensorUpdate(this);
        }
    }

    protected void notifyListeners() {
        notifyObservers();
    }
}
