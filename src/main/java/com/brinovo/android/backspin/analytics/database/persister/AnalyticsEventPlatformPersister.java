package com.brinovo.android.backspin.analytics.database.persister;

import com.brinovo.android.backspin.analytics.model.AnalyticsEventPlatform;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.sql.SQLException;

/**
 * Stores an AnalyticsEventPlatform column as JSON text. ORMLite obtains custom persisters through
 * the static getSingleton method.
 */
public class AnalyticsEventPlatformPersister extends StringType {
    private static AnalyticsEventPlatformPersister sInstance;

    /**
     * Private constructor at least one parameter is needed for the baseclass
     */
    private AnalyticsEventPlatformPersister() {
        super(SqlType.STRING, new Class[]{AnalyticsEventPlatform.class});
    }

    /**
     * @return instance of the persister
     */
    public static AnalyticsEventPlatformPersister getSingleton() {
        // Lazy creation without locking. The persister has no fields of its own.
        if (sInstance == null) {
            sInstance = new AnalyticsEventPlatformPersister();
        }
        return sInstance;
    }

    /**
     * generates string from platform object
     */
    @Override
    public Object javaToSqlArg(final FieldType column, final Object obj) throws SQLException {
        final AnalyticsEventPlatform platform = (AnalyticsEventPlatform) obj;

        // A null platform is stored as SQL NULL and read back as null.
        if (platform != null) {
            return this
                    .getString(platform);
        }
        return null;
    }

    /**
     * Convert object
     */
    @Override
    public Object sqlArgToJava(final FieldType column, final Object obj, final int position) throws SQLException {
        if (obj != null) {
            // The column type is STRING, so the raw value arrives as a String.
            return this.getFromString((String) obj);
        }
        return null;
    }

    /**
     * returns a string by serializing json
     *
     * @param platform input platform
     * @return json string
     */
    private String getString(final AnalyticsEventPlatform platform) {
        // Pretty printing only adds whitespace to the stored text. getFromString parses either
        // form.
        final Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
        return gson.toJson(platform);
    }

    /**
     * generates platform from string
     *
     * @param input serialized platform
     * @return platform
     */
    private AnalyticsEventPlatform getFromString(final String input) {
        final Gson gson = new GsonBuilder().create();

        return gson.fromJson(input,
                AnalyticsEventPlatform.class);
    }
}
