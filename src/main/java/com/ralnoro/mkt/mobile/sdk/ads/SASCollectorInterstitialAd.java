/*
 * Wraps a full-screen ad so that each load is resolved through a redirect task and each lifecycle
 * change is reported as an app event to the SASCollector singleton. load stores the spot id and
 * tags. The redirect handler then encodes the tags and hands an ad request to the base class, and
 * processAdHTML later captures the creative, task and rec-group ids that every later event
 * includes. An internal delegate is installed on the base class at construction; it records events
 * and forwards each callback to the caller's delegate before the default behaviour. The visibility
 * overrides compare each change against two flags to report viewable and closed transitions.
 */
package com.ralnoro.mkt.mobile.sdk.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.Base64;

import com.ralnoro.ia.android.sdk.AbstractAd;
import com.ralnoro.ia.android.sdk.AdDelegate;
import com.ralnoro.ia.android.sdk.AdRequest;
import com.ralnoro.ia.android.sdk.InterstitialAd;
import com.ralnoro.ia.android.sdk.InterstitialWebActivity;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServicesException;
import com.ralnoro.mkt.mobile.sdk.tasks.AdRequestRedirectTask;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SASCollectorInterstitialAd extends InterstitialAd {
    private final String TAG = SASCollectorInterstitialAd.class.getSimpleName();

    /**
     * Cached per class for the whole process. null means not yet checked, so only the first
     * constructed instance queries the package manager.
     */
    private static Boolean internalBrowserAvailable = null;

    /**
     * Both visibility flags start true, so isFullyVisible holds until a visibility change says
     * otherwise.
     */
    private boolean isAdVisible = true;
    private boolean isAdWindowVisible = true;

    private String spotId = null;
    /**
     * Filled from the ad markup and reset by each load, so events never mix ids from two
     * creatives.
     */
    private String creativeId = null;
    private String taskId = null;
    private String recGroup = null;
    /**
     * The caller's tags, held until the redirect URL arrives and encoded only then.
     */
    private Map<String, String> tags = null;
    private AdDelegate interceptDelegate = null;
    /**
     * Receives the callbacks forwarded by interceptDelegate. When it is null, events are still
     * sent but nothing is forwarded.
     */
    private AdDelegate userDelegate = null;

    /**
     * The intercept delegate is installed right after the base constructor returns.
     */
    public SASCollectorInterstitialAd(Context context) {
        super(context);
        setupInterceptDelegate(context);
    }

    private void setupInterceptDelegate(Context context) {
        if (internalBrowserAvailable == null) {
            try {
                ComponentName cn = new ComponentName(context, InterstitialWebActivity.class);
                // Throws NameNotFoundException if the activity is not declared in the manifest;
                // only the lookup's success matters.
                context.getPackageManager().getActivityInfo(cn, 0);
                internalBrowserAvailable = true;
            } catch (PackageManager.NameNotFoundException e) {
                SLog.i(TAG, InterstitialWebActivity.class.getSimpleName() +
                        " activity is not registered, defaulting to external browser for click through.");
                internalBrowserAvailable = false;
            }
        }

        // Without the internal activity, click-throughs go to the external browser.
        setActionInBrowser(!internalBrowserAvailable);

        interceptDelegate = new AdDelegate() {
            // spot_viewable is sent last, after both delegates, and only if both visibility flags
            // are true. Otherwise the visibility overrides send it when the ad becomes visible.
            @Override
            public void onLoaded(AbstractAd ad) {
                sendSpotEvent("spot_change", null);
                if (userDelegate != null) userDelegate.onLoaded(ad);
                super.onLoaded(ad);
                if (isFullyVisible()) {
                    sendSpotEvent("spot_viewable", null);
                }
            }

            @Override
            public void onDefaultLoaded(AbstractAd ad) {
                sendSpotEvent("spot_default_delivered", null);
                if (userDelegate != null) userDelegate.onDefaultLoaded(ad);
                super.onDefaultLoaded(ad);
            }

            @Override
            public void onLoadFailed(AbstractAd ad, int errorCode, String errorDescription, String details) {
                sendSpotEvent("spot_failed", null);
                if (userDelegate != null)
                    userDelegate.onLoadFailed(ad, errorCode, errorDescription, details);
                super.onLoadFailed(ad, errorCode, errorDescription, details);
            }

            @Override
            public boolean willClose(AbstractAd ad) {
                // The caller's delegate is consulted only when the default returns true, so it can
                // refuse an action but never force one the default refused. willBeginAction,
                // willExpand and willResize follow the same rule.
                boolean result = super.willClose(ad);
                if (userDelegate != null && result) return userDelegate.willClose(ad);
                return result;
            }

            @Override
            public void onClosed(AbstractAd ad) {
                // Closing the interstitial reports spot_closed before either delegate runs.
                sendSpotEvent("spot_closed", null);
                if (userDelegate != null) userDelegate.onClosed(ad);
                super.onClosed(ad);
            }

            @Override
            public boolean willBeginAction(AbstractAd ad, String url) {
                // The click is recorded with its URI before the delegates decide, so refused
                // actions still count as clicks.
                Map<String, String> eventDetails = new HashMap<String, String>(1);
                eventDetails.put("uri", url);
                sendSpotEvent("spot_clicked", eventDetails);

                boolean result = super.willBeginAction(ad, url);
                if (userDelegate != null && result) return userDelegate.willBeginAction(ad, url);
                return result;
            }

            @Override
            public void onActionFinished(AbstractAd ad) {
                if (userDelegate != null) userDelegate.onActionFinished(ad);
                super.onActionFinished(ad);
            }

            @Override
            public boolean willExpand(AbstractAd ad, String url) {
                boolean result = super.willExpand(ad, url);
                if (userDelegate != null && result) return userDelegate.willExpand(ad, url);
                return result;
            }

            @Override
            public void onExpandFinished(AbstractAd ad) {
                if (userDelegate != null) userDelegate.onExpandFinished(ad);
                super.onExpandFinished(ad);
            }

            @Override
            public boolean willResize(AbstractAd ad, Rect position) {
                boolean result = super.willResize(ad, position);
                if (userDelegate != null && result) return userDelegate.willResize(ad, position);
                return result;
            }

            @Override
            public void onResizeFinished(AbstractAd ad) {
                if (userDelegate != null) userDelegate.onResizeFinished(ad);
                super.onResizeFinished(ad);
            }
        };

        super.setDelegate(interceptDelegate);
    }

    @Override
    public void setDelegate(AdDelegate delegate) {
        // Keeps interceptDelegate installed on the base class; the caller's delegate only receives
        // forwarded calls.
        userDelegate = delegate;
    }

    public void load(String spotId, Map<String, String> tags) {
        // If SASCollector is not initialized, only a warning is logged and the previous spot state
        // stays.
        if (SASCollector.getInstance().isInitialized()) {
            this.spotId = spotId;
            this.tags = tags;

            creativeId = null;
            taskId = null;
            recGroup = null;

            AdRequestRedirectTask task = new AdRequestRedirectTask(getRedirectResultHandler());
            task.execute(this.spotId);

            // This request event carries only spot_id, since the other ids were cleared just
            // above.
            sendSpotEvent("spot_requested", null);
        } else {
            SLog.w(TAG, "SASCollector is not initialized, unable to load spot.");
        }
    }

    private AdRequestRedirectTask.ResultHandler getRedirectResultHandler() {
        return new AdRequestRedirectTask.ResultHandler() {

            @Override
            public void handleResult(String url) {
                if (url == null || url.trim().length() == 0) {
                    // Invalid Response
                } else {
                    try {
                        // Values are written to a new map, leaving the caller's map as is: Base64
                        // without padding, then '/' to '-' and '+' to '.', so "hi" becomes "aGk"
                        // and bytes 0xFB 0xFF become ".-8".
                        Map<String, String> encodedTags = null;
                        if (tags != null) {
                            encodedTags = new HashMap<String, String>(tags.size());
                            for (Map.Entry<String, String> tag : tags.entrySet()) {
                                // getBytes is called on every value, so tag values must be
                                // non-null; the bytes use the platform default charset.
                                String val = Base64.encodeToString(tag.getValue().getBytes(),
                                        Base64.NO_PADDING | Base64.NO_WRAP);
                                val = val.replace('/', '-').replace('+', '.');
                                encodedTags.put(tag.getKey(), val);
                            }
                        }

                        // With no tags, encodedTags stays null and is passed on that way.
                        AdRequest request = new AdRequest(url, encodedTags);

                        SASCollectorInterstitialAd.this.load(request);
                    } catch (IOException e) {
                        // An IOException while building or loading the request goes to
                        // handleError, the same path as a failed redirect.
                        handleError(new MidtierServicesException(e));
                    }
                }
            }

            @Override
            public void handleError(MidtierServicesException e) {
                // Redirect errors are only logged: no event is sent and no delegate is called.
                SLog.e(TAG, "Error fetching ad redirect: " + e.getLocalizedMessage(), e);
            }
        };
    }

    /**
     * Adds whichever ids are set into the given map itself. For example, a click's {uri=...} map
     * becomes {uri=..., spot_id=s1, creative_id=c9} once both ids are known.
     */
    private void sendSpotEvent(String eventName, Map<String, String> eventDetail) {
        if (eventDetail == null) eventDetail = new HashMap<String, String>();
        if (spotId != null) eventDetail.put("spot_id", spotId);
        if (creativeId != null)
            eventDetail.put("creative_id", creativeId);
        if (taskId != null) eventDetail.put("task_id", taskId);
        if (recGroup != null) eventDetail.put("rec_group", recGroup);

        SASCollector.getInstance().addAppEvent(eventName, eventDetail);
    }

    public boolean isFullyVisible() {
        return isAdVisible && isAdWindowVisible;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only a loaded ad that is not the default one reports visibility. A window shown while
        // the view is visible sends spot_viewable each time. A window hidden sends spot_closed
        // only if the flag says it had been shown.
        if (isLoaded() && !isDefaultLoaded()) {
            if (visibility == VISIBLE) {
                if (getVisibility() == VISIBLE) {
                    sendSpotEvent("spot_viewable", null);
                }
            } else {
                if (isAdWindowVisible && getVisibility() == VISIBLE) {
                    sendSpotEvent("spot_closed", null);
                }
            }
        }

        // Set after the checks, which read the previous window state.
        isAdWindowVisible = visibility == VISIBLE;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Ignored while the window is hidden; otherwise only transitions count. For example,
        // VISIBLE to GONE sends spot_closed and a repeated GONE sends nothing.
        if (isLoaded() && !isDefaultLoaded() && getWindowVisibility() == VISIBLE) {
            if (visibility == VISIBLE) {
                if (!isAdVisible) {
                    sendSpotEvent("spot_viewable", null);
                }
            } else {
                if (isAdVisible) {
                    sendSpotEvent("spot_closed", null);
                }
            }
        }

        // Any value other than VISIBLE, such as INVISIBLE or GONE, marks the view hidden.
        isAdVisible = visibility == VISIBLE;
    }

    /**
     * Scans the markup's data tags for the three ids. A later tag overwrites an earlier value, and
     * a missing attribute leaves the current value as it is.
     */
    @Override
    protected void processAdHTML(String content) {
        DataTagParser parser = new DataTagParser();

        for (DataTagParser.DataTag dataTag : parser.parse(content)) {
            String crid = dataTag.attributes.get("data-creativeid");
            if (crid != null) creativeId = crid;

            String tid = dataTag.attributes.get("data-taskid");
            if (tid != null) taskId = tid;

            String recgid = dataTag.attributes.get("data-recgroup");
            if (recgid != null) recGroup = recgid;
        }

    }
}
