/*
 * Represents one persisted firing record for a NotificationConfig, keeping how many times it has
 * fired and when it last fired. Callers ask canBeFired, which runs four gates in turn (active date
 * range, firing count, spacing since the last firing, time-of-day window), and on success call
 * fire, which updates the counters and writes the row through the shared DatabaseModule. The
 * beacon and location triggers are in-memory only and are not stored with the row.
 */
package com.brinovo.android.backspin.common.model.notification;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.utils.DateUtil;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.j256.ormlite.field.DatabaseField;

import java.util.Calendar;
import java.util.Date;

public class Notification extends BaseEntity {

    /**
     * Assigned by the database when the row is first created.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    @DatabaseField(columnName = "lastNotificationTimestamp")
    private long mLastNotificationTimestamp;

    @DatabaseField(columnName = "currentNumberOfNotifications")
    private int mCurrentNumberOfNotifications;

    /**
     * The config supplies every limit the gates below check, so it must be set before canBeFired
     * runs.
     */
    @DatabaseField(columnName = "notificationConfigId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private NotificationConfig mNotificationConfig;

    private NotificationLocation mLocationTrigger;
    private Beacon mBeaconTrigger;

    public Beacon getBeaconTrigger() {
        return mBeaconTrigger;
    }

    public void setBeaconTrigger(Beacon beaconTrigger) {
        mBeaconTrigger = beaconTrigger;
    }

    public NotificationLocation getLocationTrigger() {
        return mLocationTrigger;
    }

    /**
     * No-argument constructor so ORMLite can build instances when it reads rows.
     */
    public Notification()
    {

    }

    public Notification(NotificationConfig notificationConfig)
    {
        mNotificationConfig = notificationConfig;
    }

    public int getId() {
        return mId;
    }

    public long getLastNotificationTimestamp() {
        return mLastNotificationTimestamp;
    }

    public int getCurrentNumberOfNotifications() {
        return mCurrentNumberOfNotifications;
    }

    public NotificationConfig getNotificationConfig() {
        return mNotificationConfig;
    }

    /**
     * Stamps the current time and bumps the count before saving, so the saved row already reflects
     * this firing; createOrUpdate inserts while mId is unset and updates afterwards.
     */
    public void fire()
    {
        mLastNotificationTimestamp = System.currentTimeMillis();
        mCurrentNumberOfNotifications++;

        DatabaseModule.getInstance().getEntityEntry(Notification.class).getDao().createOrUpdate(this);
    }

    /**
     * True only until the first call to fire, because fire is the only code that raises the count.
     */
    public boolean isFiredForTheFirstTime()
    {
        return getCurrentNumberOfNotifications() == 0;
    }

    public boolean canBeFired()
    {
        // The && chain short-circuits, so later gates are skipped once an earlier one fails.
        return isActive() && isNotificationNumberValid() && isDurationValid() && isDayTimeValid();
    }

    private boolean isNotificationNumberValid()
    {
        if (mNotificationConfig.isInfiniteNotifications())
        {
            return true;
        }

        // With a max of 3 and infinite off, counts 0, 1 and 2 pass and the third firing raises the
        // count to 3, which blocks further firing; a max of 0 never passes.
        return mCurrentNumberOfNotifications < mNotificationConfig.getMaxNotificationsNumber();
    }

    private boolean isDurationValid()
    {
        // For a Notification that has never fired, the timestamp is 0, so the span is measured
        // from the epoch.
        long duration = DateUtil.getTimeSpanBetweenTimestampAndNow(mLastNotificationTimestamp);
        return duration >= mNotificationConfig.getDuration();
    }

    private boolean isActive()
    {
        final Date dateFrom = DateUtil.getDate(mNotificationConfig.getActiveFrom());
        final Date dateTo = DateUtil.getDate(mNotificationConfig.getActiveUntil());

        return DateUtil.isDateInBetween(System.currentTimeMillis(), dateFrom, dateTo);
    }

    private boolean isDayTimeValid()
    {
        Calendar currentCalendar = Calendar.getInstance();

        // A null or empty bound is skipped, so either end of the window can be left open.
        if (!StringUtil.isNullOrEmpty(mNotificationConfig.getDayTimeFrom())
                && currentCalendar.before(getCurrentCalendarWithModifiedDayTime(currentCalendar, DateUtil.getDayTime(mNotificationConfig.getDayTimeFrom()))))
        {
            return false;
        }

        // Both bounds are placed on today's date, so the window is one interval within a single
        // day.
        if (!StringUtil.isNullOrEmpty(mNotificationConfig.getDayTimeUntil())
                && currentCalendar.after(getCurrentCalendarWithModifiedDayTime(currentCalendar, DateUtil.getDayTime(mNotificationConfig.getDayTimeUntil()))))
        {
            return false;
        }

        return true;
    }

    private Calendar getCurrentCalendarWithModifiedDayTime(Calendar currentCalendar, Date time)
    {
        // Takes the time of day, including seconds and milliseconds, from the parsed value and the
        // year, month and day from now. For example, "08:00" on the 5th gives 08:00 on the 5th.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(time);
        fromCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
        fromCalendar.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
        fromCalendar.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
        return fromCalendar;
    }
}
