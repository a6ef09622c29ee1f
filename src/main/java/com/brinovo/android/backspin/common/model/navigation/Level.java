package com.brinovo.android.backspin.common.model.navigation;

import com.brinovo.android.backspin.common.model.venue.ScopeModel;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Comparator;

/**
 * A level defines the context for indoor navigation and is the highest level for indoor venue
 * structure.
 *
 */
public class Level extends ScopeModel {
    
    /**
     * These constants match field names, and LevelPlan doubles as the JSON key for levelPlan.
     * Changing a value changes what gets matched.
     */
    public static final String LevelNumber = "levelNumber";
    public static final String LevelName = "levelName";
    public static final String LevelDescription = "levelDescription";
    public static final String LevelPlan = "levelPlanDTO";
    
    /** default height of a level in meters **/
    public static final double DEFAULT_LEVEL_HEIGHT_METERS = 3;
    
    @DatabaseField
    private int levelNumber;
    
    /**
     * The JSON key is "levelPlanDTO", not the field name. The plan row is created with the level
     * and refreshed when the level is read.
     */
    @SerializedName(LevelPlan)
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private LevelPlan levelPlan;
    
    @DatabaseField
    private String levelName;
    
    @DatabaseField
    private String levelDescription;
    
    /**
     * Getter for Property 'levelNumber'
     *
     * @return the levelNumber
     */
    public int getLevelNumber() {
        return levelNumber;
    }
    
    /**
     * Setter for Property 'levelNumber'
     *
     * @param level the levelNumber to set
     */
    public void setLevelNumber(int level) {
        this.levelNumber = level;
    }
    
    /**
     * Getter for Property 'levelPlan'
     *
     * @return the levelPlan
     */
    public LevelPlan getLevelPlan() {
        return levelPlan;
    }
    
    /**
     * Setter for Property 'levelPlan'
     *
     * @param levelPlan the levelPlan to set
     */
    public void setLevelPlan(LevelPlan levelPlan) {
        this.levelPlan = levelPlan;
    }
    
    /**
     * Getter for Property 'levelName'
     *
     * @return the levelName
     */
    public String getLevelName() {
        return levelName;
    }
    
    /**
     * Getter for Property 'levelDescription'
     *
     * @return the levelDescription
     */
    public String getLevelDescription() {
        return levelDescription;
    }
    
    @Override
    public String toString() {
        return "Level{" +
                "levelNumber=" + levelNumber +
                ", levelPlan=" + levelPlan +
                ", levelName='" + levelName + '\'' +
                ", levelDescription='" + levelDescription + '\'' +
                '}';
    }
    
    /**
     * Compare two levels by their level number
     */
    public static final Comparator<Level> COMPARATOR_LEVEL_ASCENDING = new Comparator<Level>() {
        
        @Override
        public int compare(Level l1, Level l2) {
            // Explicit comparisons rather than subtraction, so extreme level numbers cannot
            // overflow. Example: levels 3, -2 and 0 sort to -2, 0, 3. Null elements throw
            // NullPointerException.
            if (l1.getLevelNumber() < l2.getLevelNumber()) {
                return -1;
            } else if (l1.getLevelNumber() == l2.getLevelNumber()) {
                return 0;
            } else {
                return 1;
            }
        }
    };
    
    /**
     * Annotation for the property names of a level.
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Properties {}
}
