/*
 * Starts a background thread that, every 240 seconds, reads the stored access and refresh tokens
 * and broadcasts a login-updated event to TabsActivity through BroadcastEvents. The loop runs
 * until its thread is interrupted; any other exception only delays the next round by the same
 * interval.
 */
package com.calterix.android.fraapp.general;

import android.os.SystemClock;

import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.tabs.TabsActivity;

public class CheckAOELogin
{

    /**
     * Holds the thread from the latest run() call; each call starts another loop.
     */
    private Thread threadLoop;

    protected void updateLogin()
    {
        while (!Thread.currentThread().isInterrupted())
        {
            try
            {
                FRASettings.getString(TabsActivity.getInstance().getApplicationContext(), FRASettings.SETTINGS_AOE_ACCES_TOKEN,"");
                FRASettings.getString(TabsActivity.getInstance().getApplicationContext(), FRASettings.SETTINGS_AOE_REFRESH_TOKEN,"");

                // Needs TabsActivity.getInstance() to be non-null; otherwise the exception lands
                // in the generic catch and the round is retried after the wait.
                BroadcastEvents.fireEvent(TabsActivity.getInstance(),"com.calterix.android.fraapp.data.ACTION_AOE_LOGIN_UPDATED");
                Thread.sleep(240000);

            }
            catch (InterruptedException e)
            {
                return;
            }
            catch (Exception ignored)
            {
                // SystemClock.sleep ignores interrupts but keeps the interrupted flag, so the
                // while check still ends the loop after this wait.
                SystemClock.sleep(240000);
            }
        }
    }

    public void run()
    {
        threadLoop = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                updateLogin();
            }
        });
        threadLoop.setName("FlightLiveScreenUpdater");
        threadLoop.start();
    }

}
