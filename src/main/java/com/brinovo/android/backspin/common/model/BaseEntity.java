package com.brinovo.android.backspin.common.model;

/**
 * Root of all entities the sdk stores in its database.
 */
public abstract class BaseEntity {
}
