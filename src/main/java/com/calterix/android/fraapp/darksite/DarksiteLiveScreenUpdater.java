/*
 * Polls the darksite web service on a named background thread, stores the latest event in the
 * static field event and broadcasts ACTION_LIVESCREEN_DARKSITE_UPDATED after each fetch; run
 * starts the thread and cancel interrupts it.
 */
package com.calterix.android.fraapp.darksite;

import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.tabs.TabsActivity;

public class DarksiteLiveScreenUpdater {

    // last data
    public static DarksiteEvent event = null;

    // loop
    private Thread threadLoop;

    public DarksiteLiveScreenUpdater() {
    }

    protected void runUpdate() {
        // A failed fetch or broadcast skips the 300000 ms (five minute) sleep, so the call is
        // retried at once; only an InterruptedException ends the loop.
        while(true) {
            try {
                DarksiteWebService webService = new DarksiteWebService();
                event = webService.getDarksiteEvent();
                BroadcastEvents.fireEvent(TabsActivity.getInstance(), BroadcastEvents.ACTION_LIVESCREEN_DARKSITE_UPDATED);
                // delay after each iteration
                Thread.sleep(300000L);
            } catch (InterruptedException e) {
                // cancelled
                return;
            } catch (Exception e) {
                // ignore failures and try again
            }
        }
    }

    public void run() {
        threadLoop = new Thread(new Runnable() {
            @Override
            public void run() {
                runUpdate();
            }
        });
        threadLoop.setName("DarksiteScreenUpdater");
        threadLoop.start();
    }

    /**
     * run must be called first, otherwise threadLoop is null.
     */
    public void cancel() {
        threadLoop.interrupt();
    }
}
