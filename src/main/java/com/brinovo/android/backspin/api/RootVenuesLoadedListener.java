package com.brinovo.android.backspin.api;

import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.model.venue.RootVenue;

import java.util.List;

/**
 * Interface definition for a callback to be invoked when the root venues have been loaded.
 */
public interface RootVenuesLoadedListener {

    void onRootVenuesLoaded(List<RootVenue> rootVenues);

    void onError(DataError error);
}
