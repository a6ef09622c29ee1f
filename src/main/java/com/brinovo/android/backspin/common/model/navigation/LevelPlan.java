package com.brinovo.android.backspin.common.model.navigation;

import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.model.venue.ScopeModel;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.j256.ormlite.field.DatabaseField;

/**
 * An imaged level plan representation with additional information like georeference and image URL.
 *
 */
public class LevelPlan extends ScopeModel {
    
    /**
     * The rotation of the georeference in degrees. North-Oriented plans are 0.
     */
    @DatabaseField
    private double rotationInDegrees;
    
    /**
     * The north east coordinate of the georeference of a level plan, the WGS84 latitude
     * in degrees.
     */
    @DatabaseField
    private double northEastLatitude;
    
    /**
     * The north east coordinate of the georeference of a level plan, the WGS84 longitude
     * in degrees.
     */
    @DatabaseField
    private double northEastLongitude;
    
    /**
     * The south west coordinate of the georeference of a level plan, the WGS84 latitude in degrees.
     */
    @DatabaseField
    private double southWestLatitude;
    
    /**
     * The south west coordinate of the georeference of a level plan, the WGS84 longitude in degrees.
     */
    @DatabaseField
    private double southWestLongitude;
    
    /**
     * Relative paths are turned into full URLs by NetworkModule in the build methods below.
     */
    @DatabaseField
    private String relativeImageUrl;
    
    @DatabaseField
    private String relativeTilesUrl;
    
    /**
     * Read as stored. Nothing here checks that the minimum is not above the maximum.
     */
    @DatabaseField
    private int tilesZoomRangeMax;
    
    @DatabaseField
    private int tilesZoomRangeMin;
    
    /**
     * These caches have no DatabaseField and are transient, so they are neither stored nor
     * serialized. They are computed from the coordinate fields on first access.
     */
    private transient LatLng northEastLatLng;
    
    private transient LatLng southWestLatLng;
    
    private transient LatLng centerLatLng;
    
    /**
     * Getter for Property 'rotationInDegrees'
     *
     * @return the rotationInDegrees
     */
    public double getRotationInDegrees() {
        return rotationInDegrees;
    }
    
    /**
     * Getter for Property 'northEastLongitude'
     *
     * @return the northEastLongitude
     */
    public double getNorthEastLongitude() {
        return northEastLongitude;
    }
    
    /**
     * Getter for Property 'northEastLatitude'
     *
     * @return the northEastLatitude
     */
    public double getNorthEastLatitude() {
        return northEastLatitude;
    }
    
    /**
     * Getter for Property 'southWestLongitude'
     *
     * @return the southWestLongitude
     */
    public double getSouthWestLongitude() {
        return southWestLongitude;
    }
    
    /**
     * Getter for Property 'southWestLatitude'
     *
     * @return the southWestLatitude
     */
    public double getSouthWestLatitude() {
        return southWestLatitude;
    }
    
    /**
     * Getter for Property 'northEastLatLng'
     *
     * @return the LatLng representing the North-East corner of this level
     */
    public LatLng getNorthEastLatLng() {
        // Built once. Later changes to the coordinate fields do not reset the cached value.
        if (northEastLatLng == null) {
            northEastLatLng = new LatLng(northEastLatitude, northEastLongitude);
        }
        return northEastLatLng;
    }
    
    /**
     * Getter for Property 'southWestLatLng'
     *
     * @return the LatLng representing the South-West corner of this level
     */
    public LatLng getSouthWestLatLng() {
        if (southWestLatLng == null) {
            southWestLatLng = new LatLng(southWestLatitude, southWestLongitude);
        }
        return southWestLatLng;
    }
    
    /**
     * Getter for Property 'centerLatLng'
     *
     * @return the LatLng representing the center location of this level
     */
    public LatLng getCenterLatLng() {
        if (centerLatLng == null) {
            // The center is the plain mean of the corners, with rotation not applied. Example: NE
            // (48.2, 11.6) and SW (48.0, 11.4) give (48.1, 11.5).
            double centerLat = (getNorthEastLatitude() + getSouthWestLatitude()) / 2;
            double centerLong = (getNorthEastLongitude() + getSouthWestLongitude()) / 2;
            centerLatLng = new LatLng(centerLat, centerLong);
        }
        return centerLatLng;
    }
    
    /**
     * @return True if there is a relative image url for this LevelPlan
     */
    public boolean hasImage() {
        // False for both a null url and an empty url.
        return !StringUtil.isNullOrEmpty(relativeImageUrl);
    }
    
    /**
     * Return the full url for the image of this level plan (JPG Format)
     *
     * @param maxDimension maximum of the width and height of the requested image
     * @return full image url
     */
    public String buildImageUrlJpg(int maxDimension) {
        // The relative url is passed unchanged, even when hasImage() is false.
        return NetworkModule
                .getInstance()
                .buildImageUrl(relativeImageUrl, maxDimension, "jpg");
    }
    
    /**
     * Return the full url for the image of this level plan (PNG Format)
     *
     * @param maxDimension maximum of the width and height of the requested image
     * @return full image url
     */
    public String buildImageUrlPng(int maxDimension) {
        return NetworkModule
                .getInstance()
                .buildImageUrl(relativeImageUrl, maxDimension, "png");
    }
    
    /**
     * @return True if there is a tile mapping for this LevelPlan
     */
    public boolean hasTiles() {
        // False for both a null url and an empty url.
        return !StringUtil.isNullOrEmpty(relativeTilesUrl);
    }
    
    /**
     * Returns the URL that loads tiles for this level plan
     *
     * @return URL for the tiles of this level plan
     */
    public String buildTilesUrl() {
        return NetworkModule.getInstance().buildUrl(relativeTilesUrl);
    }
    
    /**
     * Returns the URL for a specified tile in this level plan
     *
     * @param xCoordinate The X coordinate
     * @param yCoordinate The Y coordinate
     * @param zoomLevel   The zoom level of this tile
     * @return URL for specified tile
     */
    public String buildTileUrl(int xCoordinate, int yCoordinate, int zoomLevel) {
        // The query string is appended after the tiles url as is. %s prints an int without locale
        // grouping. Example: (3, 5, 18) gives "...?xCoordinate=3&yCoordinate=5&zoomLevel=18".
        String param = "?xCoordinate=%s&yCoordinate=%s&zoomLevel=%s";
        String paramsFilled = String.format(param, xCoordinate, yCoordinate, zoomLevel);
        return buildTilesUrl() + paramsFilled;
    }
    
    /**
     * @return Returns the minimum of the available tile zoom range
     */
    public int getTilesZoomRangeMin() {
        return tilesZoomRangeMin;
    }
    
    /**
     * @return Returns the maximum of the available tile zoom range
     */
    public int getTilesZoomRangeMax() {
        return tilesZoomRangeMax;
    }
    
    @Override
    public String toString() {
        // Leaves out the tile zoom range and the cached LatLng values.
        return "LevelPlan{" +
                "rotationInDegrees=" + rotationInDegrees +
                ", northEastLatitude=" + northEastLatitude +
                ", northEastLongitude=" + northEastLongitude +
                ", southWestLatitude=" + southWestLatitude +
                ", southWestLongitude=" + southWestLongitude +
                ", relativeImageUrl='" + relativeImageUrl + '\'' +
                ", relativeTilesUrl='" + relativeTilesUrl + '\'' +
                '}';
    }
}
