/*
 * Wraps a banner-style ad view so that each load is resolved in two steps and each lifecycle
 * change is reported as an app event to the SASCollector singleton. A caller invokes load with a
 * spot id and tags. A redirect task turns the spot into a URL, the tags are encoded, and the base
 * class loads the resulting request. Each constructor installs an internal delegate on the base
 * class; it records an event, forwards to the caller's own delegate, then runs the default
 * delegate behaviour. Every event and visibility check relies on shared state: the creative, task
 * and rec-group ids read from the ad markup, and the two visibility flags.
 */
package com.ralnoro.mkt.mobile.sdk.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Base64;

import com.ralnoro.ia.android.sdk.AbstractAd;
import com.ralnoro.ia.android.sdk.Ad;
import com.ralnoro.ia.android.sdk.AdDelegate;
import com.ralnoro.ia.android.sdk.AdRequest;
import com.ralnoro.ia.android.sdk.InterstitialWebActivity;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServicesException;
import com.ralnoro.mkt.mobile.sdk.tasks.AdRequestRedirectTask;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SASCollectorAd extends Ad {
    private final String TAG = SASCollectorAd.class.getSimpleName();

    /**
     * Shared by all instances of this class. It is null until the first constructor checks the
     * manifest and then stays true or false for the rest of the process, so the package manager is
     * queried only once.
     */
    private static Boolean internalBrowserAvailable = null;

    /**
     * Holds the view's own visibility as last passed to setVisibility. It starts true, so an ad
     * that loads before any visibility call counts as visible.
     */
    private boolean isAdVisible = true;
    /**
     * Holds the window visibility from the last onWindowVisibilityChanged; isFullyVisible needs
     * both this flag and isAdVisible.
     */
    private boolean isAdWindowVisible = true;

    private String spotId = null;
    /**
     * Creative, task and rec-group ids come from data tags in the ad markup and are cleared on
     * each load, so events for a new spot never carry the previous creative's ids.
     */
    private String creativeId = null;
    private String taskId = null;
    private String recGroup = null;
    /**
     * The caller's raw tag values, kept from load until the redirect result arrives and encoded
     * only then.
     */
    private Map<String, String> tags = null;
    /**
     * Installed on the base class once; it forwards each callback to userDelegate, which is what
     * callers set through setDelegate.
     */
    private AdDelegate interceptDelegate = null;
    private AdDelegate userDelegate = null;

    public SASCollectorAd(Context context) {
        super(context);
        setupIADelegate(context);
    }

    public SASCollectorAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupIADelegate(context);
    }

    public SASCollectorAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupIADelegate(context);
    }

    /**
     * Each constructor calls this right after the base constructor, so the base class holds
     * interceptDelegate rather than any caller delegate.
     */
    private void setupIADelegate(Context context) {
        if (internalBrowserAvailable == null) {
            try {
                ComponentName cn = new ComponentName(context, InterstitialWebActivity.class);
                // getActivityInfo throws NameNotFoundException when the activity is not declared
                // in the manifest; only whether the lookup succeeds matters.
                context.getPackageManager().getActivityInfo(cn, 0);
                internalBrowserAvailable = true;
            } catch (PackageManager.NameNotFoundException e) {
                SLog.i(TAG, InterstitialWebActivity.class.getSimpleName() +
                        " activity is not registered, defaulting to external browser for click through.");
                internalBrowserAvailable = false;
            }
        }

        // Click-throughs open in the external browser only when the internal activity is not
        // registered.
        setActionInBrowser(!internalBrowserAvailable);

        interceptDelegate = new AdDelegate() {
            // spot_change is sent first, then the caller's delegate and the default handler run.
            // spot_viewable is sent last and only when both visibility flags are true; a hidden ad
            // gets its viewable event later from the visibility overrides.
            @Override
            public void onLoaded(AbstractAd ad) {
                SLog.d(TAG, "Ad loaded: " + spotId);
                sendSpotEvent("spot_change", null);
                if (userDelegate != null) userDelegate.onLoaded(ad);
                super.onLoaded(ad);
                if(isFullyVisible()) {
                    sendSpotEvent("spot_viewable", null);
                }
            }

            @Override
            public void onDefaultLoaded(AbstractAd ad) {
                SLog.d(TAG, "Default Ad loaded: " + spotId);
                sendSpotEvent("spot_default_delivered", null);
                if (userDelegate != null) userDelegate.onDefaultLoaded(ad);
                super.onDefaultLoaded(ad);
            }

            @Override
            public void onLoadFailed(AbstractAd ad, int errorCode, String errorDescription, String details) {
                SLog.d(TAG, "Ad Load failed: " + spotId);
                sendSpotEvent("spot_failed", null);
                if (userDelegate != null) userDelegate.onLoadFailed(ad, errorCode, errorDescription, details);
                super.onLoadFailed(ad, errorCode, errorDescription, details);
            }

            @Override
            public boolean willClose(AbstractAd ad) {
                // The default result is computed first and the caller's delegate is asked only
                // when it is true, so the caller can refuse but never allow what the default
                // refused. willBeginAction, willExpand and willResize follow the same rule.
                boolean result = super.willClose(ad);
                if (userDelegate != null && result) return userDelegate.willClose(ad);
                return result;
            }

            @Override
            public void onClosed(AbstractAd ad) {
                if (userDelegate != null) userDelegate.onClosed(ad);
                super.onClosed(ad);
            }

            @Override
            public boolean willBeginAction(AbstractAd ad, String url) {
                // The click is recorded with its URI before either delegate decides, so a click
                // still counts when the action is then refused.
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

    /**
     * Stores the caller's delegate without touching the base class, which keeps interceptDelegate
     * installed. Passing null only stops forwarding; events are still sent.
     */
    @Override
    public void setDelegate(AdDelegate delegate) {
        userDelegate = delegate;
    }

    public void load(String spotId, Map<String, String> tags) {
        // When SASCollector is not initialized, the call only logs a warning: no state changes and
        // no event is sent.
        if (SASCollector.getInstance().isInitialized()) {
            this.spotId = spotId;
            this.tags = tags;

            creativeId = null;
            taskId = null;
            recGroup = null;

            AdRequestRedirectTask task = new AdRequestRedirectTask(getRedirectResultHandler());
            task.execute(this.spotId);

            // spot_requested carries only spot_id, because the other ids were cleared just above.
            sendSpotEvent("spot_requested", null);
        } else {
            SLog.w(TAG, "SASCollector is not initialized, unable to load spot.");
        }
    }

    private AdRequestRedirectTask.ResultHandler getRedirectResultHandler() {
        return new AdRequestRedirectTask.ResultHandler() {

            @Override
            public void handleResult(String url) {
                SLog.d(TAG, "Loading ad redirect: " + url);
                // A null or blank URL is reported as a load failure with code 0 through the base
                // class's delegate reference, and no ad request is made.
                if (url == null || url.trim().length() == 0) {
                    // No usable redirect URL
                    delegate.get().onLoadFailed(SASCollectorAd.this, 0, "Invalid Ad Redirect.", null);
                } else {
                    try {
                        // Each tag value is encoded into a new map, leaving the caller's map as
                        // is. Example: "hi" becomes "aGk" (Base64 without padding); bytes 0xFB
                        // 0xFF encode to "+/8" and are sent as ".-8".
                        Map<String, String> encodedTags = null;
                        if (tags != null) {
                            encodedTags = new HashMap<String, String>(tags.size());
                            for (Map.Entry<String, String> tag : tags.entrySet()) {
                                // getBytes is called on every value, so tag values must be
                                // non-null; the bytes use the platform default charset.
                                String val = Base64.encodeToString(tag.getValue().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
                                val = val.replace('/', '-').replace('+', '.');
                                encodedTags.put(tag.getKey(), val);
                            }
                        }

                        // When no tags were given, encodedTags stays null and the request is built
                        // with null tags.
                        AdRequest request = new AdRequest(url, encodedTags);

                        SASCollectorAd.this.load(request);
                    } catch (IOException e) {
                        // An IOException while building or loading the request takes the same path
                        // as a failed redirect.
                        handleError(new MidtierServicesException(e));
                    }
                }
            }

            @Override
            public void handleError(MidtierServicesException e) {
                SLog.e(TAG, "Error fetching ad redirect: " + e.getLocalizedMessage(), e);
                // A redirect error sends spot_failed but calls no delegate callback.
                sendSpotEvent("spot_failed", null);
            }
        };
    }

    /**
     * Fills the given map in place with whichever of the four ids are set, so a passed map such as
     * the click details gains these keys. For example, after load("s1", ...) and before the markup
     * is processed, an event's details are just {spot_id=s1}.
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

        // Only a loaded, non-default ad reports viewability. A window turning visible sends
        // spot_viewable whenever the view itself is visible. A window turning hidden sends
        // spot_closed only if the flag, still holding the previous state, says the window was
        // visible.
        if(isLoaded() && !isDefaultLoaded()) {
            if (visibility == VISIBLE) {
                if (getVisibility() == VISIBLE ) {
                    sendSpotEvent("spot_viewable", null);
                }
            } else {
                if (isAdWindowVisible && getVisibility() == VISIBLE) {
                    sendSpotEvent("spot_closed", null);
                }
            }
        }

        // Updated after the checks because they compare against the previous window state.
        isAdWindowVisible = visibility == VISIBLE;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Changes count only while the window is visible and only on a real transition. For
        // example, INVISIBLE after VISIBLE sends spot_closed, while a second INVISIBLE sends
        // nothing.
        if(isLoaded() && !isDefaultLoaded() && getWindowVisibility() == VISIBLE) {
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

        // INVISIBLE and GONE both count as hidden.
        isAdVisible = visibility == VISIBLE;
    }

    /**
     * Collects ids from the data tags in the ad markup and logs every attribute at debug level. A
     * later tag with the same attribute overwrites an earlier value, and an absent attribute
     * leaves the current value in place.
     */
    @Override
    protected void processAdHTML(String content) {
        SLog.d(TAG, "Processing Ad content: %s", content);

        DataTagParser parser = new DataTagParser();

        for (DataTagParser.DataTag dataTag : parser.parse(content)) {
            for(Map.Entry attribute : dataTag.attributes.entrySet()) {
                SLog.d(TAG, "Data tag attribute: " + attribute.getKey() + "=" + attribute.getValue());
            }

            String crid = dataTag.attributes.get("data-creativeid");
            if (crid != null) creativeId = crid;

            String tid = dataTag.attributes.get("data-taskid");
            if (tid != null) taskId = tid;

            String recgid = dataTag.attributes.get("data-recgroup");
            if (recgid != null) recGroup = recgid;
        }

    }
}
