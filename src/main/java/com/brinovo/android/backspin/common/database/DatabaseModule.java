/*
 * Keeps one process-wide registry that pairs each persisted model class with a name and an ORMLite
 * DAO, and offers typed queries and bulk replace operations on top of it. init must run first: it
 * obtains the shared SQLite open helper, builds DAO entries for a fixed list of models and indexes
 * them by class and by name. destroy releases the helper and clears the singleton, so init can run
 * again. Reads filter Scoped models by the scope id currently loaded in DataModule unless a scope
 * is passed explicitly. Each insert method replaces the stored rows of one scope: inside a DAO
 * batch it first removes what is stored, then writes the incoming objects children first, with
 * parent references set, and the parent row last.
 */
package com.brinovo.android.backspin.common.database;

import android.content.Context;

import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.exception.NotInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.ModificationDate;
import com.brinovo.android.backspin.common.model.Scoped;
import com.brinovo.android.backspin.common.model.account.AccountProfile;
import com.brinovo.android.backspin.common.model.account.ProfileDomain;
import com.brinovo.android.backspin.common.model.account.ProfileDomainValue;
import com.brinovo.android.backspin.common.model.account.ProfileFieldDefinition;
import com.brinovo.android.backspin.common.model.account.ProfileFieldInput;
import com.brinovo.android.backspin.common.model.account.ProfileFreeTextValue;
import com.brinovo.android.backspin.common.model.coupon.Coupon;
import com.brinovo.android.backspin.common.model.coupon.CouponCategory;
import com.brinovo.android.backspin.common.model.coupon.CouponCategoryLink;
import com.brinovo.android.backspin.common.model.coupon.CouponVenueLink;
import com.brinovo.android.backspin.common.model.coupon.DayAndTimeRange;
import com.brinovo.android.backspin.common.model.coupon.TermsAndConditions;
import com.brinovo.android.backspin.common.model.leaflet.LeafletEntry;
import com.brinovo.android.backspin.common.model.leaflet.LeafletItem;
import com.brinovo.android.backspin.common.model.likes.Like;
import com.brinovo.android.backspin.common.model.navigation.Barrier;
import com.brinovo.android.backspin.common.model.navigation.BarrierPoint;
import com.brinovo.android.backspin.common.model.navigation.Level;
import com.brinovo.android.backspin.common.model.navigation.LevelPlan;
import com.brinovo.android.backspin.common.model.navigation.NavigationGraph;
import com.brinovo.android.backspin.common.model.navigation.NavigationPoint;
import com.brinovo.android.backspin.common.model.navigation.NavigationPointNeighbourDetail;
import com.brinovo.android.backspin.common.model.navigation.NavigationPointNeighbourDetailLink;
import com.brinovo.android.backspin.common.model.navigation.NavigationPointNeighbourLink;
import com.brinovo.android.backspin.common.model.navigation.Region;
import com.brinovo.android.backspin.common.model.navigation.RegionLevelLink;
import com.brinovo.android.backspin.common.model.navigation.RegionNeighbourLink;
import com.brinovo.android.backspin.common.model.notification.Notification;
import com.brinovo.android.backspin.common.model.notification.NotificationConfig;
import com.brinovo.android.backspin.common.model.notification.NotificationConfigBeaconLink;
import com.brinovo.android.backspin.common.model.notification.NotificationConfigVenueLink;
import com.brinovo.android.backspin.common.model.notification.NotificationConfigVenueOfferLink;
import com.brinovo.android.backspin.common.model.notification.NotificationDwellHistoryEntry;
import com.brinovo.android.backspin.common.model.notification.NotificationLocation;
import com.brinovo.android.backspin.common.model.notification.NotificationLocationGeoPoint;
import com.brinovo.android.backspin.common.model.venue.RootVenue;
import com.brinovo.android.backspin.common.model.venue.TypedGeoPoint;
import com.brinovo.android.backspin.common.model.venue.Venue;
import com.brinovo.android.backspin.common.model.venue.VenueCategory;
import com.brinovo.android.backspin.common.model.venue.VenueCategoryLink;
import com.brinovo.android.backspin.common.model.venue.VenueLocation;
import com.brinovo.android.backspin.common.model.venue.VenueLocationGeoPoint;
import com.brinovo.android.backspin.common.model.venue.VenueOffer;
import com.brinovo.android.backspin.common.model.venue.VenueOfferLink;
import com.brinovo.android.backspin.common.model.venue.VenueOpeningTime;
import com.brinovo.android.backspin.common.model.venue.VenueTimeRange;
import com.brinovo.android.backspin.common.utils.collection.CollectionUtil;
import com.brinovo.android.backspin.common.utils.collection.Comparer;
import com.brinovo.android.backspin.common.utils.collection.CompareResult;
import com.brinovo.android.backspin.common.utils.collection.IntSelector;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class DatabaseModule extends BaseModule {
    /**
     * Singleton set by init and cleared by destroy; it is null before init and after destroy, so
     * getInstance callers see null at those times.
     */
    private static DatabaseModule instance;

    /**
     * ORMLite open helper taken from OpenHelperManager; volatile so a thread reading it sees the
     * value written by init or the null written by destroy. getHelper turns a null here into
     * NotInitializedException.
     */
    private volatile DatabaseHelper helper;
    /**
     * Every registered entry in registration order; reCreateTables walks this list, and entries
     * added through injectEntityEntry are appended at its end.
     */
    private List<DatabaseEntityEntry> entityEntries;
    /**
     * Lookup by model class, built from entityEntries; when a class is registered twice only the
     * later entry is kept here.
     */
    private Map<Class, DatabaseEntityEntry> entityClassMap;
    /**
     * Lookup by registration name, used by getEntityEntry(String) and the name-based getForEq and
     * getForId; keys are the strings passed at registration, which need not equal the class names.
     */
    private Map<String, DatabaseEntityEntry> entityNameMap;

    /**
     * Creates the singleton once; a second call before destroy throws AlreadyInitializedException.
     * The helper must be assigned before any createEntityEntry call, because each entry asks the
     * helper for its DAO.
     */
    public synchronized static void init(final Context context) {
        if(instance != null) {
            throw new AlreadyInitializedException("DatabaseModule");
        }
        Logger.Database.i("initializing database-controller");
        DatabaseModule.instance = new DatabaseModule();
        DatabaseModule.instance.setContext(context);
        // OpenHelperManager counts this as one use of the shared helper; destroy gives that use
        // back through releaseHelper.
        DatabaseModule.instance.helper = OpenHelperManager.getHelper(DatabaseModule.instance.getApplicationContext(), DatabaseHelper.class);

        // The order of registration here is the order in which reCreateTables rebuilds the tables.
        List<DatabaseEntityEntry> entityEntries = new LinkedList<>();
        entityEntries.add(DatabaseModule.instance.createEntityEntry(RootVenue.class, "RootVenue"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(Beacon.class, "Beacon"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(Level.class, "Level"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(LevelPlan.class, "LevelPlan"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(NavigationGraph.class, "NavigationGraph"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(Region.class, "Region"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(Barrier.class, "Barrier"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(BarrierPoint.class, "BarrierPoint"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(RegionLevelLink.class, "RegionLevelLink"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(RegionNeighbourLink.class, "RegionNeighbourLink"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(NavigationPoint.class, "NavigationPoint"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(NavigationPointNeighbourLink.class, "NavigationPointNeighbourLink"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(NavigationPointNeighbourDetail.class, "NavigationPointNeighbourDetail"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(NavigationPointNeighbourDetailLink.class, "NavigationPointNeighbourDetailLink"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(Coupon.class, "Coupon"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(DayAndTimeRange.class, "DayAndTimeRange"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(TermsAndConditions.class, "TermsAndConditions"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(CouponCategoryLink.class, "CouponCategoryLink"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(CouponVenueLink.class, "CouponVenueLink"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(CouponCategory.class, "CouponCategory"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(Venue.class, "Venue"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(VenueCategory.class, "VenueCategory"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(VenueCategoryLink.class, "VenueCategoryLink"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(VenueLocation.class, "VenueLocation"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(VenueOpeningTime.class, "VenueOpeningTime"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(VenueTimeRange.class, "VenueTimeRange"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(TypedGeoPoint.class, "TypedGeoPoint"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(VenueLocationGeoPoint.class, "VenueLocationGeoPoint"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(VenueOffer.class, "VenueOffer"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(NotificationConfig.class, "NotificationConfig"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(NotificationConfigBeaconLink.class, "NotificationConfigBeaconLink"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(NotificationConfigVenueLink.class, "NotificationConfigVenueLink"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(NotificationConfigVenueOfferLink.class, "NotificationConfigVenueOfferLink"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(NotificationLocation.class, "NotificationLocation"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(NotificationLocationGeoPoint.class, "NotificationLocationGeoPoint"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(NotificationDwellHistoryEntry.class, "NotificationDwellHistoryEntry"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(Notification.class, "Notification"));
        // LeafletItem and Like are registered under "Leaflet" and "Likeable", not their class
        // names, so name lookups for these two models must use those strings.
        entityEntries.add(DatabaseModule.instance.createEntityEntry(LeafletItem.class, "Leaflet"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(Like.class, "Likeable"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(VenueOfferLink.class, "VenueOfferLink"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(ModificationDate.class, "ModificationDate"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(ProfileFieldDefinition.class, "ProfileFieldDefinition"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(ProfileDomain.class, "ProfileDomain"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(ProfileDomainValue.class, "ProfileDomainValue"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(AccountProfile.class, "AccountProfile"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(ProfileFieldInput.class, "ProfileFieldInput"));
        entityEntries.add(DatabaseModule.instance.createEntityEntry(ProfileFreeTextValue.class, "ProfileFreeTextValue"));

        // The class map and the name map are built from the same list, so after init a registered
        // class and its registered name resolve to the same entry object.
        DatabaseModule.instance.entityEntries = entityEntries;
        DatabaseModule.instance.entityClassMap = buildClassMap(entityEntries);
        DatabaseModule.instance.entityNameMap = buildNameMap(DatabaseModule.instance.entityEntries);
    }

    /**
     * Registers a further model after init, appending it to the list and putting it into both
     * maps. It needs init to have run, since it uses the helper and the collections set there.
     * Registering a class or name that is already present replaces the map entry but keeps the
     * older entry in the list, so reCreateTables would then rebuild that table twice.
     */
    public <T extends BaseEntity> void injectEntityEntry(Class<T> clazz, String name) {
        DatabaseEntityEntry<T> entityEntry = createEntityEntry(clazz, name);
        entityEntries.add(entityEntry);
        entityClassMap.put(entityEntry.getModelClass(), entityEntry);
        entityNameMap.put(entityEntry.getModelName(), entityEntry);
    }

    /**
     * Indexes entries by model class; with duplicate classes the later list entry wins, because
     * HashMap.put overwrites the earlier value.
     */
    private static Map<Class, DatabaseEntityEntry> buildClassMap(List<DatabaseEntityEntry> entityEntries) {
        Map<Class, DatabaseEntityEntry> entityEntryMap = new HashMap<>();
        for (DatabaseEntityEntry entityEntry : entityEntries) {
            entityEntryMap.put(entityEntry.getModelClass(), entityEntry);
        }

        return entityEntryMap;
    }

    /**
     * Indexes entries by registration name; with duplicate names the later list entry wins for the
     * same reason.
     */
    private static Map<String, DatabaseEntityEntry> buildNameMap(List<DatabaseEntityEntry> entityEntries) {
        Map<String, DatabaseEntityEntry> entityEntryMap = new HashMap<>();
        for (DatabaseEntityEntry entityEntry : entityEntries) {
            entityEntryMap.put(entityEntry.getModelName(), entityEntry);
        }

        return entityEntryMap;
    }

    /**
     * Wraps the class, its name and a RuntimeExceptionDao from the helper. Such DAOs rethrow
     * SQLException as RuntimeException, which is why most methods below need no try block around
     * DAO calls.
     */
    private <T extends BaseEntity> DatabaseEntityEntry<T> createEntityEntry(final Class<T> clazz, final String name) {
        return new DatabaseEntityEntry<>(clazz, name, helper.getRuntimeExceptionDao(clazz));
    }

    /**
     * Returns null before init and after destroy; callers must have run init first.
     */
    public synchronized static DatabaseModule getInstance() {
        return instance;
    }

    @Override
    public synchronized void destroy() {
        OpenHelperManager.releaseHelper();
        helper = null;
        instance = null;
        super.destroy();
    }

    /**
     * Returns the live list rather than a copy; code that adds to it bypasses both maps.
     */
    public List<DatabaseEntityEntry> getEntityEntries() {
        return entityEntries;
    }

    /**
     * Returns the live class map; changes made through it affect every lookup in this module.
     */
    public Map<Class, DatabaseEntityEntry> getEntityEntryClassMap() {
        return entityClassMap;
    }

    /**
     * Returns the live name map, shared with getEntityEntry(String).
     */
    public Map<String, DatabaseEntityEntry> getEntityEntryNameMap() {
        return entityNameMap;
    }

    /**
     * Looks up by registration name; an unregistered name gives null.
     */
    public DatabaseEntityEntry getEntityEntry(String modelClassName) {
        return entityNameMap.get(modelClassName);
    }

    /**
     * The unchecked cast holds because each entry is keyed by its own model class. An unregistered
     * class gives null, and the query helpers below then fail when they call getDao on it.
     */
    public <T extends BaseEntity> DatabaseEntityEntry<T> getEntityEntry(Class<T> clazz) {
        return (DatabaseEntityEntry<T>)entityClassMap.get(clazz);
    }

    /**
     * The caller picks the key type, for models whose primary key is not an int.
     */
    public <T extends BaseEntity, TKey> RuntimeExceptionDao<T, TKey> getDao(Class<T> clazz, Class<TKey> keyClazz) {
        return getEntityEntry(clazz).getDao(keyClazz);
    }

    /**
     * Scoped models are filtered to the scope loaded in DataModule; if no scope is loaded, or the
     * model is not Scoped, every row is returned. For example, with loaded scope 7 a Scoped class
     * returns only the rows whose scopeId column is 7.
     */
    public <U, T extends BaseEntity> List<T> getAll(Class<T> clazz, Class<U> keyClazz) {
        if(Scoped.class.isAssignableFrom(clazz) && DataModule.getInstance().getLoadedScopeId() != null) {
            return getAll(clazz, keyClazz, DataModule.getInstance().getLoadedScopeId());
        } else {
            return getEntityEntry(clazz).getDao(keyClazz).queryForAll();
        }
    }

    /**
     * Filters on the scopeId column without checking Scoped, so the model must have that column or
     * the query fails.
     */
    public <U, T extends BaseEntity> List<T> getAll(Class<T> clazz, Class<U> keyClazz, int scopeId) {
        return getEntityEntry(clazz).getDao(keyClazz).queryForEq("scopeId", scopeId);
    }

    /**
     * Same scope rule as the overload with a key class, using the entry's default DAO.
     */
    public <T extends BaseEntity> List<T> getAll(Class<T> clazz) {
        if(Scoped.class.isAssignableFrom(clazz) && DataModule.getInstance().getLoadedScopeId() != null) {
            return getAll(clazz, DataModule.getInstance().getLoadedScopeId());
        } else {
            return getEntityEntry(clazz).getDao().queryForAll();
        }
    }

    /**
     * Explicit-scope overload that the insert methods use to read the existing rows of one scope,
     * whatever scope DataModule has loaded.
     */
    public <T extends BaseEntity> List<T> getAll(Class<T> clazz, int scopeId) {
        return getEntityEntry(clazz).getDao().queryForEq("scopeId", scopeId);
    }

    /**
     * Scoped models get an extra scopeId condition for the loaded scope; other models match on the
     * given field alone.
     */
    public <T extends BaseEntity> List<T> getForEq(Class<T> clazz, String fieldName, Object value) {
        if(Scoped.class.isAssignableFrom(clazz) && DataModule.getInstance().getLoadedScopeId() != null) {
            return getForEq(clazz, fieldName, value, DataModule.getInstance().getLoadedScopeId());
        } else {
            return getEntityEntry(clazz).getDao().queryForEq(fieldName, value);
        }
    }

    /**
     * Resolves the model class from its registered name, then delegates to the class overload. The
     * name must be registered, because a missing entry is null at this point.
     */
    public <T extends BaseEntity> List<T> getForEq(String className, String fieldName, Object value, int scopeId) {
        return (List<T>)getForEq(((DatabaseEntityEntry<T>)getEntityEntry(className)).getModelClass(), fieldName, value, scopeId);
    }

    /**
     * Builds one WHERE field = value AND scopeId = scopeId query. A SQLException from the query
     * builder is printed and an empty list is returned, so callers cannot tell a failure from no
     * matches.
     */
    public <T extends BaseEntity> List<T> getForEq(Class<T> clazz, String fieldName, Object value, int scopeId) {
        try {
            return getEntityEntry(clazz).getDao().queryBuilder().where().eq(fieldName, value).and().eq("scopeId", scopeId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new LinkedList<>();
        }
    }

    /**
     * Same query and same failure handling, through a DAO typed with the caller's key class.
     */
    public <U, T extends BaseEntity> List<T> getForEq(Class<T> clazz, Class<U> keyClass, String fieldName, Object value, int scopeId) {
        try {
            return getEntityEntry(clazz).getDao(keyClass).queryBuilder().where().eq(fieldName, value).and().eq("scopeId", scopeId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new LinkedList<>();
        }
    }

    /**
     * Loads every row and keeps the first in the order the database returns them; null for an
     * empty table. Unlike getAll, no scope filtering is applied.
     */
    public <T extends BaseEntity> T getFirst(Class<T> clazz) {
        List<T> list = getEntityEntry(clazz).getDao().queryForAll();
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Primary key lookup through a DAO typed with the given key class; null when no row has that
     * key.
     */
    public <TPrimaryKey, T extends BaseEntity> T getForId(Class<T> clazz, Class<TPrimaryKey> primaryKeyClass, TPrimaryKey primaryKey) {
        return getEntityEntry(clazz).getDao(primaryKeyClass).queryForId(primaryKey);
    }

    /**
     * Int-keyed lookup with no scope check, so an id belonging to another scope is still found;
     * null when absent.
     */
    public <T extends BaseEntity> T getForId(Class<T> clazz, int id) {
        return getEntityEntry(clazz).getDao().queryForId(id);
    }

    /**
     * Name-based variant; the name must be registered for the lookup to succeed.
     */
    public <T extends BaseEntity> T getForId(String className, int id) {
        return (T)getEntityEntry(className).getDao().queryForId(id);
    }

    /**
     * Matches ownScopeId, the root venue's own scope, not the scopeId column that the other
     * queries use. It returns the first match, or null when the list is null or empty.
     */
    public RootVenue getRootVenue (int rootVenueScopeId){
        List<RootVenue> list = getEntityEntry(RootVenue.class).getDao().queryForEq ("ownScopeId",rootVenueScopeId);

        return (list != null && list.size() != 0) ? list.get(0) : null;
    }

    /**
     * Returns the stored profile with its nested collections replaced by ArrayList copies, so
     * callers hold plain lists filled at this moment. Only the first row is read;
     * insertAccountProfile empties the profile tables before it writes one profile. Every field
     * definition must have a field input, while its domain may be null.
     */
    public AccountProfile getAccountProfile() {
        List<AccountProfile> accountProfiles = getAll(AccountProfile.class);
        if (!accountProfiles.isEmpty()) {
            //just one entry
            AccountProfile accountProfile = accountProfiles.get(0);
            for(ProfileFieldDefinition profileFieldDefinition : accountProfile.getProfileFieldDefinitions()){
                profileFieldDefinition.getFieldInput().setDomainValues(new ArrayList<>(profileFieldDefinition.getFieldInput().getDomainValues()));
                profileFieldDefinition.getFieldInput().setFreeTextValues(new ArrayList<>(profileFieldDefinition.getFieldInput().getFreeTextValues()));
                if(profileFieldDefinition.getDomain() != null){
                    profileFieldDefinition.getDomain().setDomainValues(new ArrayList<>(profileFieldDefinition.getDomain().getDomainValues()));
                }
            }
            // Replaced after the loop; the copy holds the same definition objects whose inner
            // lists were just swapped for copies.
            accountProfile.setProfileFieldDefinitions(new ArrayList<>(accountProfile.getProfileFieldDefinitions()));
            return accountProfile;
        } else {
            return null;
        }
    }

    /**
     * Uses the scoped getForEq, so with a loaded scope only that scope's level is found; otherwise
     * the first matching level of any scope. Returns null when nothing matches.
     */
    public Level getLevelByNumber(int levelNumber) {
        List<Level> levels = getForEq(Level.class, "levelNumber", levelNumber);
        return ((levels != null) && (levels.size() > 0)) ? levels.get(0) : null;
    }

    /**
     * Passes no scope, so the result may be a row of any scope for that type.
     */
    public ModificationDate getModificationDateByType (Class referenceType) {
        return getModificationDateByType (referenceType, null);
    }

    /**
     * Converts the class to its registered model name, which is the value matched against
     * referenceType; the class must be registered.
     */
    public ModificationDate getModificationDateByType (Class referenceType, Integer scopeId) {
        return getModificationDateByType (getEntityEntry(referenceType).getModelName(), scopeId);
    }

    /**
     * Builds the equality map for queryForFieldValues: referenceType always, scopeId only when
     * given. With model "Venue" and scopeId 3 it returns the first row whose referenceType is
     * "Venue" and whose scopeId is 3, or null when there is none.
     */
    public ModificationDate getModificationDateByType (String modelName, Integer scopeId) {
        Map<String, Object> fields = new HashMap<>();

        if (scopeId != null) {
            fields.put ("scopeId", scopeId);
        }

        fields.put("referenceType", modelName);

        List<ModificationDate> list = getEntityEntry(ModificationDate.class).getDao().queryForFieldValues(fields);

        return (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Counts every row when scopeId is null, otherwise only the rows with that scopeId. Returns -1
     * when the builder throws SQLException, which callers can tell apart from an empty table.
     */
    public long count (Class clazz,Integer scopeId) {
        try {
            return scopeId == null ? getEntityEntry(clazz).getDao().countOf() : getEntityEntry(clazz).getDao().queryBuilder().where().eq("scopeId",scopeId).countOf();
        } catch(SQLException e) {
            e.printStackTrace();
            return -1l;
        }
    }

    /**
     * Unfiltered count of the whole table.
     */
    public long count (Class clazz) {
        return count(clazz, null);
    }

    /**
     * Syncs the stored root venues with the incoming list, matched by ownScopeId. Inside one
     * transaction it clears the per-scope data of root venues reported as removed, deletes those
     * root venue rows, then creates or updates the ones reported as added. A null list only logs a
     * warning and changes nothing.
     */
    public void insertRootVenues(final List<RootVenue> rootVenueList) {
        if(rootVenueList == null){
            Logger.Database.w("inserting data on 0 root venues (was null)");
            return;
        }
        Logger.Database.i ("inserting data on " + rootVenueList.size() + " venues");

        // Stored root venues come from getAll, which applies the loaded-scope filter if RootVenue
        // is Scoped.
        CompareResult<RootVenue> compareResult = CollectionUtil.compare(getInstance().getAll(RootVenue.class), rootVenueList, new Comparer<RootVenue, RootVenue>(){

            @Override
            public boolean match (RootVenue sourceElement, RootVenue targetElement) {
                // Uses equals, so boxed ids compare by value even outside the small Integer cache;
                // a stored element with a null own scope id throws NullPointerException here.
                return sourceElement.getOwnScopeId().equals(targetElement.getOwnScopeId());
            }
        });

        // executeInTransaction rolls back everything in the callable and rethrows as Error if any
        // step fails, so clearing removed scopes and writing added venues succeed or fail
        // together.
        getInstance().executeInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Per-scope data is removed before the root venue row, using the removed venues'
                // own scope ids as the scopes to clear. Example: stored ids 1 and 2, incoming 2
                // and 3; if the compare reports 1 as removed and 3 as added, scope 1's data and
                // row are deleted and root venue 3 is written.
                deleteRootVenueData(CollectionUtil.toIntArray(compareResult.getRemovedItems(), new IntSelector<RootVenue>() {
                    @Override
                    public int select(RootVenue elm) {
                        return elm.getOwnScopeId();
                    }
                }));

                for(RootVenue rootVenue : compareResult.getRemovedItems()) {
                    getEntityEntry(RootVenue.class).getDao().delete(rootVenue);
                }
                for(RootVenue rootVenue : compareResult.getAddedItems()) {
                    getEntityEntry(RootVenue.class).getDao().createOrUpdate(rootVenue);
                }
                return null;
            }
        });
    }

    /**
     * Clears each scope by calling insert methods with an empty list: each deletes the scope's
     * stored rows first and then has nothing to write. It covers likes, offer and coupon leaflet
     * items, beacons, levels and plans, navigation graphs, venues, venue offers and the scope's
     * modification dates. Notification configs, coupons and both category tables are not touched
     * here. Once the modification dates are gone, getModificationDateByType returns null for that
     * scope.
     */
    public void deleteRootVenueData(int[] scopeIdArray) {
        for(int scopeId : scopeIdArray) {
            insertLikes(new LinkedList<Like>(), scopeId);
            // The typed leaflet calls delete only items whose itemType is the registered name of
            // VenueOffer or Coupon; leaflet items of other types in the scope remain.
            insertLeafletItemsFor(VenueOffer.class, new LinkedList<LeafletItem>(), scopeId);
            insertLeafletItemsFor(Coupon.class, new LinkedList<LeafletItem>(), scopeId);
            insertBeacons(new LinkedList<Beacon>(), scopeId);
            insertLevels(new LinkedList<Level>(), scopeId);
            insertNavigationGraphs(new LinkedList<NavigationGraph>(), scopeId);
            insertVenues(new LinkedList<Venue>(), scopeId);
            insertVenueOffers(new LinkedList<VenueOffer>(),scopeId);
            deleteForScopeId(getEntityEntry(ModificationDate.class).getDao(), scopeId);
        }
    }

    /**
     * Replaces the scope's beacons: rows with this scopeId are deleted, then each incoming beacon
     * is created or updated by id. A null list returns before any deletion, while an empty list
     * deletes all the scope's beacons. No scope id is stamped on the incoming beacons, so they
     * must carry it to be found by later scoped queries.
     */
    public void insertBeacons(final List<Beacon> beaconList, final int scopeId) {
        final RuntimeExceptionDao<Beacon, Integer> dao = getEntityEntry(Beacon.class).getDao();
        if(beaconList == null){
            Logger.Database.w("inserting data on 0 beacons (was null)");
            return;
        }
        Logger.Database.i("inserting data on " + beaconList.size() + " beacons");

        // callBatchTasks runs the delete and the writes as one batch on this DAO; through the
        // RuntimeExceptionDao a failure surfaces as a RuntimeException.
        dao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                deleteForScopeId(dao, scopeId);
                for(Beacon beacon : beaconList) {
                    dao.createOrUpdate(beacon);
                }
                return null;
            }
        });
    }

    /**
     * Replaces the scope's levels and level plans together. Both tables are cleared by scopeId;
     * then each level's plan is written before the level itself, so the plan row exists when the
     * level that refers to it is saved.
     */
    public void insertLevels(final List<Level> levelList, final int scopeId) {
        final RuntimeExceptionDao<Level, Integer> levelDao = getEntityEntry(Level.class).getDao();
        final RuntimeExceptionDao<LevelPlan, Integer> levelPlanDao = getEntityEntry(LevelPlan.class).getDao();
        if(levelList == null){
            Logger.Database.w("inserting data on 0 levels (was null)");
            return;
        }
        Logger.Database.i("inserting data on " + levelList.size() + " levels");

        // The batch runs on the plan DAO but covers deletes and writes on both tables.
        levelPlanDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                deleteForScopeId(levelDao, scopeId);
                deleteForScopeId(levelPlanDao, scopeId);
                for(Level level : levelList) {
                    levelPlanDao.createOrUpdate(level.getLevelPlan());
                    levelDao.createOrUpdate(level);
                }
                return null;
            }
        });
    }

    /**
     * Replaces the scope's navigation graphs. Stored graphs are not deleted by scopeId but walked
     * object by object through deleteNavigationGraph, so the child rows reachable from each graph
     * are removed too. Writing then goes leaf first: level links, barrier points, barriers, point
     * neighbour links, details and their links are stored before the navigation points, regions
     * and graph that own them.
     */
    public void insertNavigationGraphs(final List<NavigationGraph> navigationGraphList, final int scopeId) {
        if(navigationGraphList == null){
            Logger.Database.w("inserting data on 0 navigationGraphs (was null)");
            return;
        }
        Logger.Database.i("inserting data on " + navigationGraphList.size() + " navigationGraphs");

        getEntityEntry(NavigationGraph.class).getDao().callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                // The int overload of getAll filters on the scopeId column regardless of the scope
                // loaded in DataModule.
                for(NavigationGraph navigationGraph : getAll(NavigationGraph.class, scopeId)) {
                    deleteNavigationGraph(navigationGraph);
                }
                for(NavigationGraph navigationGraph : navigationGraphList) {
                    for (Region region : navigationGraph.getRegions()) {
                        // Each child's parent reference is set from the tree being walked right
                        // before it is written, so the stored foreign keys follow the nesting of
                        // the incoming objects.
                        region.getLevelLink().setParent(region);
                        getEntityEntry(RegionLevelLink.class).getDao().createOrUpdate(region.getLevelLink());
                        for (Barrier barrier : region.getBarriers()) {
                            for (BarrierPoint barrierPoint : barrier.getBarrierPoints()) {
                                barrierPoint.setParentBarrier(barrier);
                                getEntityEntry(BarrierPoint.class).getDao().createOrUpdate(barrierPoint);
                            }
                            barrier.setParentRegion(region);
                            // Barriers and neighbour details take their region's scopeId, so they
                            // fall under the same scope as the region.
                            barrier.setScopeId(region.getScopeId());

                            getEntityEntry(Barrier.class).getDao().createOrUpdate(barrier);
                        }
                        for (NavigationPoint navigationPoint : region.getNavigationPoints()) {
                            for (NavigationPointNeighbourLink detailedNeighbour : navigationPoint.getNeighbourLinks()) {
                                detailedNeighbour.setParent(navigationPoint);
                                getEntityEntry(NavigationPointNeighbourLink.class).getDao().createOrUpdate(detailedNeighbour);
                            }
                            // The parent region is assigned to the point before its detail entries
                            // are written, but the point row itself is written only after them.
                            navigationPoint.setParentRegion(region);
                            for (NavigationPointNeighbourDetail detailedNeighbour : navigationPoint.getDetailedNeighbours()) {
                                detailedNeighbour.setParent(navigationPoint);
                                detailedNeighbour.setScopeId(region.getScopeId());

                                getEntityEntry(NavigationPointNeighbourDetail.class).getDao().createOrUpdate(detailedNeighbour);
                                // Each detail holds one neighbour link object, written after the
                                // detail so that its parent row already exists.
                                detailedNeighbour.getNeighbour().setParent(detailedNeighbour);
                                getEntityEntry(NavigationPointNeighbourDetailLink.class).getDao().createOrUpdate(detailedNeighbour.getNeighbour());
                            }
                            getEntityEntry(NavigationPoint.class).getDao().createOrUpdate(navigationPoint);
                        }
                        for (RegionNeighbourLink neighbour : region.getNeighbours()) {
                            neighbour.setParent(region);
                            getEntityEntry(RegionNeighbourLink.class).getDao().createOrUpdate(neighbour);
                        }
                        region.setParentNavigationGraph(navigationGraph);
                        getEntityEntry(Region.class).getDao().createOrUpdate(region);
                    }
                    getEntityEntry(NavigationGraph.class).getDao().createOrUpdate(navigationGraph);
                }
                return null;
            }
        });
    }

    /**
     * Replaces the scope's venues along with their category links, locations, geo points, typed
     * geo points, opening times and time ranges. The first loop removes the stored venues of the
     * scope; the second writes each incoming venue children first and the venue row last.
     */
    public void insertVenues(final List<Venue> venueList, final int scopeId) {
        if(venueList == null){
            Logger.Database.w("inserting data on 0 venues (was null)");
            return;
        }
        Logger.Database.i("inserting data on " + venueList.size() + " venues");

        getEntityEntry(Venue.class).getDao().callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                // Stored child collections are emptied innermost first, and the geo point
                // referenced by each typed geo point is deleted explicitly, before the venue row
                // is deleted.
                for (Venue venue : getEntityEntry(Venue.class).getDao().queryForEq("scopeId", scopeId)) {
                    venue.getVenueCategoryLinks().clear();
                    for (VenueLocation location: venue.getVenueLocations()) {
                        location.getGeoPoints().clear();
                        for (TypedGeoPoint typedGeoPoint: location.getTypedGeoPoints()) {
                            getEntityEntry(VenueLocationGeoPoint.class).getDao().delete(typedGeoPoint.getGeoPoint());
                        }
                        location.getTypedGeoPoints().clear();
                    }
                    venue.getVenueLocations().clear();
                    for (VenueOpeningTime openingTime: venue.getOpeningTimes()) {
                        openingTime.getTimeRanges().clear();
                    }
                    venue.getOpeningTimes().clear();
                    getEntityEntry(Venue.class).getDao().delete(venue);
                }
                for(Venue venue : venueList) {
                    for (VenueCategoryLink venueCategoryLink : venue.getVenueCategoryLinks()) {
                        venueCategoryLink.setParent(venue);
                        getEntityEntry(VenueCategoryLink.class).getDao().createOrUpdate(venueCategoryLink);
                    }
                    for (VenueLocation venueLocation : venue.getVenueLocations()) {
                        // Plain geo points and typed geo points go to separate tables; both are
                        // linked to the location before the location row is written.
                        for (VenueLocationGeoPoint geoPoint : venueLocation.getGeoPoints()) {
                            geoPoint.setParentVenueLocation(venueLocation);
                            getEntityEntry(VenueLocationGeoPoint.class).getDao().createOrUpdate(geoPoint);
                        }
                        for (TypedGeoPoint typedGeoPoint : venueLocation.getTypedGeoPoints()) {
                            typedGeoPoint.setParentVenueLocation(venueLocation);
                            getEntityEntry(TypedGeoPoint.class).getDao().createOrUpdate(typedGeoPoint);
                        }
                        venueLocation.setParentVenue(venue);
                        getEntityEntry(VenueLocation.class).getDao().createOrUpdate(venueLocation);
                    }
                    // Time ranges get their opening time as parent first; then the opening time
                    // gets the venue and is written.
                    for (VenueOpeningTime venueContactTime : venue.getOpeningTimes()) {
                        for (VenueTimeRange venueTimeRange : venueContactTime.getTimeRanges()) {
                            venueTimeRange.setParentVenueOpeningTime(venueContactTime);
                            getEntityEntry(VenueTimeRange.class).getDao().createOrUpdate(venueTimeRange);
                        }
                        venueContactTime.setParentVenue(venue);
                        getEntityEntry(VenueOpeningTime.class).getDao().createOrUpdate(venueContactTime);
                    }
                    getEntityEntry(Venue.class).getDao().createOrUpdate(venue);
                }
                return null;
            }
        });
    }

    /**
     * Replaces the scope's venue categories. Unlike most insert methods it stamps the scope id
     * onto each incoming category before writing, so the rows match later scope-filtered queries
     * and deleteForScopeId even if the incoming objects carried another scope id.
     */
    public void insertVenueCategories(final List<VenueCategory> categoryList, final int scopeId) {
        final RuntimeExceptionDao<VenueCategory, Integer> dao = getEntityEntry(VenueCategory.class).getDao();
        if(categoryList == null){
            Logger.Database.w("inserting data on 0 venueCategories (was null)");
            return;
        }
        Logger.Database.i("inserting data on " + categoryList.size() + " venue categories");

        dao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                deleteForScopeId(dao, scopeId);
                for(VenueCategory category : categoryList) {
                    category.setScopeId(scopeId);
                    dao.createOrUpdate(category);
                }
                return null;
            }
        });
    }

    /**
     * Replaces the scope's venue offers. Stored offers of the scope have their link collections
     * emptied and their rows deleted; each incoming offer's links are pointed at the offer and
     * written before the offer itself.
     */
    public void insertVenueOffers(final List<VenueOffer> venueOfferList, final int scopeId) {
        final RuntimeExceptionDao<VenueOffer, Integer> venueOfferDao = getEntityEntry(VenueOffer.class).getDao();
        final RuntimeExceptionDao<VenueOfferLink, Integer> venueOfferLinkDao = getEntityEntry(VenueOfferLink.class).getDao();
        if(venueOfferList == null){
            Logger.Database.w("inserting data on 0 venueOffers (was null)");
            return;
        }
        Logger.Database.i("inserting data on " + venueOfferList.size() + " venueOffers");

        venueOfferDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                for(VenueOffer venueOffer: getInstance().getAll(VenueOffer.class, scopeId)) {
                    venueOffer.getVenueOfferLinks().clear();
                    getInstance().getEntityEntry(VenueOffer.class).getDao().delete(venueOffer);
                }
                for(VenueOffer venueOffer : venueOfferList) {
                    for (VenueOfferLink venueOfferLink : venueOffer.getVenueOfferLinks()) {
                        venueOfferLink.setParent(venueOffer);
                        venueOfferLinkDao.createOrUpdate(venueOfferLink);
                    }
                    venueOfferDao.createOrUpdate(venueOffer);
                }
                return null;
            }
        });
    }

    /**
     * Replaces the scope's notification configs with their beacon, venue and offer links and their
     * locations with center and polygon points. The deletion pass is wrapped so that any exception
     * is logged and rethrown as SQLException, which aborts the batch before any incoming config is
     * written.
     */
    public void insertNotificationConfigs(final List<NotificationConfig> notificationConfigList, final int scopeId) {
        final RuntimeExceptionDao<NotificationConfig, Integer> notificationConfigDao = getEntityEntry(NotificationConfig.class).getDao();
        final RuntimeExceptionDao<NotificationConfigBeaconLink, Integer> notificationConfigBeaconLinkDao = getEntityEntry(NotificationConfigBeaconLink.class).getDao();
        final RuntimeExceptionDao<NotificationConfigVenueLink, Integer> notificationConfigVenueLinkDao = getEntityEntry(NotificationConfigVenueLink.class).getDao();
        final RuntimeExceptionDao<NotificationConfigVenueOfferLink, Integer> notificationConfigVenueOfferLinkDao = getEntityEntry(NotificationConfigVenueOfferLink.class).getDao();
        final RuntimeExceptionDao<NotificationLocation, Integer> notificationLocationDao = getEntityEntry(NotificationLocation.class).getDao();
        final RuntimeExceptionDao<NotificationLocationGeoPoint, Integer> notificationLocationGeoPointDao = getEntityEntry(NotificationLocationGeoPoint.class).getDao();
        if(notificationConfigList == null){
            Logger.Database.w("inserting data on 0 notification configs (was null)");
            return;
        }
        Logger.Database.i("inserting data on " + notificationConfigList.size() + " notification configs");

        notificationConfigDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                try {
                    // These locals shadow the DAOs fetched outside the callable and are fetched
                    // again from the same registered entries.
                    final RuntimeExceptionDao<NotificationConfig, Integer> notificationConfigDao = getEntityEntry(NotificationConfig.class).getDao();
                    final RuntimeExceptionDao<NotificationConfigBeaconLink, Integer> notificationConfigBeaconLinkDao = getEntityEntry(NotificationConfigBeaconLink.class).getDao();
                    final RuntimeExceptionDao<NotificationConfigVenueLink, Integer> notificationConfigVenueLinkDao = getEntityEntry(NotificationConfigVenueLink.class).getDao();
                    final RuntimeExceptionDao<NotificationConfigVenueOfferLink, Integer> notificationConfigVenueOfferLinkDao = getEntityEntry(NotificationConfigVenueOfferLink.class).getDao();
                    final RuntimeExceptionDao<NotificationLocation, Integer> notificationLocationDao = getEntityEntry(NotificationLocation.class).getDao();
                    final RuntimeExceptionDao<NotificationLocationGeoPoint, Integer> notificationLocationGeoPointDao = getEntityEntry(NotificationLocationGeoPoint.class).getDao();
                    for (NotificationConfig notificationConfig : getInstance().getAll(NotificationConfig.class, scopeId)) {
                        notificationConfig.getBeaconLinks().clear();
                        notificationConfig.getVenueLinks().clear();
                        // The offer link and each location's center are single references, so they
                        // are deleted directly, while the link, location and polygon collections
                        // are emptied.
                        notificationConfigVenueOfferLinkDao.delete(notificationConfig.getOfferLink());
                        for (NotificationLocation notificationLocation : notificationConfig.getLocations()) {
                            notificationLocationGeoPointDao.delete(notificationLocation.getCenter());
                            notificationLocation.getPolygon().clear();
                        }
                        notificationConfig.getLocations().clear();
                        notificationConfigDao.delete(notificationConfig);
                    }
                } catch (Exception e) {
                    Logger.Database.e("deleting notification configs failed", e);
                    throw new SQLException("deleting notification configs failed", e);
                }
                // The write pass sets each child's parent before writing it; the offer link is
                // optional, and a null one is skipped.
                for (NotificationConfig notificationConfig : notificationConfigList) {
                    for(NotificationConfigBeaconLink beaconLink : notificationConfig.getBeaconLinks()) {
                        beaconLink.setParent(notificationConfig);
                        notificationConfigBeaconLinkDao.createOrUpdate(beaconLink);
                    }
                    for(NotificationConfigVenueLink venueLink : notificationConfig.getVenueLinks()) {
                        venueLink.setParent(notificationConfig);
                        notificationConfigVenueLinkDao.createOrUpdate(venueLink);
                    }
                    if(notificationConfig.getOfferLink() != null) {
                        notificationConfig.getOfferLink().setParent(notificationConfig);
                        notificationConfigVenueOfferLinkDao.createOrUpdate(notificationConfig.getOfferLink());
                    }
                    // Polygon points are written before their location, and every location before
                    // its config.
                    for(NotificationLocation notificationLocation : notificationConfig.getLocations()) {
                        notificationLocation.setParent(notificationConfig);
                        for(NotificationLocationGeoPoint geoPoint : notificationLocation.getPolygon()) {
                            geoPoint.setParent(notificationLocation);
                            notificationLocationGeoPointDao.createOrUpdate(geoPoint);
                        }
                        notificationLocationDao.createOrUpdate(notificationLocation);
                    }
                    notificationConfigDao.createOrUpdate(notificationConfig);
                }
                return null;
            }
        });
    }

    /**
     * Stored coupons of the scope are removed with their ranges, links and terms. Incoming coupons
     * may lack terms. Visibility and activity ranges both go to the DayAndTimeRange table, with the
     * coupon as visibility parent or as parent.
     */
    public void insertCoupons(final List<Coupon> couponList, final int scopeId) {
        // A null list returns without touching the stored coupons, while an empty list deletes all
        // coupons of the scope.
        if(couponList == null){
            Logger.Database.w("inserting data on 0 venues (was null)");
            return;
        }
        Logger.Database.i("inserting data on " + couponList.size() + " venues");

        final RuntimeExceptionDao<Coupon, Integer> couponDao = getEntityEntry(Coupon.class).getDao();
        final RuntimeExceptionDao<DayAndTimeRange, Integer> dayAndTimeRangeDao = getEntityEntry(DayAndTimeRange.class).getDao();
        final RuntimeExceptionDao<TermsAndConditions, Integer> termsAndConditionsDao = getEntityEntry(TermsAndConditions.class).getDao();
        final RuntimeExceptionDao<CouponCategoryLink, Integer> couponCategoryLinkDao = getEntityEntry(CouponCategoryLink.class).getDao();
        final RuntimeExceptionDao<CouponVenueLink, Integer> couponVenueLinkDao = getEntityEntry(CouponVenueLink.class).getDao();
        couponDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                // Terms and conditions are held by a single reference and deleted explicitly
                // before the coupon row; the range and link collections are emptied.
                for (Coupon coupon : getEntityEntry(Coupon.class).getDao().queryForEq("scopeId", scopeId)) {
                    coupon.getActivityDayAndTimeRanges().clear();
                    coupon.getVisibilityDayAndTimeRanges().clear();
                    coupon.getCategoryLinks().clear();
                    coupon.getVenueLinks().clear();
                    getEntityEntry(TermsAndConditions.class).getDao().delete(coupon.getTermsAndConditions());
                    getEntityEntry(Coupon.class).getDao().delete(coupon);
                }
                for(Coupon coupon : couponList) {
                    // Terms are written before the coupon and only when present.
                    if (coupon.getTermsAndConditions() != null) {
                        termsAndConditionsDao.createOrUpdate(coupon.getTermsAndConditions());
                    }
                    // Visibility ranges use setVisibilityParent and activity ranges use setParent,
                    // so rows in the shared table are told apart by which parent reference is
                    // filled.
                    for (DayAndTimeRange dayAndTimeRange : coupon.getVisibilityDayAndTimeRanges()) {
                        dayAndTimeRange.setVisibilityParent(coupon);
                        dayAndTimeRangeDao.createOrUpdate(dayAndTimeRange);
                    }
                    for (DayAndTimeRange dayAndTimeRange : coupon.getActivityDayAndTimeRanges()) {
                        dayAndTimeRange.setParent(coupon);
                        dayAndTimeRangeDao.createOrUpdate(dayAndTimeRange);
                    }
                    for (CouponCategoryLink couponCategoryLink : coupon.getCategoryLinks()) {
                        couponCategoryLink.setParent(coupon);
                        couponCategoryLinkDao.createOrUpdate(couponCategoryLink);
                    }
                    for (CouponVenueLink couponVenueLink : coupon.getVenueLinks()) {
                        couponVenueLink.setParent(coupon);
                        couponVenueLinkDao.createOrUpdate(couponVenueLink);
                    }
                    couponDao.createOrUpdate(coupon);
                }
                return null;
            }
        });
    }

    /**
     * Replaces the scope's coupon categories by deleting rows with this scopeId and writing the
     * incoming ones as given; unlike insertVenueCategories, no scope id is stamped on them.
     */
    public void insertCouponCategories(final List<CouponCategory> couponCategoryList, final int scopeId) {
        final RuntimeExceptionDao<CouponCategory, Integer> dao = getEntityEntry(CouponCategory.class).getDao();
        if(couponCategoryList == null){
            Logger.Database.w("inserting data on 0 coupon categories (was null)");
            return;
        }
        Logger.Database.i("inserting data on " + couponCategoryList.size() + " coupon categories");

        dao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                deleteForScopeId(dao, scopeId);
                for(CouponCategory couponCategory : couponCategoryList) {
                    dao.createOrUpdate(couponCategory);
                }
                return null;
            }
        });
    }

    /**
     * Replaces a scope's leaflet items: all of them when type is null, otherwise only those whose
     * itemType equals the registered name of type. Example: with type VenueOffer, rows with
     * itemType "VenueOffer" in scope 5 are deleted and "Coupon" rows in scope 5 stay. The incoming
     * items are then written without checking their type, so items of any type in the list are
     * stored.
     */
    private <T extends BaseEntity & LeafletEntry> void insertLeafletItemsFor(final Class<T> type, final List<LeafletItem> leafletItemList, final int scopeId) {
        final RuntimeExceptionDao<LeafletItem, Integer> dao = getEntityEntry(LeafletItem.class).getDao();

        // Used only for the log messages.
        final String typeName = type == null ? "All" : type.getSimpleName();
        if(leafletItemList == null){
            Logger.Database.w(String.format("inserting data on NULL leaflet items (%s)", typeName));
            return;
        }
        // The count is concatenated into the format string before String.format fills in the type
        // name.
        Logger.Database.i(String.format("inserting data on " + leafletItemList.size() + " leaflet items (%s)", typeName));

        dao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                if(type == null) {
                    deleteForScopeId(dao, scopeId);
                } else {
                    deleteLeafletItems(type, scopeId);
                }
                for(LeafletItem leafletItem : leafletItemList) {
                    dao.createOrUpdate(leafletItem);
                }
                return null;
            }
        });
    }

    /**
     * Replaces every leaflet item of the scope, whatever its type.
     */
    public void insertLeafletItems(List<LeafletItem> leafletItemList, int scopeId) {
        insertLeafletItemsFor(null, leafletItemList, scopeId);
    }

    /**
     * Replaces only the VenueOffer-typed leaflet items of the scope.
     */
    public void insertOfferLeaflet(List<LeafletItem> leafletItemList, int scopeId) {
        insertLeafletItemsFor(VenueOffer.class, leafletItemList, scopeId);
    }

    /**
     * Replaces only the Coupon-typed leaflet items of the scope.
     */
    public void insertCouponLeaflet(List<LeafletItem> leafletItemList, int scopeId) {
        insertLeafletItemsFor(Coupon.class, leafletItemList, scopeId);
    }

    /**
     * Replaces the scope's likes by a scope delete followed by create-or-update of each incoming
     * like; null returns without deleting, and an empty list clears them.
     */
    public void insertLikes(final List<Like> likeList, final int scopeId) {
        final RuntimeExceptionDao<Like, Integer> dao = getEntityEntry(Like.class).getDao();
        if(likeList == null){
            Logger.Database.w("inserting data on 0 likes (was null)");
            return;
        }
        Logger.Database.i("inserting data on " + likeList.size() + " likes");

        dao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                deleteForScopeId(dao, scopeId);
                for(Like like : likeList) {
                    dao.createOrUpdate(like);
                }
                return null;
            }
        });
    }

    /**
     * Keeps one row per referenceType and scopeId pair: for each incoming date, stored rows with
     * the same pair are deleted, then the date is written. If the list holds two dates for the
     * same pair, the second deletes the first within this batch, so the last one wins. There is no
     * null check, so a null list fails when the batch iterates it.
     */
    public void insertModificationDates (final List<ModificationDate> modificationDateList) {
        final RuntimeExceptionDao<ModificationDate, Integer> dao = getEntityEntry(ModificationDate.class).getDao();

        dao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                for(ModificationDate modificationDate : modificationDateList) {
                    // The query result is used as a raw List, hence the cast when each row is
                    // deleted.
                    List list = dao.queryBuilder().where().eq("referenceType", modificationDate.getReferenceType()).and().eq("scopeId", modificationDate.getScopeId()).query();
                    if (list != null && !list.isEmpty()) {
                            for (Object modificationDateFromDb: list) {
                                dao.delete((ModificationDate) modificationDateFromDb);
                            }
                    };
                    dao.createOrUpdate (modificationDate);
                }
                return null;
            }
        });
    }

    /**
     * Stores one account profile with its field definitions, inputs, domains, domain values and
     * free text values. A null profile returns without changes. Otherwise all six tables are
     * emptied completely, regardless of scope, so only the profile passed here remains;
     * getAccountProfile relies on that by reading the first row.
     */
    public void insertAccountProfile(final AccountProfile accountProfile) {
        final RuntimeExceptionDao<AccountProfile, Integer> accountProfileDao = getEntityEntry(AccountProfile.class).getDao();
        final RuntimeExceptionDao<ProfileFieldInput, Integer> profileFieldInputDao = getEntityEntry(ProfileFieldInput.class).getDao();
        final RuntimeExceptionDao<ProfileFieldDefinition, Integer> profileFieldDefinitionDao = getEntityEntry(ProfileFieldDefinition.class).getDao();
        final RuntimeExceptionDao<ProfileDomain, Integer> profileDomainDao = getEntityEntry(ProfileDomain.class).getDao();
        final RuntimeExceptionDao<ProfileDomainValue, Integer> profileDomainValueDao = getEntityEntry(ProfileDomainValue.class).getDao();
        final RuntimeExceptionDao<ProfileFreeTextValue, Integer> profileFreeTextValueDao = getEntityEntry(ProfileFreeTextValue.class).getDao();

        if(accountProfile == null){
            return;
        }

        accountProfileDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {

                // A deleteBuilder with no where clause deletes every row of its table.
                accountProfileDao.deleteBuilder().delete();
                profileFieldDefinitionDao.deleteBuilder().delete();
                profileFieldInputDao.deleteBuilder().delete();
                profileDomainDao.deleteBuilder().delete();
                profileDomainValueDao.deleteBuilder().delete();
                profileFreeTextValueDao.deleteBuilder().delete();

                for(ProfileFieldDefinition profileFieldDefinition : accountProfile.getProfileFieldDefinitions()) {

                    profileFieldDefinition.setParentAccountProfile(accountProfile);

                    // Each domain value belongs to its domain, and it is also linked to the field
                    // input only when the input's own domain values contain it. Example: domain
                    // values A, B and C with input values [B] leave A and C without a field input
                    // parent and give B the input as parent.
                    if(profileFieldDefinition.getDomain() != null){
                        for(ProfileDomainValue profileDomainValue : profileFieldDefinition.getDomain().getDomainValues()){
                            profileDomainValue.setParentDomain(profileFieldDefinition.getDomain());
                            // Cleared first, so a parent reference already on the object is
                            // dropped when the value is not among the input's values.
                            profileDomainValue.setParentFieldInput(null);
                            if(profileFieldDefinition.getFieldInput().getDomainValues() != null &&
                                profileFieldDefinition.getFieldInput().getDomainValues().contains(profileDomainValue)){
                                profileDomainValue.setParentFieldInput(profileFieldDefinition.getFieldInput());
                            }
                            profileDomainValueDao.createOrUpdate(profileDomainValue);
                        }
                        profileDomainDao.createOrUpdate(profileFieldDefinition.getDomain());
                    }
                    // The optional range ends and the list of free text values all go to the free
                    // text value table with the field input as parent.
                    if(profileFieldDefinition.getFieldInput().getFreeTextRangeFrom() != null){
                        profileFieldDefinition.getFieldInput().getFreeTextRangeFrom().setParentFieldInput(profileFieldDefinition.getFieldInput());

                        profileFreeTextValueDao.createOrUpdate(profileFieldDefinition.getFieldInput().getFreeTextRangeFrom());
                    }
                    if(profileFieldDefinition.getFieldInput().getFreeTextRangeTo() != null) {
                        profileFieldDefinition.getFieldInput().getFreeTextRangeTo().setParentFieldInput(profileFieldDefinition.getFieldInput());
                        profileFreeTextValueDao.createOrUpdate(profileFieldDefinition.getFieldInput().getFreeTextRangeTo());
                    }
                    for(ProfileFreeTextValue profileFreeTextValue : profileFieldDefinition.getFieldInput().getFreeTextValues()) {
                        profileFreeTextValue.setParentFieldInput(profileFieldDefinition.getFieldInput());
                        profileFreeTextValueDao.createOrUpdate(profileFreeTextValue);
                    }
                    // The field input and then the definition are written after all their values,
                    // and the profile row comes last, after every definition.
                    profileFieldInputDao.createOrUpdate(profileFieldDefinition.getFieldInput());

                    profileFieldDefinitionDao.createOrUpdate(profileFieldDefinition);
                }
                accountProfileDao.createOrUpdate(accountProfile);
                return null;
            }
        });
    }

    /**
     * Deletes every row of the DAO's table whose scopeId equals the argument. A SQLException while
     * building or running the delete is printed and swallowed, so the calling insert goes on to
     * write on top of rows that were not removed.
     */
    public void deleteForScopeId (RuntimeExceptionDao<?, ?> dao, int scopeId) {
        DeleteBuilder<?, ?> deleteBuilder = dao.deleteBuilder();
        try {
            deleteBuilder.where().eq("scopeId", scopeId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a graph by walking its loaded regions, removing each region's child rows first and
     * the graph row last.
     */
    public void deleteNavigationGraph(NavigationGraph navigationGraph) {
        for (Region region : navigationGraph.getRegions()) {
            deleteRegion(region);
        }
        getEntityEntry(NavigationGraph.class).getDao().delete(navigationGraph);
    }

    /**
     * Deletes leaf rows before their parents: the level link, barrier points then barriers,
     * neighbour detail links then details, neighbour links then navigation points, region
     * neighbour links, and finally the region. Only rows reachable through the region's
     * collections are removed; the level link is optional and null-checked, while the collections
     * are iterated without null checks.
     */
    public void deleteRegion(Region region) {
        if (region.getLevelLink() != null) {
            getEntityEntry(RegionLevelLink.class).getDao().delete(region.getLevelLink());
        }
        for (Barrier barrier : region.getBarriers()) {
            for (BarrierPoint barrierPoint : barrier.getBarrierPoints()) {
                getEntityEntry(BarrierPoint.class).getDao().delete(barrierPoint);
            }
            getEntityEntry(Barrier.class).getDao().delete(barrier);

        }
        for (NavigationPoint navigationPoint : region.getNavigationPoints()) {
            for (NavigationPointNeighbourDetail detailedNeighbour : navigationPoint.getDetailedNeighbours()) {
                getEntityEntry(NavigationPointNeighbourDetailLink.class).getDao().delete(detailedNeighbour.getNeighbour());
                getEntityEntry(NavigationPointNeighbourDetail.class).getDao().delete(detailedNeighbour);
            }
            for (NavigationPointNeighbourLink neighbourLink : navigationPoint.getNeighbourLinks()) {
                getEntityEntry(NavigationPointNeighbourLink.class).getDao().delete(neighbourLink);
            }
            getEntityEntry(NavigationPoint.class).getDao().delete(navigationPoint);
        }
        for (RegionNeighbourLink neighbour : region.getNeighbours()) {
            getEntityEntry(RegionNeighbourLink.class).getDao().delete(neighbour);
        }

        getEntityEntry(Region.class).getDao().delete(region);
    }

    /**
     * Deletes the leaflet items of a scope whose itemType equals the registered model name of
     * type, so the type must be registered for the name lookup to work. A SQLException is printed
     * and swallowed.
     */
    public <T extends BaseEntity & LeafletEntry> void deleteLeafletItems(Class<T> type, int scopeId) {
        DeleteBuilder<LeafletItem, Integer> deleteBuilder = getEntityEntry(LeafletItem.class).getDao().deleteBuilder();
        try {
            deleteBuilder.where().eq("scopeId", scopeId).and().eq("itemType", DatabaseModule.getInstance().getEntityEntry(type).getModelName());
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws NotInitializedException while the helper is null, which is the case after destroy.
     */
    public DatabaseHelper getHelper() {
        if(helper == null) {
            throw new NotInitializedException("DatabaseModule");
        }
        return helper;
    }

    /**
     * Delegates to the helper's onReloadTable with the helper's own connection source.
     */
    public void reCreateTable (Class clazz) {
        helper.onReloadTable(helper.getConnectionSource(), clazz);
    }

    /**
     * Rebuilds every registered table in registration order, including entries added by
     * injectEntityEntry.
     */
    public void reCreateTables () {
        for (DatabaseEntityEntry entry: entityEntries) {
            reCreateTable (entry.getModelClass());
        }
    }

    /**
     * Runs the callable in a database transaction on the helper's connection source: ORMLite
     * commits when it returns and rolls back when it throws. A null callable does nothing.
     * Failures are logged and rethrown as Error, which callers catching only Exception do not
     * intercept.
     */
    public void executeInTransaction(Callable<Void> callable) {
        if(callable == null) {
            return;
        }
        try {
            TransactionManager.callInTransaction(getInstance().getHelper().getConnectionSource(), callable);
        } catch (Exception e) {
            Logger.Database.e("transaction failed", e);
            throw new Error("transaction failed", e);
        }
    }
}
