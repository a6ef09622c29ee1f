/*
 * Maps each data-layer failure to a string resource, so callers can show a localized message built
 * from that resource and optional format arguments.
 */
package com.brinovo.android.backspin.common.data.error;

import android.content.Context;

import com.brinovo.android.backspin.common.R;

public enum DataError {
    NETWORK_NOT_AVAILABLE(R.string.error_network_not_available),
    SERVER_REQUEST_FAILED(R.string.error_network_request_failed),
    NO_ROOT_VENUES_FOUND(R.string.error_found_no_root_venues);

    private int resourceId;

    private DataError(int resourceId) {
        this.resourceId = resourceId;
    }

    public final int getResourceId() {
        return this.resourceId;
    }

    /**
     * Passes objArr to Context.getString as format arguments for any placeholders in the resource.
     */
    public final String getMessage(Context context, Object... objArr) {
        return context.getString(this.resourceId, objArr);
    }
}
