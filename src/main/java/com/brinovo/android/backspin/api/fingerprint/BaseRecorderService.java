/*
 * Records beacon scans together with walking and altitude sensor state into a ScanResults, driven
 * by start, pause and stop intents or by a client bound through LocalBinder. A fresh start resets
 * results and counters and registers the scan listener and sensor readers, but only with fine
 * location permission. A resume re-registers the same readers. Pause detaches everything and folds
 * the elapsed lap into the runtime. Stop detaches everything, records the stop time and reopens
 * the subclass's activity with a stop marker. Each scan callback appends a snapshot, notifies the
 * UpdateListener and rebuilds the foreground notification, whose buttons send intents back to
 * onStartCommand.
 */
package com.brinovo.android.backspin.api.fingerprint;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brinovo.android.backspin.api.BackspinSdk;
import com.brinovo.android.backspin.api.R;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.brinovo.android.backspin.common.utils.android.ThemeColorUtil;
import com.brinovo.android.backspin.scan.listener.RawScanUpdateListener;
import com.brinovo.android.backspin.scan.model.BeaconScanEntry;
import com.brinovo.android.backspin.scan.model.ScanResults;
import com.brinovo.android.backspin.scan.model.ScanSnapshot;
import com.brinovo.android.backspin.sensor.abstracts.SensorReader;
import com.brinovo.android.backspin.sensor.implementations.AltitudeSensor;
import com.brinovo.android.backspin.sensor.implementations.WalkingSensorAccelerationPeak;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public abstract class BaseRecorderService extends Service implements RawScanUpdateListener
{

    public static final String ACTION_START = "com.brinovo.android.backspin.action.start";
    public static final String ACTION_PAUSE = "com.brinovo.android.backspin.action.pause";
    public static final String ACTION_STOP = "com.brinovo.android.backspin.action.stop";
    public static final int NOTIFICATION_ID = 1234;

    protected boolean mIsRunning;
    protected boolean mIsPaused;
    protected int mUpdateCounter;
    protected int mScanCounter;
    protected long mRuntime;
    protected Calendar mLastLap;
    protected Calendar mStartedAt;
    protected Calendar mStoppedAt;
    protected AltitudeSensor mAltitudeSensor;
    protected WalkingSensorAccelerationPeak mMovementSensor;
    protected SensorReader<WalkingSensorAccelerationPeak> mMovementReader;
    protected SensorReader<AltitudeSensor> mAltitudeReader;
    protected ScanResults mScanResults;
    protected Bundle mExtrasFromBackspinActivity;

    protected UpdateListener mUpdateListener;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Empty or unknown actions do nothing. START_NOT_STICKY means the system does not recreate
        // the service after killing it, so no restart arrives with a null intent.
        String action = intent.getAction();
        if(!StringUtil.isNullOrEmpty(action)){
            switch (action) {
                case ACTION_START:
                    start();
                    break;
                case ACTION_PAUSE:
                    pause();
                    break;
                case ACTION_STOP:
                    stop();
                    break;
            }
        }
        return START_NOT_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        
        // These extras are kept so that the notification's content intent and the stop intent can
        // reopen the activity with the same extras.
        Bundle extra = intent.getExtras();
        this.mExtrasFromBackspinActivity = extra;
        
        return new LocalBinder();
    }

    public class LocalBinder extends Binder
    {
        public BaseRecorderService getService()
        {
            return BaseRecorderService.this;
        }
    }

    /**
     * The paused branch reuses the readers created by the fresh branch and skips the permission
     * check. Resetting mLastLap keeps paused time out of the runtime. Without permission nothing
     * is registered and both flags stay false, so refreshNotification removes the foreground
     * notification.
     */
    public void start()
    {
        if(mIsRunning){ return; }

        if(mIsPaused)
        {
            BackspinSdk.Scan.addRawUpdateListener(this);
            mMovementSensor = BackspinSdk.Sensor.registerReader(mMovementReader);
            mAltitudeSensor = BackspinSdk.Sensor.registerReader(mAltitudeReader);
            mIsRunning = true;
            mIsPaused = false;
            mLastLap = Calendar.getInstance();
        }
        else
        {
            mScanResults = new ScanResults();
            mUpdateCounter = 0;
            mScanCounter = 0;

            checkSensors(mScanResults);

            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                BackspinSdk.Scan.addRawUpdateListener(this);
                // The anonymous readers are stored so that pause and stop unregister, and resume
                // re-registers, the same instances that were registered here.
                mMovementSensor = BackspinSdk.Sensor.registerReader(mMovementReader = new SensorReader<WalkingSensorAccelerationPeak>()
                {
                });
                mAltitudeSensor = BackspinSdk.Sensor.registerReader(mAltitudeReader = new SensorReader<AltitudeSensor>()
                {
                });
                mIsRunning = true;
                mIsPaused = false;
                mStartedAt = mLastLap = Calendar.getInstance();
                mRuntime = 0;
            }
            else
            {
                Logger.e("Scan not started, permissions needed");
            }
        }
        refreshNotification();
    }

    public void pause()
    {
        // Pausing twice, or pausing when not running, does nothing.
        if(!mIsRunning || mIsPaused){ return; }
        BackspinSdk.Scan.removeRawUpdateListener(this);
        BackspinSdk.Sensor.unregisterReader(mMovementReader);
        BackspinSdk.Sensor.unregisterReader(mAltitudeReader);
        mIsRunning = false;
        mIsPaused = true;
        // Adds the current lap to the total: a lap that began at 10:00:00 and is paused at
        // 10:00:30 adds 30000 ms.
        refreshRuntime();
        refreshNotification();
    }

    public ScanResults stop()
    {
        /* while running or paused, the activity is opened again with its extras
         * and a stop marker added
         */
        if(mIsRunning || mIsPaused)
        {
            // A paused session already removed its listeners and counted its runtime, so only a
            // running one needs detaching here.
            if(mIsRunning)
            {
                BackspinSdk.Scan.removeRawUpdateListener(this);
                BackspinSdk.Sensor.unregisterReader(mMovementReader);
                BackspinSdk.Sensor.unregisterReader(mAltitudeReader);
                refreshRuntime();
            }
            mStoppedAt = Calendar.getInstance();

            try {
                Bundle extra = new Bundle();
                if (mExtrasFromBackspinActivity !=null) {
                    extra.putAll(mExtrasFromBackspinActivity);
                }
                // The key and the value are the same action string, and the reopened activity can
                // detect the stop by that key.
                extra.putString(ACTION_STOP, ACTION_STOP);

                PendingIntent pendingIntent = getPendingIntent(extra);
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        // Both flags are cleared even when nothing was active, so refreshNotification drops
        // foreground state. The returned results are null if no fresh start ever succeeded.
        mIsRunning = false;
        mIsPaused = false;
        refreshNotification();
        return mScanResults;
    }
    

    protected void refreshNotification()
    {
        // With no active or paused session, the notification is removed instead of rebuilt.
        if(!mIsRunning && !mIsPaused){
            stopForeground(true);
            return;
        }

        // getClass() targets the concrete subclass, so each button reaches that service's
        // onStartCommand.
        Intent intentRecord = new Intent(this, getClass()).setAction(ACTION_START);
        Intent intentPause  = new Intent(this, getClass()).setAction(ACTION_PAUSE);
        Intent intentStop   = new Intent(this, getClass()).setAction(ACTION_STOP);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Beacon Recorder")
                .setContentText(getNotificationContentText())
                .setSmallIcon(R.drawable.ic_steering_wheel)
                .setColor(ThemeColorUtil.fetchPrimaryColor(this))
                .setContentIntent(getPendingIntent(mExtrasFromBackspinActivity))
                .setOngoing(true)
                .addAction(R.drawable.ic_stop_white_48dp,  "STOP",   PendingIntent.getService(this, 0, intentStop, 0));

        // RESUME sends ACTION_START, which takes the paused branch of start().
        if(mIsPaused)
        {
            notificationBuilder.addAction(R.drawable.ic_play_arrow_white_48dp, "RESUME", PendingIntent.getService(this, 0, intentRecord, 0));
        }
        else
        {
            notificationBuilder.addAction(R.drawable.ic_pause_white_48dp, "PAUSE", PendingIntent.getService(this, 0, intentPause, 0));
        }

        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    protected PendingIntent getPendingIntent(Bundle extra)
    {
        Intent intent = new Intent(this, getIntentClass());
        if (extra != null){
            intent.putExtras(extra);
        }
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this activity and
        // replaces its extras on every call. The stop marker and the plain notification extras
        // therefore overwrite each other.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    protected abstract Class getIntentClass();

    protected String getNotificationContentText()
    {
        // This is wall time since mStartedAt, including paused time, unlike getRuntime().
        // Formatting as mm:ss in UTC turns the millisecond count into minutes and seconds but
        // wraps each hour: 3725000 ms (1 h 2 min 5 s) shows as "02:05".
        long elapsedTime = Calendar.getInstance().getTimeInMillis() - getStartedAt().getTimeInMillis();
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = format.format(new Date(elapsedTime));
        return "scanned " + mScanCounter + " signals since " + time;
    }

    public boolean isRunning()
    {
        return mIsRunning;
    }

    public boolean isPaused()
    {
        return mIsPaused;
    }

    public Calendar getStartedAt()
    {
        return mStartedAt;
    }

    public Calendar getStoppedAt()
    {
        return mStoppedAt;
    }

    public long getRuntime()
    {
        // While running, the open lap is added: with mRuntime 30000 and a lap that began 5000 ms
        // ago, the result is 35000.
        return mIsRunning ? mRuntime + System.currentTimeMillis() - mLastLap.getTime().getTime() : mRuntime;
    }

    private void refreshRuntime()
    {
        mRuntime += System.currentTimeMillis() - mLastLap.getTime().getTime();
    }

    public int getUpdateCounter()
    {
        return mUpdateCounter;
    }

    public int getScanCounter()
    {
        return mScanCounter;
    }

    public ScanResults getScanResults()
    {
        return mScanResults;
    }

    public void setUpdateListener(UpdateListener listener)
    {
        mUpdateListener = listener;
    }

    /**
     * Relies on the sensors set in start(), since callbacks only arrive after
     * addRawUpdateListener. The snapshot is stored at index mUpdateCounter and the listener
     * receives that same index before the increment. mScanCounter totals entries over all scans,
     * which the notification text shows.
     */
    @Override
    public synchronized void onBeaconScan(List<BeaconScanEntry> beaconScan)
    {
        mScanResults
                .add(mUpdateCounter, new ScanSnapshot(
                        beaconScan,
                        mMovementSensor.isWalking(),
                        mAltitudeSensor.isFloorChangePossible(),
                        mAltitudeSensor.getRelativeAltitude()
                ));
        if(mUpdateListener != null)
        {
            mUpdateListener.onUpdate(mUpdateCounter);
        }
        mScanCounter += beaconScan.size();
        mUpdateCounter++;
        refreshNotification();
    }

    /**
     * Stores whether the device reports a gyroscope, an accelerometer and a barometer, once per
     * fresh start.
     */
    private void checkSensors(ScanResults scanResults)
    {
        PackageManager pm = getPackageManager();
        scanResults.setSensors(
                pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE),
                pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER),
                pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)
        );
    }

    public interface UpdateListener
    {
        void onUpdate(int updateCount);
    }
}
