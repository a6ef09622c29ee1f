/*
 * Holds one turn instruction of a route: a direction label, a level-change label, an angle, a
 * distance and two IndoorLocation points. All of these are set through the constructor and can be
 * replaced later through setters. The class does no checking or computation, and its getters
 * return the values and references exactly as stored, including null.
 */
package com.brinovo.android.backspin.navigation.model.route;

import com.brinovo.android.backspin.common.model.position.IndoorLocation;

public class NavigationDirectionInternal {

    /**
     * Direction labels as plain strings; nothing in this class ties the direction field to this
     * set, so any string or null can be stored.
     */
    public static final String DIRECTION_BEAR_LEFT = "bear left";
    public static final String DIRECTION_BEAR_RIGHT = "bear right";
    public static final String DIRECTION_FORWARD = "forward";
    public static final String DIRECTION_LEFT = "left";
    public static final String DIRECTION_LEVEL_DOWN = "level down";
    public static final String DIRECTION_LEVEL_UP = "level up";
    public static final String DIRECTION_RIGHT = "right";
    public static final String DIRECTION_UNKOWN = "unkown";

    private String direction;
    private String levelChangeType;
    private float interiorAngle;
    private double meters;
    private IndoorLocation turnPoint;
    private IndoorLocation nextPoint;

    /**
     * Stores each argument as passed; the IndoorLocation references are kept rather than copied,
     * so later changes to those objects show through the getters.
     */
    public NavigationDirectionInternal(String direction, String levelChangeType, float interiorAngle, double meters, IndoorLocation turnPoint, IndoorLocation nextPoint) {
        this.direction = direction;
        this.levelChangeType = levelChangeType;
        this.interiorAngle = interiorAngle;
        this.meters = meters;
        this.turnPoint = turnPoint;
        this.nextPoint = nextPoint;
    }

    public String getDirection() {
        return this.direction;
    }

    public String getLevelChangeType() {
        return levelChangeType;
    }

    public float getInteriorAngle() {
        return interiorAngle;
    }

    public double getMeters() {
        return meters;
    }

    public IndoorLocation getTurnPoint() {
        return turnPoint;
    }

    public IndoorLocation getNextPoint() {
        return nextPoint;
    }

    /**
     * Each setter replaces a single field without validation.
     */
    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setLevelChangeType(String levelChangeType) {
        this.levelChangeType = levelChangeType;
    }

    public void setInteriorAngle(float interiorAngle) {
        this.interiorAngle = interiorAngle;
    }

    public void setMeters(double meters) {
        this.meters = meters;
    }

    public void setTurnPoint(IndoorLocation turnPoint) {
        this.turnPoint = turnPoint;
    }

    public void setNextPoint(IndoorLocation nextPoint) {
        this.nextPoint = nextPoint;
    }
}
