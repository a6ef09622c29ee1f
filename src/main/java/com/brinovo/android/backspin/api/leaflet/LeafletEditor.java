package com.brinovo.android.backspin.api.leaflet;

import com.brinovo.android.backspin.api.BackspinSdk;
import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.data.loaders.Callback;
import com.brinovo.android.backspin.common.data.loaders.LeafletLoader;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.coupon.Coupon;
import com.brinovo.android.backspin.common.model.leaflet.LeafletEntry;
import com.brinovo.android.backspin.common.model.leaflet.LeafletItem;
import com.brinovo.android.backspin.common.model.venue.VenueOffer;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the leaflet of one scope in memory. add and remove only change this list; synchronize
 * writes it to the database and then to the server.
 */
public class LeafletEditor
{
    private List<LeafletEntry> mLeafletEntries;
    private int                mScopeId;

    public LeafletEditor(int scopeId)
    {
        mScopeId = scopeId;
        // mScopeId must be set before this load, because the database query is filtered by it.
        mLeafletEntries = loadLeafletEntriesFromDatabase();
    }

    /**
     * Returns a copy of all leaflet entries.
     *
     * @return A copy of all {@link LeafletEntry}s in the leaflet.
     */
    public List<LeafletEntry> getAll()
    {
        // Shallow copy: callers can change the returned list without touching the leaflet, but the
        // entries are the same instances.
        return new LinkedList<>(mLeafletEntries);
    }

    /**
     * Returns a copy of all leaflet entries of the specified type.
     *
     * @return A copy of all {@link LeafletEntry}s of the specified type in the leaflet.
     */
    @SuppressWarnings("unchecked")
    public <T extends LeafletEntry> List<T> get(Class<T> leafletEntryClass)
    {
        List<T> leafletEntries = new LinkedList<>();

        // Cast is guaranteed through a class comparison.
        for (LeafletEntry leafletEntry : mLeafletEntries)
        {
            // Exact class match rather than instanceof, so subclasses of the requested class are
            // not returned.
            if (leafletEntry.getClass() == leafletEntryClass)
            {
                leafletEntries.add((T) leafletEntry);
            }
        }

        return leafletEntries;
    }

    /**
     * Returns a copy of all venue offers in the leaflet.
     *
     * @return A copy of all {@link VenueOffer}s in the leaflet.
     */
    public List<VenueOffer> getVenueOffers()
    {
        return get(VenueOffer.class);
    }

    /**
     * Returns a copy of all coupons in the leaflet.
     *
     * @return A copy of all {@link Coupon}s in the leaflet.
     */
    public List<Coupon> getCoupons()
    {
        return get(Coupon.class);
    }

    /**
     * Returns whether an entry is in the leaflet or not.
     *
     * @param leafletEntry The to be checked {@link LeafletEntry}.
     *
     * @return True if the leaflet entry is in the leaflet, false otherwise.
     */
    public boolean contains(LeafletEntry leafletEntry)
    {
        // Relies on the entry's equals, whereas add and remove match by type and id.
        return mLeafletEntries.contains(leafletEntry);
    }

    /**
     * Adds an entry to the leaflet.
     *
     * @param leafletEntry The to be added {@link LeafletEntry}.
     *
     * @return The {@link LeafletEditor} instance.
     */
    public LeafletEditor add(LeafletEntry leafletEntry)
    {
        // Runs before the null and id checks, so a missing root venue is reported even for invalid
        // input.
        BackspinSdk.throwNoRootVenueLoadedExceptionIfNecessary();

        if (leafletEntry == null)
        {
            Logger.w("can not add NULL object to leaflet");
            return this;
        }

        // Ids of zero or below are rejected because the id is the key stored in the database for
        // this entry.
        if (leafletEntry.getId() <= 0)
        {
            Logger.w("can not add object with 0 or negative id to leaflet");
            return this;
        }

        // Check if item is already present in leaflet.
        for (LeafletEntry currentLeafletEntry : mLeafletEntries)
        {
            // A duplicate is an entry with the same type and id, not the same instance. The first
            // stored instance is kept and the call does nothing.
            if (currentLeafletEntry.getType().equals(leafletEntry.getType())
                    && currentLeafletEntry.getId() == leafletEntry.getId())
            {
                return this;
            }
        }

        // Kept in memory only until synchronize is called.
        mLeafletEntries.add(leafletEntry);

        return this;
    }

