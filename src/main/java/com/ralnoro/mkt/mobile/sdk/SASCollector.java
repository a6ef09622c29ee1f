package com.ralnoro.mkt.mobile.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ralnoro.mkt.mobile.sdk.domain.AppEnvironment;
import com.ralnoro.mkt.mobile.sdk.domain.SessionData;
import com.ralnoro.mkt.mobile.sdk.iam.SASMobileMessagingDelegate;
import com.ralnoro.mkt.mobile.sdk.iam.SASMobileMessagingDelegate2;

import java.util.Map;

/**
 * Collects and reports events for the Mobile SDK.
 */
public class SASCollector {

    /** Singleton instance of the SASCollector. */
    private static SASCollector instance = null;

    /** Tag for logging. */
    protected final String TAG = SASCollector.class.getSimpleName();

    /** Cart identifier. */
    public static final String CART_ID = "cart_id";
    /** Cart currency code. */
    public static final String CART_CURRENCY_CODE = "currency_cd";
    /** Cart identifier used for analytics. */
    public static final String CART_ID_INTERNAL = "cart_id_internal";
    /** Cart order identifier . */
    public static final String CART_ORDER_ID = "order_id";
    /** Cart delivery type . */
    public static final String CART_DELIVERY_TYPE = "delivery_type";
    /** Cart payment type . */
    public static final String CART_PAYMENT_TYPE = "payment_type";
    /** Cart shipping cost. */
    public static final String CART_SHIPPING_COST = "shipping_cost";
    /** Cart Tax . */
    public static final String CART_TAX = "tax";
    /** Cart total value. */
    public static final String CART_TOTAL = "total_cart_value";

    /** Cart billing city . */
    public static final String CART_BILLING_CITY = "billing_city";
    /** Cart billing country . */
    public static final String CART_BILLING_COUNTRY = "billing_country";
    /** Cart billing postcode . */
    public static final String CART_BILLING_POSTCODE = "billing_postcode";
    /** Cart billing region . */
    public static final String CART_BILLING_REGION = "billing_region";

    /** Cart shipping city . */
    public static final String CART_SHIPPING_CITY = "shipping_city";
    /** Cart shipping country . */
    public static final String CART_SHIPPING_COUNTRY = "shipping_country";
    /** Cart shipping postcode . */
    public static final String CART_SHIPPING_POSTCODE = "shipping_postcode";
    /** Cart shipping region . */
    public static final String CART_SHIPPING_REGION = "shipping_region";


    /** product skus */
    public static final String PRODUCT_VIEW_PRODUCT_SKU = "product_sku";

    /** Product Ids */
    public static final String PRODUCT_VIEW_PRODUCT_ID = "product_id";

    /** Product Quantities */
    public static final String PRODUCT_VIEW_QUANTITY = "product_quantity";

    /** product groups */
    public static final String PRODUCT_VIEW_PRODUCT_GROUP = "product_group";

    /** unit prices */
    public static final String PRODUCT_VIEW_UNIT_PRICE = "product_unit_price";

    /** Product names */
    public static final String PRODUCT_VIEW_PRODUCT_NAME = "product_name";

    /** Savings messages */
    public static final String PRODUCT_VIEW_SAVINGS_MESSAGE = "product_savings_message";

    /** shipping messages */
    public static final String PRODUCT_VIEW_SHIPPING_MESSAGE = "product_shipping_message";

    /** availability message */
    public static final String PRODUCT_VIEW_AVAILABILITY_MESSAGE = "product_availability_message";

    /** Cart type enumeration. */
    public static enum CartType {CARTVIEW, CHECKOUT, PURCHASE};

    /** login ID identity type. */
    public static final String IDENTITY_TYPE_LOGIN = "login_id";
    /** customer ID identity type. */
    public static final String IDENTITY_TYPE_CUSTOMER_ID = "customer_id";
    /** email ID identity type. */
    public static final String IDENTITY_TYPE_EMAIL = "email_id";

    /** Beacon region notification received action. */
    public static final String BROADCAST_BEACON_ENTERED = "com.ralnoro.mkt.mobile.sdk.broadcast.BEACON_ENTERED";
    /** Beacon region identifier. */
    public static final String BROADCAST_EXTRA_REGION_IDENTIFIER = "com.ralnoro.mkt.mobile.sdk.broadcast.REGION_IDENTIFIER";
    /** Beacon UUID. */
    public static final String BROADCAST_EXTRA_BEACON_UUID = "com.ralnoro.mkt.mobile.sdk.broadcast.BEACON_UUID";
    /** Beacon major value. */
    public static final String BROADCAST_EXTRA_BEACON_MAJOR = "com.ralnoro.mkt.mobile.sdk.broadcast.BEACON_MAJOR";
    /** Beacon minor value. */
    public static final String BROADCAST_EXTRA_BEACON_MINOR = "com.ralnoro.mkt.mobile.sdk.broadcast.BEACON_MINOR";

