/*
 * Persists a venue's summary fields as ORMLite columns and turns the stored relative image and
 * logo paths into full URLs through the NetworkModule singleton. hasImage and hasLogo report
 * whether a path is set; the build methods pass the path on without checking it, so callers test
 * first.
 */
package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.model.BaseModel;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.j256.ormlite.field.DatabaseField;

public class RootVenue extends BaseModel {

    /**
     * Integer rather than int, so the column can hold null and getOwnScopeId may return null;
     * unboxing that into an int throws NullPointerException.
     */
    @DatabaseField
    private Integer ownScopeId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String relativeImageUrl;

    @DatabaseField
    private String relativeLogoUrl;

    @DatabaseField
    private String venueType;

    @DatabaseField
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOwnScopeId() {
        return ownScopeId;
    }

    public void setOwnScopeId(Integer scopeId) {
        this.ownScopeId = scopeId;
    }

    public boolean hasImage() {
        return !StringUtil.isNullOrEmpty(relativeImageUrl);
    }

    public boolean hasLogo() {
        return !StringUtil.isNullOrEmpty(relativeLogoUrl);
    }

    /**
     * The four build methods differ only in which stored path (image or logo) and which extension
     * ("jpg" or "png") they forward, together with the width, to NetworkModule.buildImageUrl.
     */
    public String buildImageUrlJpg(int width) {
        NetworkModule networkModule = NetworkModule.getInstance();
        return networkModule.buildImageUrl(relativeImageUrl, width, "jpg");
    }

    public String buildImageUrlPng(int width) {
        NetworkModule networkModule = NetworkModule.getInstance();
        return networkModule.buildImageUrl(relativeImageUrl, width, "png");
    }

    public String buildLogoUrlJpg(int width) {
        NetworkModule networkModule = NetworkModule.getInstance();
        return networkModule.buildImageUrl(relativeLogoUrl, width, "jpg");
    }

    public String buildLogoUrlPng(int width) {
        NetworkModule networkModule = NetworkModule.getInstance();
        return networkModule.buildImageUrl(relativeLogoUrl, width, "png");
    }

    @Override
    public String toString() {
        // String concatenation prints a missing id as "null", giving e.g. "null - Lobby".
        return ownScopeId + " - " + name;
    }

}
