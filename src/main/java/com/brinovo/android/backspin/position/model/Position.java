/*
 * Value object for one position fix: an IndoorLocation (coordinates plus floor level), a
 * timestamp, an accuracy, an optional movement direction and the key of the config it belongs to.
 * There are no setters, so every field is fixed once the constructor runs. The coordinate, level
 * and toString accessors all read through indoorLocation, so it must be non-null for them to work.
 */
package com.brinovo.android.backspin.position.model;

import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;

public class Position {

    private IndoorLocation indoorLocation;
    private long timestamp;
    private double accuracy;
    /**
     * Boxed so it can be null when no direction is known; callers must check it before unboxing.
     */
    private Double movementDirection;


    /** config key **/
    private String configKey;

    /**
     * Packs latLng and level into a new IndoorLocation and hands everything else unchanged to the
     * main constructor.
     */
    public Position(String configKey, LatLng latLng, int level, long timestamp, double accuracy, Double movementDirection) {
        this(configKey, new IndoorLocation(latLng, level), timestamp, accuracy, movementDirection);
    }

    public Position(String configKey, IndoorLocation indoorLocation, long timestamp, double accuracy, Double movementDirection) {
        this.indoorLocation = indoorLocation;
        this.timestamp = timestamp;
        this.accuracy = accuracy;
        this.movementDirection = movementDirection;
        this.configKey = configKey;
    }

    public IndoorLocation getIndoorLocation() {
        return indoorLocation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public LatLng getLatLng() {
        return indoorLocation.getLatLng();
    }

    public double getLatitude() {
        return indoorLocation.getLatLng().getLatitude();
    }

    public double getLongitude() {
        return indoorLocation.getLatLng().getLongitude();
    }

    public Double getMovementDirection() {
        return movementDirection;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public int getLevel() {
        return indoorLocation.getLevel();
    }

    public String getConfigKey() {
        return configKey;
    }

    @Override
    public String toString() {
        return "config=" + configKey
                + "\nLatLng=" + indoorLocation.getLatLng()
                + "\nLevel=" + indoorLocation.getLevel()
                + "\nAccuracy=" + accuracy
                + "\nMovementDirection=" + movementDirection
                + "\nTimestamp=" + timestamp;
    }

}
