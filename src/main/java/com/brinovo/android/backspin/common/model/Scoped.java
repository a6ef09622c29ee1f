package com.brinovo.android.backspin.common.model;

/**
 * An entity that belongs to the scope of one root venue.
 */
public interface Scoped {

    int getScopeId();

    void setScopeId(int scopeId);

    String getServerId();
}
