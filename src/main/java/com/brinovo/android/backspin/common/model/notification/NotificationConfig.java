/*
 * Holds the server-supplied rules for a notification: its text, active dates, daily time window,
 * firing limits, and what triggers it. Instances are read from JSON by Gson and stored by ORMLite,
 * and the same key constants name both the JSON keys and the columns. The venue, beacon and offer
 * relations are kept as link rows. They are resolved on demand into transient lists or objects
 * that are stored in neither format, and string comparisons classify the notification and trigger
 * types.
 */
package com.brinovo.android.backspin.common.model.notification;

import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.Link;
import com.brinovo.android.backspin.common.model.venue.ScopeModel;
import com.brinovo.android.backspin.common.model.venue.Venue;
import com.brinovo.android.backspin.common.model.venue.VenueOffer;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class NotificationConfig extends ScopeModel
{
    public static final String NOTIFICATION_TYPE_VENUE = "venues";
    public static final String NOTIFICATION_TYPE_BEACON = "beacons";
    public static final String NOTIFICATION_TYPE_OFFER = "offer";

    public static final String NOTIFICATION_RANGE_TYPE_IMMEDIATE = "immediate";
    public static final String NOTIFICATION_RANGE_TYPE_NEAR = "near";
    public static final String NOTIFICATION_RANGE_TYPE_FAR = "far";

    public static final String NOTIFICATION_TRIGGER_TYPE_BEACON_ENTER = "rangeEntrance";
    public static final String NOTIFICATION_TRIGGER_TYPE_BEACON_EXIT = "rangeExit";

    public static final String NOTIFICATION_TRIGGER_TYPE_ZONE_ENTER = "zoneEntrance";
    public static final String NOTIFICATION_TRIGGER_TYPE_ZONE_EXIT = "zoneExit";
    public static final String NOTIFICATION_TRIGGER_TYPE_ZONE_DWELL = "zoneDwell";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Properties
    {
    }

    public static final String Title = "title";
    public static final String Message = "message";
    public static final String ActiveFrom = "activeFrom";
    public static final String ActiveUntil = "activeUntil";
    public static final String Venues = "venues";
    public static final String DwellTimeInMinutes = "dwellTimeInMinutes";
    public static final String Beacons = "beacons";
    public static final String Duration = "duration";
    public static final String Offer = "offer";
    public static final String MaxNotificationsNumber = "maxNotificationsNumber";
    public static final String InfiniteNotifications = "infiniteNotifications";
    public static final String Locations = "locations";
    public static final String NotificationType = "notificationType";
    public static final String RangeType = "rangeType";
    public static final String TargetDeviceOs = "targetDeviceOs";
    public static final String TriggerType = "triggerType";

    @SerializedName(Title)
    @DatabaseField(columnName = Title)
    private String mTitle;

    @SerializedName(Message)
    @DatabaseField(columnName = Message)
    private String mMessage;

    @SerializedName(ActiveFrom)
    @DatabaseField(columnName = ActiveFrom)
    private String mActiveFrom;

    @SerializedName(ActiveUntil)
    @DatabaseField(columnName = ActiveUntil)
    private String mActiveUntil;

    @SerializedName("dayTimeFrom")
    @DatabaseField(columnName = "dayTimeFrom")
    private String mDayTimeFrom;

    @SerializedName("dayTimeUntil")
    @DatabaseField(columnName = "dayTimeUntil")
    private String mDayTimeUntil;

    @SerializedName(DwellTimeInMinutes)
    @DatabaseField(columnName = DwellTimeInMinutes)
    private int mDwellTimeInMinutes;

    @SerializedName(Duration)
    @DatabaseField(columnName = Duration)
    private int mDuration;

    @SerializedName(MaxNotificationsNumber)
    @DatabaseField(columnName = MaxNotificationsNumber)
    private int mMaxNotificationsNumber;

    @SerializedName(InfiniteNotifications)
    @DatabaseField(columnName = InfiniteNotifications)
    private boolean mInfiniteNotifications;

    @SerializedName(TargetDeviceOs)
    @DatabaseField(columnName = TargetDeviceOs)
    private String mTargetDeviceOs;

    @SerializedName(Venues)
    @ForeignCollectionField(eager = true, foreignFieldName = "mParent")
    private Collection<NotificationConfigVenueLink> mVenueLinks;
    /**
     * Both the transient keyword and persisted = false keep this resolved cache out of Gson and
     * out of the table; it is rebuilt from mVenueLinks.
     */
    @DatabaseField(persisted = false)
    private transient List<Venue> mVenues;

    @SerializedName(Beacons)
    @ForeignCollectionField(eager = true, foreignFieldName = "mParent")
    private Collection<NotificationConfigBeaconLink> mBeaconLinks;
    @DatabaseField(persisted = false)
    private transient List<Beacon> mBeacons;

    @SerializedName(Offer)
    @DatabaseField(columnName = Offer, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private NotificationConfigVenueOfferLink mOfferLink;
    @DatabaseField(persisted = false)
    private transient VenueOffer mVenueOffer;

    @SerializedName(Locations)
    @ForeignCollectionField(eager = true, foreignFieldName = "mParent")
    private Collection<NotificationLocation> mLocations;

    @SerializedName(NotificationType)
    @DatabaseField(columnName = NotificationType)
    private String mNotificationType;

    @SerializedName(RangeType)
    @DatabaseField(columnName = RangeType)
    private String mRangeType;

    @SerializedName(TriggerType)
    @DatabaseField(columnName = TriggerType)
    private String mTriggerType;

    public String getTitle()
    {
        return mTitle;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public String getActiveFrom()
    {
        return mActiveFrom;
    }

    public String getActiveUntil()
    {
        return mActiveUntil;
    }

    public String getDayTimeFrom()
    {
        return mDayTimeFrom;
    }

    public String getDayTimeUntil()
    {
        return mDayTimeUntil;
    }

    public String getNotificationType()
    {
        return mNotificationType;
    }

    public String getRangeType()
    {
        return mRangeType;
    }

    public int getMaxNotificationsNumber()
    {
        return mMaxNotificationsNumber;
    }

    public boolean isInfiniteNotifications()
    {
        return mInfiniteNotifications;
    }

    public int getDwellTimeInMinutes()
    {
        return mDwellTimeInMinutes;
    }

    /**
     * Integer arithmetic: 5 minutes gives 5 * 60 * 1000 = 300000. Values above 35791 minutes
     * exceed the int range and wrap.
     */
    public int getDwellTimeInMillis()
    {
        return getDwellTimeInMinutes() * 60 * 1000;
    }

    public int getDuration()
    {
        return mDuration;
    }

    public String getTargetDeviceOs()
    {
        return mTargetDeviceOs;
    }

    public String getTriggerType()
    {
        return mTriggerType;
    }

    public Collection<NotificationConfigBeaconLink> getBeaconLinks()
    {
        // Lazily creates an empty list so callers can add links and never receive null.
        if (mBeaconLinks == null)
        {
            mBeaconLinks = new LinkedList<>();
        }
        return mBeaconLinks;
    }

    public List<Beacon> getBeacons()
    {
        // Reads mBeaconLinks directly rather than through getBeaconLinks, so the empty-list setup
        // there is not triggered; the resolved list is stored back into mBeacons.
        mBeacons = Link.resolve(mBeaconLinks, mBeacons);

        return mBeacons;
    }

    public Collection<NotificationConfigVenueLink> getVenueLinks()
    {
        if (mVenueLinks == null)
        {
            mVenueLinks = new LinkedList<>();
        }
        return mVenueLinks;
    }

    public List<Venue> getVenues()
    {
        // Same pattern as getBeacons, reading the raw mVenueLinks field and caching the result in
        // mVenues.
        mVenues = Link.resolve(mVenueLinks, mVenues);

        return mVenues;
    }

    public NotificationConfigVenueOfferLink getOfferLink()
    {
        return mOfferLink;
    }

    public VenueOffer getVenueOffer()
    {
        // Resolves the offer only once. After a non-null result it is cached, and later changes to
        // mOfferLink are not seen; a null child is retried on the next call.
        if (mOfferLink != null && mVenueOffer == null)
        {
            mVenueOffer = mOfferLink.getChild();
        }

        return mVenueOffer;
    }

    public Collection<NotificationLocation> getLocations()
    {
        if (mLocations == null)
        {
            mLocations = new LinkedList<>();
        }
        return mLocations;
    }

    public boolean isBeaconNotification()
    {
        // The constant is the receiver of equals, so a null type yields false instead of throwing.
        return NOTIFICATION_TYPE_BEACON.equals(mNotificationType);
    }

    public boolean isVenueNotification()
    {
        return NOTIFICATION_TYPE_VENUE.equals(mNotificationType);
    }

    public boolean isOfferNotification()
    {
        return NOTIFICATION_TYPE_OFFER.equals(mNotificationType);
    }

    public boolean isTriggerTypeEnter()
    {
        // Beacon range entrance and zone entrance both count as enter, so callers need not tell
        // the two trigger sources apart.
        return NOTIFICATION_TRIGGER_TYPE_BEACON_ENTER.equals(mTriggerType)
                || NOTIFICATION_TRIGGER_TYPE_ZONE_ENTER.equals(mTriggerType);
    }

    public boolean isTriggerTypeExit()
    {
        return NOTIFICATION_TRIGGER_TYPE_BEACON_EXIT.equals(mTriggerType)
                || NOTIFICATION_TRIGGER_TYPE_ZONE_EXIT.equals(mTriggerType);
    }

    public boolean isTriggerTypeDwell()
    {
        return NOTIFICATION_TRIGGER_TYPE_ZONE_DWELL.equals(mTriggerType);
    }

    public boolean isImmediate()
    {
        return NOTIFICATION_RANGE_TYPE_IMMEDIATE.equals(mRangeType);
    }

    public boolean isNear()
    {
        return NOTIFICATION_RANGE_TYPE_NEAR.equals(mRangeType);
    }

    public boolean isFar()
    {
        return NOTIFICATION_RANGE_TYPE_FAR.equals(mRangeType);
    }
}
