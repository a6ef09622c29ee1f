/*
 * Foreground service that replays recorded beacon scan snapshots in place of live scan data. start
 * stores the recording, registers this service with the scan module as its entry faker, and
 * restarts scanning and positioning. inject, the ScanEntryFaker hook, hands out the next snapshot
 * with fresh timestamps and updates a progress notification. When the snapshots run out, or the
 * stop action arrives, stop clears the state, unregisters the faker, restarts the modules and
 * removes the notification. Bound clients reach the instance through LocalBinder.
 */
package com.brinovo.android.backspin.api.fingerprint;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.brinovo.android.backspin.api.BackspinSdk;
import com.brinovo.android.backspin.api.R;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.brinovo.android.backspin.common.utils.android.BluetoothUtil;
import com.brinovo.android.backspin.common.utils.android.ThemeColorUtil;
import com.brinovo.android.backspin.position.PositionModule;
import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.scan.listener.ScanEntryFaker;
import com.brinovo.android.backspin.scan.model.BeaconScanEntry;
import com.brinovo.android.backspin.scan.model.ScanResults;
import com.brinovo.android.backspin.scan.model.ScanSnapshot;

import java.util.Calendar;
import java.util.List;

public abstract class BasePlayerService extends Service implements ScanEntryFaker {

    /**
     * Intent action that the notification's STOP button sends back to this service; onStartCommand
     * handles it.
     */
    public static final String ACTION_STOP = "com.brinovo.android.backspin.action.player.stop";
    /**
     * Id passed to startForeground, so each refresh replaces the same notification.
     */
    public static final int NOTIFICATION_ID = 4321;
    /**
     * Index of the next snapshot to hand out. It is also the progress value shown in the
     * notification.
     */
    protected long mCurrentSnapshotIndex;
    protected boolean mIsRunning;
    protected Calendar mStartedAt;
    protected ScanResults mScanResults;
    protected Callbacks mCallbacks;
    protected Bundle mExtrasFromBackspinActivity;
    protected ScanSnapshot mCurrentSnapshot;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (!StringUtil.isNullOrEmpty(action)) {
            switch (action) {
                case ACTION_STOP:
                    stop();
            }
        }
        // The system will not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Kept so the notification's content intent can reopen the activity with the same extras.
        mExtrasFromBackspinActivity = intent.getExtras();
        return new LocalBinder();
    }

    protected void refreshNotification() {

        // stop clears mIsRunning before calling this method, so that path removes the notification
        // without reading the scan results it has already cleared.
        if (!mIsRunning) {
            stopForeground(true);
        } else {

            final Intent stopAction = new Intent(this, getClass()).setAction(ACTION_STOP);
            final PendingIntent stopIntent = PendingIntent.getService(this, 0, stopAction, 0);

            // Progress is the current index out of the snapshot count. For example, after two of
            // five snapshots are injected, it shows 2 of 5.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle("Beacon Player")
                    .setContentText(getNotificationContentText())
                    .setSmallIcon(R.drawable.ic_steering_wheel)
                    .setColor(ThemeColorUtil.fetchPrimaryColor(this))
                    .setContentIntent(getPendingIntent(mExtrasFromBackspinActivity))
                    .setProgress(mScanResults.getSnapshots().size(), (int) mCurrentSnapshotIndex, false)
                    .setOngoing(true)
                    .addAction(R.drawable.ic_stop_white_48dp, "STOP", stopIntent);

            final Notification notification = builder.build();

            startForeground(NOTIFICATION_ID, notification);

        }

    }

    protected PendingIntent getPendingIntent(Bundle extras) {
        final Intent intent = new Intent(this, getIntentClass());

        if (extras != null) {
            intent.putExtras(extras);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target activity and
        // replaces its extras each time.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected String getNotificationContentText() {
        return "playing recording of " + mScanResults.getClient();
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public Calendar getStartedAt() {
        return mStartedAt;
    }

    public long getCurrentSnapshotIndex() {
        return mCurrentSnapshotIndex;
    }

    public ScanResults getScanResults() {
        return mScanResults;
    }

    @Override
    public ScanSnapshot getCurrentSnapshot() {
        return mCurrentSnapshot;
    }

    public Callbacks getCallbacks() {
        return mCallbacks;
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    protected abstract Class getIntentClass();

    public void start(ScanResults scanResults) {

        mScanResults = scanResults;
        mCurrentSnapshotIndex = 0;
        mStartedAt = Calendar.getInstance();

        ScanModule.getInstance().setScanEntryFaker(this);
        // Runs after setScanEntryFaker, both here and in stop, so the modules restart with the
        // faker change already made.
        restartPositioning();

        mIsRunning = true;

        // Called after mIsRunning is set, so the running branch builds and shows the foreground
        // notification.
        refreshNotification();
    }

    public void stop() {

        mIsRunning = false;
        mScanResults = null;
        mCurrentSnapshotIndex = 0;
        mCurrentSnapshot = null;

        ScanModule.getInstance().setScanEntryFaker(null);
        restartPositioning();

        refreshNotification();
    }

    private void restartPositioning() {
        ScanModule.getInstance().stop();
        PositionModule.getInstance().stop();

        // Scanning restarts only when Bluetooth is available, while positioning always restarts.
        if (BluetoothUtil.isBluetoothAvailable()) {
            ScanModule.getInstance().start(BackspinSdk.Data.getBeacons());
        }

        PositionModule.getInstance().start();
    }

    public boolean hasNext() {
        // True while the index is below the snapshot count. With 3 snapshots it turns false once
        // the index reaches 3, and it is false whenever stop has cleared the results.
        return mScanResults != null && mScanResults.getSnapshots().size() > mCurrentSnapshotIndex;
    }

    public ScanSnapshot next() {
        // The post-increment returns the snapshot at the current index and then advances it, so
        // index 0 yields the first snapshot and leaves 1.
        return mScanResults.getSnapshots().get((int) mCurrentSnapshotIndex++);
    }

    @Override
    public void inject(List<BeaconScanEntry> scanEntries) {

        // Reaching the end stops playback before notifying the callbacks, so playbackFinished sees
        // isRunning as false.
        if (!hasNext()) {
            stop();
            if (mCallbacks != null) {
                mCallbacks.playbackFinished();
            }
            mCurrentSnapshot = null;
        } else {
            mCurrentSnapshot = next();

            for (BeaconScanEntry entry : mCurrentSnapshot.getScanEntries()) {
                // Recorded entries get the current time, so they read as fresh scan data rather
                // than carrying the recording time.
                entry.setTimestamp(System.currentTimeMillis());
            }

            refreshNotification();
        }

    }

    public class LocalBinder extends Binder {

        /**
         * Lets a client bound in the same process call this service's methods directly.
         */
        public BasePlayerService getService() {
            return BasePlayerService.this;
        }

    }

    public interface Callbacks {

        void playbackFinished();

    }

}