    /** Beacon event type. */
    public static final String BROADCAST_EXTRA_EVENT_TYPE = "com.ralnoro.mkt.mobile.sdk.broadcast.EVENT_TYPE";

    /** Region entered action. **/
    public static final String BROADCAST_REGION_ENTERED = "com.ralnoro.mkt.mobile.sdk.broadcast.REGION_ENTERED";

    /** Region exit action. **/
    public static final String BROADCAST_REGION_EXITED = "com.ralnoro.mkt.mobile.sdk.broadcast.REGION_EXITED";

    /** Application disabled event. **/
    public static final String BROADCAST_APPLICATION_DISABLED = "com.ralnoro.mkt.mobile.sdk.broadcast.APPLICATION_DISABLED";

    /** Event has been delivered. **/
    public static final String BROADCAST_EVENT_DELIVERED = "com.ralnoro.mkt.mobile.sdk.broadcast.EVENT_DELIVERED";

    /** Error Message. **/
    public static final String BROADCAST_EXTRA_ERROR_MESSAGE = "com.ralnoro.mkt.mobile.sdk.broadcast.ERROR_MESSAGE";

    /** Message when Identity detach fails. **/
    public static final String BROADCAST_DETACH_IDENTITY_FAILED = "com.ralnoro.mkt.mobile.sdk.broadcast.DETACH_IDENTITY_FAILED";

    /** Message when Identity detach succeeds. **/
    public static final String BROADCAST_IDENTITY_DETACHED = "com.ralnoro.mkt.mobile.sdk.broadcast.IDENTITY_DETACHED";

    /**
     * Package-private constructor used by {@link InternalSingleton}
     */
    SASCollector() {}

    /**
     * Provides access to the SASCollector singleton
     * @return the singleton SASCollector instance
     */
    public static SASCollector getInstance() {
        // The collector is built on the first call and reused on every later call. It is an
        // anonymous subclass of InternalSingleton, so any method InternalSingleton overrides
        // replaces the body written in this class.
        if (instance == null) {
            instance = new InternalSingleton() {};
        }
        return instance;
    }

    /**
     * Initializes the com.ralnoro.mkt.mobile.sdk.SASCollector library. This method must be
     * called within the {@link android.app.Application#onCreate Application.onCreate} method
     * within your app.
     *
     * @param context The application context.
     */
    public void initialize(Context context) {}

    /**
     * This method indicates whether or not the library is initialized and its
     * fully ready for use. The library should be initialized by calling the
     * {@link #initialize(Context)} method.
     *
     * @return Returns true if the library has been initialized, false otherwise.
     */
    public boolean isInitialized() {
        // This body always answers false, even after initialize(context). Callers get a different
        // answer only where InternalSingleton overrides this method.
        return false;
    }

    /**
     * The call that handles lifecycle changes for configuration changes.
     *
     * @param configuration the new configuration.
     */
    public void onConfigurationChanged(Configuration configuration) {}

    /**
     * The call that handles lifecycle changes for shutting down the
     * library.
     */
    public void shutdown() {}

    /**
     * Retrieves the Application currently hosting the SDK.
     * @return Returns the Application currently hosting the SDK, or null.
     */
    public Application getApplication() {
        // Null is a documented result, so callers must check for it before using the Application.
        return null;
    }

    /**
     * Retrieves the most recently marked active Activity by the SDK.
     *
     * @return The current Activity, or null if none.
     */
    public Activity getCurrentActivity() {
        // Null is a documented result here too. Callers must handle having no current Activity.
        return null;
    }

    /**
     *
     * This method sets the tag server that will be handling the tag calls.
     *
     * @param tagServer The tag server.
     */
    public void setTagServer(String tagServer) {}

    /**
     *
     * This method retrieves the current tag server.
     *
     * @return Returns the tag server.
     */
    public String getTagServer() {
        // setTagServer in this class keeps nothing, so this body returns null whatever was passed
        // to it.
        return null;
    }

    /**
     * Set the application ID field here.
     *
     * @param applicationID The application ID.
     */
    public void setApplicationID(String applicationID) {}

    /**
     * Retrieve the application ID.
     *
     * @return Returns the application ID
     */
    public String getApplicationID() {
        // setApplicationID in this class stores nothing, so null comes back even after a call to
        // it.
        return null;
    }

