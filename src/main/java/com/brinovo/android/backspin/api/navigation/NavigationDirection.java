/*
 * A value object for one turn instruction on a route: a direction string from the Direction set,
 * an optional level-change type, an interior angle, a distance in meters and the turn and next
 * points. It is built either from explicit values or by copying them out of a
 * NavigationDirectionInternal. The level-change predicates first check that the direction is a
 * level change and then compare the type string.
 */
package com.brinovo.android.backspin.api.navigation;

import android.support.annotation.StringDef;

import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.navigation.model.route.NavigationDirectionInternal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A POJO class to describe a navigation direction.
 */
public class NavigationDirection
{

    public static final String           DIRECTION_UNKOWN      = "unkown";
    public static final String           DIRECTION_LEFT        = "left";
    public static final String           DIRECTION_RIGHT       = "right";
    public static final String           DIRECTION_BEAR_LEFT   = "bear left";
    public static final String           DIRECTION_BEAR_RIGHT  = "bear right";
    public static final String           DIRECTION_FORWARD     = "forward";
    public static final String           DIRECTION_LEVEL_UP    = "level up";
    public static final String           DIRECTION_LEVEL_DOWN  = "level down";

    /**
     * Source-retained annotation that lets lint check that a direction argument is one of the
     * constants above; it has no effect at run time.
     */
    @StringDef({DIRECTION_UNKOWN, DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_BEAR_LEFT, DIRECTION_BEAR_RIGHT,
                       DIRECTION_FORWARD, DIRECTION_LEVEL_UP, DIRECTION_LEVEL_DOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction
    {
    }

    private String           mDirection;
    private String           mLevelChangeType;
    private float            mInteriorAngle;
    private double           mMeters;
    private IndoorLocation   mTurnPoint;
    private IndoorLocation   mNextPoint;

    public NavigationDirection(@Direction String direction, String levelChangeType, float interiorAngle, double meters,
            IndoorLocation turnPoint, IndoorLocation nextPoint)
    {
        mDirection = direction;
        mLevelChangeType = levelChangeType;
        mInteriorAngle = interiorAngle;
        mMeters = meters;
        mTurnPoint = turnPoint;
        mNextPoint = nextPoint;
    }

    /**
     * Reads each value once from the internal direction and keeps no reference to it; a null
     * argument throws NullPointerException.
     */
    public NavigationDirection(NavigationDirectionInternal direction)
    {
        mDirection = direction.getDirection();
        mLevelChangeType = direction.getLevelChangeType();
        mInteriorAngle = direction.getInteriorAngle();
        mMeters = direction.getMeters();
        mNextPoint = direction.getNextPoint();
        mTurnPoint = direction.getTurnPoint();
    }

    public String getDirection()
    {
        return mDirection;
    }
    
    public String getLevelChangeType()
    {
    	return mLevelChangeType;
    }
    
    public boolean isLevelChange()
    {
    	// Compares against the same literals as DIRECTION_LEVEL_UP and DIRECTION_LEVEL_DOWN. A
    	// null direction throws NullPointerException, because equals is called on it.
    	return getDirection().equals("level up") || getDirection().equals("level down");
    }

    public boolean isLevelChangeStairs()
    {
    	// True only when the direction is a level change and the type is exactly "stairs". For
    	// example, direction "level up" with type "elevator" returns false here but true from
    	// isLevelChangeElevator.
    	if (isLevelChange() && mLevelChangeType != null && mLevelChangeType.equals("stairs"))
    		return true;
    	return false;
    }

    public boolean isLevelChangeElevator()
    {
    	if (isLevelChange() && mLevelChangeType != null && mLevelChangeType.equals("elevator"))
    		return true;
    	return false;
    }

    public boolean isLevelChangeEscalator()
    {
    	if (isLevelChange() && mLevelChangeType != null && mLevelChangeType.equals("escalator"))
    		return true;
    	return false;
    }

    public float getInteriorAngle()
    {
        return mInteriorAngle;
    }

    public double getMeters()
    {
        return mMeters;
    }

    public IndoorLocation getTurnPoint()
    {
        return mTurnPoint;
    }

    public IndoorLocation getNextPoint()
    {
        return mNextPoint;
    }
}