    /**
     * Removes an entry from the leaflet.
     *
     * @param leafletEntry The to be removed {@link LeafletEntry}.
     */
    public LeafletEditor remove(LeafletEntry leafletEntry)
    {
        BackspinSdk.throwNoRootVenueLoadedExceptionIfNecessary();

        if (leafletEntry == null)
        {
            Logger.w("can not add NULL object to leaflet");
            return this;
        }

        if (leafletEntry.getId() <= 0)
        {
            Logger.w("can not add object with 0 or negative id to leaflet");
            return this;
        }

        // Find leafletEntry in local list.
        for (LeafletEntry currentLeafletEntry : new LinkedList<>(mLeafletEntries))
        {
            // Check if leafletEntry to remove is in the local list.
            if (currentLeafletEntry.getType().equals(leafletEntry.getType())
                    && currentLeafletEntry.getId() == leafletEntry.getId())
            {
                // The loop walks a snapshot, so removing from the live list does not disturb the
                // iteration.
                mLeafletEntries.remove(currentLeafletEntry);

                // Only the first match is removed. add keeps at most one entry per type and id.
                break;
            }
        }

        return this;
    }

    /**
     * Synchronizes all leaflet entries with the Backspin server.
     *
     * @param callback The {@link Callback} to be called.
     */
    public void synchronize(final Callback callback)
    {
        // The current list is written to the local database before the loader runs, so the sync
        // starts from the in-memory state.
        BackspinSdk.throwNoRootVenueLoadedExceptionIfNecessary();

        // Save data localy.
        DatabaseModule.getInstance().insertLeafletItems(createLeafletItemsForLocalDatabase(), mScopeId);

        // Use LeafletLoader to synchronize leaflet entries.
        ((LeafletLoader) new LeafletLoader().setScopeId(mScopeId)).synchronize(new Callback()
        {
            // On success the in-memory list is replaced by a fresh load from the database for this
            // scope.
            @Override
            public void onSuccess()
            {
                // Update leaflet entries.
                mLeafletEntries = loadLeafletEntriesFromDatabase();

                // callback may be null; synchronize() without arguments passes null.
                if (callback != null)
                {
                    callback.onSuccess();
                }
            }

            // On error the in-memory list stays as it is, and the local database keeps what was
            // written before the sync.
            @Override
            public void onError(DataError error)
            {
                if (callback != null)
                {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Synchronizes all leaflet entries with the Backspin server.
     */
    public void synchronize()
    {
        synchronize(null);
    }

    /**
     * Loads a list of {@link LeafletEntry} from all {@link LeafletItem}s from the database.
     *
     * @return A list of {@link LeafletEntry}.
     */
    private List<LeafletEntry> loadLeafletEntriesFromDatabase()
    {
        DatabaseModule databaseModule = DatabaseModule.getInstance();

        List<LeafletEntry> leafletEntries = new LinkedList<>();

        // Each stored item is resolved to its full entity through the DAO registered for its item
        // type. The order follows the database results.
        for (LeafletItem leafletItem : databaseModule.getAll(LeafletItem.class, mScopeId))
        {
            // noinspection unchecked
            leafletEntries.add((LeafletEntry) databaseModule.getEntityEntry(leafletItem.getItemType()).getDao()
                    .queryForId(Integer.valueOf(leafletItem.getItemId())));
        }

        return leafletEntries;
    }

    /**
     * Creates a list of {@link LeafletItem} based on the current leaflet entries.
     *
     * @return A list of {@link LeafletItem}.
     */
    private List<LeafletItem> createLeafletItemsForLocalDatabase()
    {
        List<LeafletItem> leafletItems = new LinkedList<>();

        for (LeafletEntry leafletEntry : mLeafletEntries)
        {
            // Stores scope, id and type, the same key that add and remove use for matching.
            leafletItems.add(new LeafletItem(mScopeId, leafletEntry.getId(), leafletEntry.getType()));
        }

        return leafletItems;
    }
}
