package com.brinovo.android.backspin.api.likes;

import com.brinovo.android.backspin.api.BackspinSdk;
import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.data.loaders.Callback;
import com.brinovo.android.backspin.common.data.loaders.LikeLoader;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.coupon.Coupon;
import com.brinovo.android.backspin.common.model.likes.Like;
import com.brinovo.android.backspin.common.model.likes.Likeable;
import com.brinovo.android.backspin.common.model.venue.Venue;
import com.brinovo.android.backspin.common.model.venue.VenueOffer;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the liked objects of one scope in memory. like and dislike only change this list;
 * synchronize writes it to the database and then to the server.
 */
public class LikeEditor
{
    private int            mScopeId;
    private List<Likeable> mLikes;

    public LikeEditor(int scopeId)
    {
        mScopeId = scopeId;
        // mScopeId must be set before this load, because the database query is filtered by it.
        mLikes = loadLikeablesFromDatabase();
    }

    /**
     * Returns a copy of all liked objects.
     *
     * @return A copy of all liked {@link Likeable}s.
     */
    public List<Likeable> getAll()
    {
        // Shallow copy: the list is new, but the likeables are the same instances.
        return new LinkedList<>(mLikes);
    }

    /**
     * Returns a copy of all liked objects of the specified type.
     *
     * @return A copy of all liked {@link Likeable}s of the specified type.
     */
    @SuppressWarnings("unchecked")
    public <T extends Likeable> List<T> get(Class<T> likeableClass)
    {
        List<T> likeables = new LinkedList<>();

        // Cast is guaranteed through a class comparison.
        for (Likeable likeable : mLikes)
        {
            // Exact class match rather than instanceof, so subclasses of the requested class are
            // left out.
            if (likeable.getClass() == likeableClass)
            {
                likeables.add((T) likeable);
            }
        }

        return likeables;
    }

    /**
     * Returns a copy of all liked venues.
     *
     * @return A copy of all liked {@link Venue}s.
     */
    public List<Venue> getVenues()
    {
        return get(Venue.class);
    }

    /**
     * Returns a copy of all liked venues.
     *
     * @return A copy of all liked {@link Venue}s of the specified type.
     */
    public List<Venue> getVenues(String venueType)
    {
        // Rather clumsy way to remove Venues with a different venueType.
        List<Venue> venues = getVenues();
        // The loop walks a copy because removing from the list being iterated would throw
        // ConcurrentModificationException.
        for (Venue venue : new LinkedList<>(venues))
        {
            // A null venueType keeps every liked venue. Otherwise the match is exact and
            // case-sensitive, and venues with a null type are removed.
            if (venueType != null && !venueType.equals(venue.getVenueType()))
            {
                venues.remove(venue);
            }
        }

        return venues;
    }

    /**
     * Returns a copy of all liked venue offers.
     *
     * @return A copy of all liked {@link VenueOffer}s.
     */
    public List<VenueOffer> getVenueOffers()
    {
        return get(VenueOffer.class);
    }

    /**
     * Returns a copy of all liked coupons.
     *
     * @return A copy of all liked {@link Coupon}s.
     */
    public List<Coupon> getCoupons()
    {
        return get(Coupon.class);
    }

    /**
     * Returns whether a object was liked or not.
     *
     * @param likeable The to be checked {@link Likeable}.
     *
     * @return True if the likeable was liked, false otherwise.
     */
    public boolean contains(Likeable likeable)
    {
        // Relies on the likeable's equals, whereas like and dislike match by type and id.
        return mLikes.contains(likeable);
    }

