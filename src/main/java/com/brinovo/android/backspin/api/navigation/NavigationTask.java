package com.brinovo.android.backspin.api.navigation;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.model.venue.Venue;
import com.brinovo.android.backspin.common.model.venue.VenueLocation;
import com.brinovo.android.backspin.common.model.venue.VenueLocationGeoPoint;
import com.brinovo.android.backspin.common.utils.collection.CollectionUtil;
import com.brinovo.android.backspin.navigation.exception.InvalidNavigationException;
import com.brinovo.android.backspin.navigation.model.DestinationInternal;
import com.brinovo.android.backspin.navigation.model.graph.GraphNode;
import com.brinovo.android.backspin.navigation.model.route.NavigationRouteInternal;
import com.brinovo.android.backspin.navigation.task.DestinationReachedListenerInternal;
import com.brinovo.android.backspin.navigation.task.NavigationFinishedListener;
import com.brinovo.android.backspin.navigation.task.NavigationTaskInternal;
import com.brinovo.android.backspin.navigation.task.PositionSnappedListener;
import com.brinovo.android.backspin.navigation.task.RouteCalculationListenerInternal;

import java.util.LinkedList;
import java.util.List;

/**
 * The public facing {@link NavigationTask}. See {@link NavigationTaskInternal} for implementation details
 */
public class NavigationTask {

    private List<DestinationInternal> mDestinations;
    private NavigationFinishedListener mNavigationFinishedListener;
    private DestinationReachedListener mDestinationReachedListener;
    private PositionSnappedListener mPositionSnappedListener;
    private Double mDestinationReachedDistanceMeters;
    private boolean mForceSequence;
    private boolean mBarrierFree;
    private Boolean mOptimizeRoute;
    private Integer mScopeId;

    private Double mDistanceDifferenceForRouteUpdateMeters;
    private Double mDistanceDifferenceForNewRouteCalculationMeters;

    public NavigationTaskInternal mNavigationTaskInternal;

    /**
     * Only the Builder creates instances, and build() always runs initialize(), so every task a
     * caller receives has mNavigationTaskInternal set.
     */
    private NavigationTask() {
        mDestinations = new LinkedList<>();
    }

    /**
     * Copies the builder's current settings into a new NavigationTaskInternal. Builder setters
     * called after build() do not reach it, and calling build() again replaces it.
     */
    private void initialize() {
        DestinationReachedListenerInternal destinationReachedListenerInternal = null;
        // Without a public listener, null is handed on rather than an adapter that forwards to
        // nothing.
        if (mDestinationReachedListener != null)
            destinationReachedListenerInternal = new DestinationReachedListenerInternal() {
                @Override
                public void onDestinationReached(DestinationInternal destinationInternal) {
                    // Reads the field when the callback fires, and wraps the reached locations in
                    // the public Destination type.
                    mDestinationReachedListener.onDestinationReached(new Destination(destinationInternal.getIndoorLocations()));
                }
            };
        mNavigationTaskInternal = new NavigationTaskInternal(mScopeId,
                                                             mDestinations,
                                                             mNavigationFinishedListener, destinationReachedListenerInternal,
                                                             mPositionSnappedListener,
                                                             mForceSequence, mBarrierFree, mOptimizeRoute,
                                                             mDestinationReachedDistanceMeters,
                                                             mDistanceDifferenceForRouteUpdateMeters, mDistanceDifferenceForNewRouteCalculationMeters);
    }

    /**
     * Adapts the internal callback so listener only ever sees the public NavigationRoute type.
     */
    public void calculate(final IndoorLocation startLocation, final RouteCalculationListener listener) {
        mNavigationTaskInternal.calculate(startLocation, new RouteCalculationListenerInternal() {
            @Override
            public void onRouteCalculated(NavigationRouteInternal navigationRouteInternal) {
                listener.onRouteCalculated(new NavigationRoute(navigationRouteInternal));
            }

            @Override
            public void onRouteNotFound() {
                listener.onRouteNotFound();
            }
        });
    }

    public boolean cancel() {
        return mNavigationTaskInternal.cancel();
    }

    public IndoorLocation snap(IndoorLocation location) {
        return mNavigationTaskInternal.snap(location);
    }

    public List<GraphNode> getNavigationGraph() {
        return mNavigationTaskInternal.getNavigationGraph();
    }

    public static class Builder {

        private NavigationTask mNavigationTask;

        public Builder() {
            mNavigationTask = new NavigationTask();
        }

        /**
         * This will build the NavigationTask with the specified waypoints/settings.
         *
         * @return The NavigationTask, you can start the navigation by executing it with a start location
         */
        public NavigationTask build() {
            // addDestination silently drops duplicate and location-less destinations, so this can
            // still throw after several addDestination calls.
            if (mNavigationTask.mDestinations.size() == 0)
                throw new InvalidNavigationException("cannot build NavigationTask with 0 waypoints");
            mNavigationTask.initialize();
            return mNavigationTask;
        }

        /**
         * This will add all entrances of the given Venue as destinations to this task.
         */
        public Builder addDestination(Venue venue) {
            // All entrances of every venue location become one destination, so reaching any one of
            // them counts. A venue with nothing to offer yields an empty destination, which is
            // ignored with a warning.
            return addDestination(new DestinationInternal(CollectionUtil.toArray(IndoorLocation.class, getDestinationLocations(venue))));
        }

        public Builder addDestination(VenueLocation venueLocation) {
            return addDestination(new DestinationInternal(CollectionUtil.toArray(IndoorLocation.class, getDestinationLocations(venueLocation))));
        }