    /**
     * Set the tenant ID field here.
     *
     * @param tenantID the tenant ID.
     */
    public void setTenantID(String tenantID) {}

    /**
     * Retrieve the tenant ID.
     *
     * @return Returns the tenant ID.
     */
    public String getTenantID(){
        // setTenantID in this class stores nothing, so this body returns null.
        return null;
    }

    /**
     * Retrieve the application version, which is set from the
     * {@link SASCollector#setApplicationVersion(String)}.
     *
     * @return Returns the application version.
     */
    public String getApplicationVersion() {
        // The doc ties this value to setApplicationVersion, but that body here stores nothing, so
        // null is returned.
        return null;
    }

    /**
     * Set the application version.
     *
     * @param applicationVersion The application version.
     */
    public void setApplicationVersion(String applicationVersion) {}

    /**
     * Retrieves the current device ID.
     *
     * @return Returns the device ID.
     */
    public String getDeviceID(){
        // This body returns null both before and after resetDeviceID. Callers must not assume an
        // ID is always present.
        return null;
    }
    /**
     * Reset the device ID.
     */
    public void resetDeviceID() {}

    /**
     * Retrieves the session data.
     *
     * @return Returns the session data for this session.
     */
    public SessionData getSessionData() {
        // There is no session object in this body, so callers receive null and must check it
        // before reading session fields.
        return null;
    }

    /**
     * Sets the mobile messaging small icon.
     * @param iconId The ID of the icon to assign.
     */
    public void setMobileMessagingIcon(int iconId){}

    /**
     * Sets the mobile messaging delegate.
     * @param delegate The delegate to assign.
     * @deprecated Please use {@link #setMobileMessagingDelegate2(SASMobileMessagingDelegate2)} instead.
     * @see #setMobileMessagingDelegate2(SASMobileMessagingDelegate2)
     */
    @Deprecated
    public void setMobileMessagingDelegate(SASMobileMessagingDelegate delegate){}

    /**
     * Sets the mobile messaging delegate.
     * @param delegate The delegate to assign.
     * @see #setMobileMessagingDelegate(SASMobileMessagingDelegate)
     */
    public void setMobileMessagingDelegate2(SASMobileMessagingDelegate2 delegate){
    }

    /**
     * Gets the mobile messaging delegate.
     * @return The assigned delegate.
     * @see #getMobileMessagingDelegate2()
     */
    public SASMobileMessagingDelegate getMobileMessagingDelegate(){
       // This getter is paired with the deprecated setter. Neither setter here stores its
       // delegate, so null is returned.
       return null;
    }

    /**
     * Gets the mobile messaging delegate.
     * @return The assigned delegate.
     * @see #getMobileMessagingDelegate()
     */
    public SASMobileMessagingDelegate2 getMobileMessagingDelegate2(){
        // This getter is paired with setMobileMessagingDelegate2, which stores nothing in this
        // class, so the result is null.
        return null;
    }

    /**
     * Sets the channel ID for all push notifications.
     * @param channelId The channel ID to use to create the notification channel.
     */
    public void setPushNotificationChannelId(String channelId){}

    /**
     * Handles a mobile push notification passed as a map of strings.
     * @param dataMap The data from the mobile push notification.
     * @return True if push notification was handled by the SDK.  False otherwise.
     */
    public boolean handleMobileMessage(Map<String, String> dataMap) { return false; }

    /**
     * Handles a mobile push notification passed as a bundle.
     * @param bundle The data from the mobile push notification.
     * @return True if push notification was handled by the SDK.  False otherwise.
     */
    public boolean handleMobileMessage(Bundle bundle){ return false; }

    /**
     * Creates an application event.
     *
     * @param eventName The name of the event.
     * @param attributes The attributes of the event.
     */
    public void addAppEvent(String eventName, Map<String, String> attributes) {}

    /**
     *
     * Creates a page view event.
     *
     * @param pageName The name of the page view event.
     */
    public void newPage(String pageName) {}

    /**
     * Sets the identity.
     *
     * @param type The type of identification used.
     * @param identity The identification.
     */
    public void identityWithType(String type, String identity) {}

    /**
     * Detaches the identity.
     *
     */
    public void detachIdentity() {}

    /**
     * Registers the device for mobile messages.
     * @param sender The sender ID.
     */
    public void registerForMobileMessages(final String sender){}

    /**
     * Starts monitoring of the device location so that location base mobile
     * push notifications can be sent to users in the area.
     */
    public void startMonitoringLocation() {}

    /**
     * Retrieves the application environment.
     * @return The application environment.
     */
    public AppEnvironment getAppEnvironment(){
        // Null is returned here, so callers must check it before reading environment values.
        return null;
    }
}
