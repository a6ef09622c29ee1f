/*
 * Public wrapper around a DestinationInternal built from one or more indoor locations. Equality
 * and the location list both come from the wrapped object, and NavigationRoute.getSubRoute passes
 * that wrapped object on to the internal route.
 */
package com.brinovo.android.backspin.api.navigation;

import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.navigation.model.DestinationInternal;

import java.util.List;

public class Destination
{
    private DestinationInternal mDestinationInternal;

    public Destination(IndoorLocation... indoorLocations)
    {
        mDestinationInternal = new DestinationInternal(indoorLocations);
    }

    public Destination(List<IndoorLocation> indoorLocations)
    {
        // Converts the list to an array and delegates to the varargs constructor, so both forms
        // build the same kind of wrapped object; a null list throws NullPointerException.
        this(indoorLocations.toArray(new IndoorLocation[0]));
    }

    @Override
    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (!(object instanceof Destination))
        {
            return false;
        }
        return mDestinationInternal.equals(((Destination) object).mDestinationInternal);
    }

    public List<IndoorLocation> getIndoorLocations()
    {
        return mDestinationInternal.getIndoorLocations();
    }

    public DestinationInternal getDestinationInternal()
    {
        return mDestinationInternal;
    }
}