        private List<IndoorLocation> getDestinationLocations(Venue venue) {
            List<IndoorLocation> destinationLocations = new LinkedList<>();
            for (VenueLocation venuLocation : venue.getVenueLocations()) {
                destinationLocations.addAll(getDestinationLocations(venuLocation));
            }
            return destinationLocations;
        }

        /**
         * Entrances take precedence. The center is used only when there are no entrances, and with
         * neither the list is empty. Every location gets the venue location's level number.
         */
        private List<IndoorLocation> getDestinationLocations(VenueLocation venuLocation) {
            List<IndoorLocation> destinationLocations = new LinkedList<>();
            if (venuLocation.getEntrances().size() > 0) {
                for (VenueLocationGeoPoint vlgp : venuLocation.getEntrances()) {
                    destinationLocations.add(new IndoorLocation(vlgp.getLatLng(), venuLocation.getLevelNumber()));
                }
            } else if (venuLocation.getCenter() != null) {
                destinationLocations.add(new IndoorLocation(venuLocation.getCenter().getLatLng(), venuLocation.getLevelNumber()));
            }
            return destinationLocations;
        }

        /**
         * @param latLng      the position of the waypoint
         * @param levelNumber level of the waypoint
         * @return Builder
         */
        public Builder addDestination(LatLng latLng, int levelNumber) {
            return addDestination(new DestinationInternal(new IndoorLocation(latLng, levelNumber)));
        }

        /**
         * @param destination A Destination with {@link IndoorLocation}s to set multiple locations for one Destination. The Navigation will lead to only one of the locations.
         * @return Builder
         */
        public Builder addDestination(Destination destination) {
            return addDestination(destination.getDestinationInternal());
        }

        private Builder addDestination(DestinationInternal destinationInternal) {
            // Equality is decided by DestinationInternal.equals. A repeated destination is logged
            // and skipped rather than rejected.
            if (mNavigationTask.mDestinations.contains(destinationInternal)) {
                Logger.Navigation.w("ignored the waypoint because it is already added to the NavigationTask");
                return this;
            }
            // The duplicate check runs first, so an empty duplicate logs the duplicate warning.
            if (destinationInternal.getIndoorLocations().size() == 0) {
                Logger.Navigation.w("ignored the waypoint because it has no locations");
                return this;
            }
            mNavigationTask.mDestinations.add(destinationInternal);
            return this;
        }

        /**
         * You can set both the {@link DestinationReachedListener} and the {@link NavigationFinishedListener} at the same time
         *
         * @param listener the listener
         * @return Builder
         * @deprecated use {@link #setDestinationReachedListener} and {@link #setNavigationFinishedListener} instead
         */
        @Deprecated
        public Builder setListener(NavigationListener listener) {
            // One NavigationListener fills both slots and overwrites either listener set earlier.
            // A later individual setter replaces just its own slot.
            mNavigationTask.mNavigationFinishedListener = listener;
            mNavigationTask.mDestinationReachedListener = listener;
            return this;
        }

        public Builder setNavigationFinishedListener(NavigationFinishedListener navigationFinishedListener) {
            mNavigationTask.mNavigationFinishedListener = navigationFinishedListener;
            return this;
        }

        public Builder setDestinationReachedListener(DestinationReachedListener destinationReachedListener) {
            mNavigationTask.mDestinationReachedListener = destinationReachedListener;
            return this;
        }

        public Builder setPositionSnappedListener(PositionSnappedListener positionSnappedListener) {
            mNavigationTask.mPositionSnappedListener = positionSnappedListener;
            return this;
        }

        /**
         * Set the independent radius for reaching a destination
         *
         * @param distance meters to the destination
         * @return Builder
         */
        public Builder setDestinationReachedDistance(double distance) {
            // The field stays null unless this is called, and it is passed through boxed.
            mNavigationTask.mDestinationReachedDistanceMeters = distance;
            return this;
        }

        /**
         * Forces the {@link NavigationTask} to follow the order of your {@link Builder#addDestination} calls
         */
        public Builder forceSequence() {
            mNavigationTask.mForceSequence = true;
            return this;
        }

        public Builder barrierFree() {
            mNavigationTask.mBarrierFree = true;
            return this;
        }

        /**
         * Generates the navigation route in a way where the order of the passed in target locations is ignored.
         *
         * @param value true if the route should get optimized, false otherwise.
         */
        public Builder optimizeRoute(boolean value) {
            // The field stays null unless this is called, which is distinct from an explicit
            // false.
            mNavigationTask.mOptimizeRoute = value;
            return this;
        }

        /**
         * The field stays null unless this is called.
         */
        public Builder scope(int scopeId) {
            mNavigationTask.mScopeId = scopeId;
            return this;
        }

        /**
         * Defines the distance in meters a position has to be off the route
         * to trigger a new calculation of the whole route to the navigation target.
         *
         * @param distanceMeters in meters to the route
         */
        public void setDistanceDifferenceForNewRouteCalculationMeters(double distanceMeters) {
            // Returns void, unlike the other Builder setters, so it cannot be chained. Like every
            // setter, it must come before build().
            mNavigationTask.mDistanceDifferenceForNewRouteCalculationMeters = distanceMeters;
        }

        /**
         * Defines the distance in meters a position has to be off the route
         * to trigger a new calculation of the relevant (remaining) part of the route to the navigation target.
         *
         * @param distanceMeters in meters to the route
         */
        public void setDistanceDifferenceForRouteUpdateMeters(double distanceMeters) {
            // Returns void and cannot be chained. It only affects the task if called before
            // build().
            mNavigationTask.mDistanceDifferenceForRouteUpdateMeters = distanceMeters;
        }

    }
}
