package com.brinovo.android.backspin.common.network;

import android.content.Context;

import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.config.ConnectionConfigInternal;
import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Helper class for network purposes. Contains {@link OkHttpClient} for connecting to specified
 * host. Use the base url provided with {@link ConnectionConfigInternal} as source for relative
 * urls that need to be resolved.
 *
 * @hide
 */
public final class NetworkModule extends BaseModule {

    public static final HttpLoggingInterceptor.Level LOG_LEVEL = HttpLoggingInterceptor.Level.BASIC;
    public static final String IMAGE_TYPE_JPG = "jpg";
    public static final String IMAGE_TYPE_PNG = "png";

    public static final String LANGUAGE_PLACEHOLDER = "$language$";
    public static final String APP_ID_PLACEHOLDER = "$appId$";
    public static final String APP_ACCOUNT_ID_PLACEHOLDER = "$appAccountId$";
    public static final String USER_ACCOUNT_ID_PLACEHOLDER = "$userAccountId$";

    public static final String BACKSPIN_CONTENT_TYPE = "application/json;charset=UTF-8";

    private static NetworkModule instance;
    private ConnectionConfigInternal config;
    private Map<Class, Object> services;
    private OkHttpClient okHttpClient;
    private Gson gson;
    private Retrofit retrofit;

    private NetworkModule() {
        // prevent instantiation, use get instance
    }

    /**
     * Initializes this controller for connecting to specified host.
     *
     * @param context the context.
     * @param config  internal configuration to connect to backspin rest  server.
     */
    public static void init(Context context, ConnectionConfigInternal config) {
        // Only one instance may exist. destroy clears it, after which init may be called again.
        if (instance != null) {
            throw new AlreadyInitializedException("Network");
        }

        Logger.Network.i("initializing network-controller\nurl: " + config.getBackspinRestUrl() +
                " with language=" + config.getLanguage());

        // Order matters: instance and config must be set before the builder below, which reads the
        // timeouts through getInstance().getConfig().
        instance = new NetworkModule();
        instance.setContext(context);

        instance.config = config;
        instance.services = new HashMap<>(); // holds references to network services

        // initialize Gson
        instance.gson = new GsonBuilder()
                .create();

        // Read once here. Every request carries this value, so later config changes are not seen.
        String authKey = config.getAuthKey();
        // initialize OkHttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(getInstance().getConfig().getHttpClientTimeoutMillis(),
                        TimeUnit.MILLISECONDS)
                .readTimeout(getInstance().getConfig().getHttpClientTimeoutMillis(),
                        TimeUnit.MILLISECONDS)
                .writeTimeout(getInstance().getConfig().getHttpClientTimeoutMillis(),
                        TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Placeholders are replaced at send time with current values, so
                        // DataModule must be initialised before the first request. Example:
                        // "venues/$language$/list" with language "en" becomes "venues/en/list".
                        Request request = chain.request();

                        // replace placeholders in url
                        final String url = request.url().toString()
                                .replace(LANGUAGE_PLACEHOLDER,
                                        NetworkModule.getInstance().getConfig().getLanguage())
                                .replace(APP_ID_PLACEHOLDER,
                                        String.valueOf(DataModule.getInstance().getAppId()))
                                .replace(APP_ACCOUNT_ID_PLACEHOLDER,
                                        String.valueOf(DataModule.getInstance().getAccountId()))
                                .replace(USER_ACCOUNT_ID_PLACEHOLDER,
                                        String.valueOf(DataModule.getInstance().getAccountId()));

                        // get a builder to modify the request
                        Request.Builder requestBuilder = request.newBuilder()
                                .addHeader("Authorization", authKey)
                                // add replaced url
                                .url(url);

                        // add content type header
                        final String contentType = request.headers().get("content-type");
                        // Adds the default only when the request has no content-type header.
                        if (contentType == null) {
                            requestBuilder.addHeader("content-type", BACKSPIN_CONTENT_TYPE);
                        }

                        request = requestBuilder.build();

                        return chain.proceed(request);
                    }
                });
        // Added after the rewriting interceptor, so it logs the rewritten url. BASIC logs request
        // and response lines, not headers.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(LOG_LEVEL);
        instance.okHttpClient = builder.addInterceptor(httpLoggingInterceptor).build();

        // initialize Retrofit
        final String apiBaseUrl = config.getBackspinRestUrl();
        final Gson gson = instance.gson;
        final OkHttpClient okHttpClient = instance.okHttpClient;
        // Retrofit requires the base url to end in "/" and throws otherwise.
        instance.retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
    }

    /**
     * @hide
     */
    public static NetworkModule getInstance() {
        return instance;
    }

    /**
     * Clears only the static reference; a later getInstance returns null until init runs again.
     */
    @Override
    public final synchronized void destroy() {
        // destroy instance
        instance = null;

        super.destroy();
    }

    /**
     * Returns a fully qualified url. The provided url is appended to the base url provided with the
     * connection configuration.
     *
     * @param url the url extension to extend the base url.
     * @return fully qualified url to interact with the network.
     * @hide
     */
    public final String buildUrl(final String url) {
        // Returns null for null or empty input. This is plain concatenation with no separator, so
        // the slash must come from the base url or from the argument.
        if (StringUtil.isNullOrEmpty(url)) {
            return null;
        }

        return (getConfig().getBackspinUrl() + url);
    }

    /**
     * Returns a fully qualified url to interact with the image parameter.
     *
     * @param url                 the image url within the backspin context.
     * @param largestDimensionInPixel size of the image.
     * @param type                type of the image.
     * @return url to access image.
     * @hide
     */
    public final String buildImageUrl(final String url, int largestDimensionInPixel, final String type) {
        // Example: "img/7", 400, "jpg" gives base + "img/7?largestDimensionInPixel=400&type=jpg".
        // The url must not already carry a query.
        if (StringUtil.isNullOrEmpty(url)) {
            return null;
        }

        return buildUrl(url + "?largestDimensionInPixel=" + largestDimensionInPixel +
                "&type=" + type);
    }

    /**
     * @hide
     */
    public final ConnectionConfigInternal getConfig() {
        return config;
    }

    /**
     * @hide
     */
    public final OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public final Gson getGson() {
        return gson;
    }

    /**
     * @hide
     */
    public final <T> T getService(final Class<T> service) {
        // Creates one Retrofit proxy per interface class and reuses it on later calls.
        if (services.containsKey(service)) {
            return (T) services.get(service);
        }

        T service1 = retrofit.create(service);
        // store for later use
        services.put(service, service1);
        return service1;
    }

}
