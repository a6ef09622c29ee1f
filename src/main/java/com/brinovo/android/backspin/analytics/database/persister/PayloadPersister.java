package com.brinovo.android.backspin.analytics.database.persister;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.sql.SQLException;
import java.util.Map;

/**
 * Stores a payload Map column as JSON text. ORMLite finds it through getSingleton.
 */
public class PayloadPersister extends StringType {
    private static PayloadPersister sInstance;

    /**
     * Private constructor at least one parameter is needed for the baseclass
     */
    private PayloadPersister() {
        super(SqlType.STRING, new Class[]{Map.class});
    }

    /**
     * @return instance of the persister
     */
    public static PayloadPersister getSingleton() {
        // Lazy creation without locking. The persister has no fields of its own.
        if (sInstance == null) {
            sInstance = new PayloadPersister();
        }
        return sInstance;
    }

    /**
     * generates string from payload object
     */
    @Override
    public Object javaToSqlArg(final FieldType column, final Object obj) throws SQLException {
        // Unchecked cast: values are assumed to be strings when written.
        final Map<String, String> platform = (Map<String, String>) obj;

        // A null map is stored as SQL NULL and read back as null.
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
            return this.getFromString((String) obj);
        }
        return null;
    }

    /**
     * returns a string by serializing json
     *
     * @param platform input payload map
     * @return json string
     */
    private String getString(final Map<String, String> platform) {
        final Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
        return gson.toJson(platform);
    }

    /**
     * generates payload map from string
     *
     * @param input serialized payload
     * @return payload map
     */
    private Map<String, String> getFromString(final String input) {
        final Gson gson = new GsonBuilder().create();

        // With the raw Map.class, Gson picks its own map type. Values written as strings read back
        // as strings, but bare JSON numbers would come back as Double.
        return gson.fromJson(input,
                Map.class);
    }
}