    /**
     * Adds a object to the likes.
     *
     * @param likeable The to be liked {@link Likeable}.
     *
     * @return The {@link LikeEditor} instance.
     */
    public LikeEditor like(Likeable likeable)
    {
        // Runs before the null and id checks, so a missing root venue is reported even for invalid
        // input.
        BackspinSdk.throwNoRootVenueLoadedExceptionIfNecessary();

        if (likeable == null)
        {
            Logger.w("can not like NULL object");
            return this;
        }

        // Ids of zero or below are rejected because the id is the key stored in the Like row.
        if (likeable.getId() <= 0)
        {
            Logger.w("can not like object with 0 or negative id");
            return this;
        }

        // Check if item is already present in local likes.
        for (Likeable currentLikeable : mLikes)
        {
            // Same type and id counts as already liked. The first stored instance is kept and the
            // call does nothing.
            if (currentLikeable.getType().equals(likeable.getType()) && currentLikeable.getId() == likeable.getId())
            {
                return this;
            }
        }

        // Kept in memory only until synchronize is called.
        mLikes.add(likeable);

        return this;
    }

    /**
     * Removes a object from the likes.
     *
     * @param likeable The to be removed {@link Likeable}.
     */
    public LikeEditor dislike(Likeable likeable)
    {
        BackspinSdk.throwNoRootVenueLoadedExceptionIfNecessary();

        if (likeable == null)
        {
            Logger.w("can not like NULL object");
            return this;
        }

        if (likeable.getId() <= 0)
        {
            Logger.w("can not like object with 0 or negative id");
            return this;
        }

        // Find likeable in local likes.
        for (Likeable currentLikeable : new LinkedList<>(mLikes))
        {
            // Check if likeable to remove is in the local likes list.
            if (currentLikeable.getType().equals(likeable.getType()) && currentLikeable.getId() == likeable.getId())
            {
                // The loop walks a snapshot, so removing from the live list does not disturb the
                // iteration.
                mLikes.remove(currentLikeable);

                // Only the first match is removed. like keeps at most one likeable per type and
                // id.
                break;
            }
        }

        return this;
    }

    /**
     * Synchronizes all liked objects with the Backspin server.
     *
     * @param callback The {@link Callback} to be called.
     */
    public void synchronize(final Callback callback)
    {
        // Local likes are written to the database before the loader runs, so the sync starts from
        // the in-memory state.
        BackspinSdk.throwNoRootVenueLoadedExceptionIfNecessary();

        // Save data localy.
        DatabaseModule.getInstance().insertLikes(createLikesForLocalDatabase(), mScopeId);

        // Use LikeLoader to synchronize likes.
        ((LikeLoader) new LikeLoader().setScopeId(mScopeId)).synchronize(new Callback()
        {
            // On success the in-memory likes are replaced by a fresh database load for this scope.
            @Override
            public void onSuccess()
            {
                // Update likes.
                mLikes = loadLikeablesFromDatabase();

                // callback may be null; synchronize() without arguments passes null.
                if (callback != null)
                {
                    callback.onSuccess();
                }
            }

            // On error the in-memory likes stay unchanged.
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
     * Synchronizes all liked objects with the Backspin server.
     */
    public void synchronize()
    {
        synchronize(null);
    }

    /**
     * Loads a list of {@link Likeable} from all {@link Like}s from the database.
     *
     * @return A list of {@link Likeable}.
     */
    private List<Likeable> loadLikeablesFromDatabase()
    {
        DatabaseModule databaseModule = DatabaseModule.getInstance();

        List<Likeable> likeables = new LinkedList<>();

        // Each Like row is resolved to its entity through the DAO registered for its liked type.
        // The order follows the database results.
        for (Like like : databaseModule.getAll(Like.class, mScopeId))
        {
            // noinspection unchecked
            likeables.add((Likeable) databaseModule.getEntityEntry(like.getLikedType()).getDao()
                    .queryForId(Integer.valueOf(like.getLikedId())));
        }

        return likeables;
    }

    /**
     * Creates a list of {@link Like} based on the current likes.
     *
     * @return A list of {@link Like}.
     */
    private List<Like> createLikesForLocalDatabase()
    {
        List<Like> likes = new LinkedList<>();

        for (Likeable likeable : mLikes)
        {
            // Stores scope, id and type, the same key that like and dislike use for matching.
            likes.add(new Like(mScopeId, likeable.getId(), likeable.getType()));
        }

        return likes;
    }
}
