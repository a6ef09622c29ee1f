/*
 * An ORMLite persister that stores a LatLng field as JSON text and parses it back into a LatLng.
 * It creates a fresh Gson for each conversion. A null LatLng is stored as null, and a null column
 * is read back as null.
 */
package com.brinovo.android.backspin.common.database.persister;

import com.brinovo.android.backspin.common.model.position.LatLng;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.sql.SQLException;

/**
 * Persister for properties of type LatLng.
 */
public class LatLngPersister extends StringType
{
    private static LatLngPersister sInstance;

    private LatLngPersister()
    {
        // Declares a string SQL column and registers LatLng as the Java class this persister
        // handles.
        super(SqlType.STRING, new Class[] {LatLng.class});
    }

    /**
     * Lazily creates the one shared instance that ORMLite obtains through this static accessor.
     */
    public static LatLngPersister getSingleton()
    {
        if (sInstance == null)
        {
            sInstance = new LatLngPersister();
        }
        return sInstance;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        LatLng readJavaObject = (LatLng) javaObject;

        if (readJavaObject != null) {
            return getString(readJavaObject);
        } else {
            return null;
        }
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        if (sqlArg != null) {
            return getFromString((String)sqlArg);
        } else {
            return null;
        }
    }

    private String getString(LatLng object)
    {
        // Pretty printing adds line breaks and indentation to the stored text. getFromString still
        // reads it, because whitespace between JSON tokens is ignored.
        return new GsonBuilder().setPrettyPrinting().create().toJson(object);
    }

    private LatLng getFromString(String objectString)
    {
        // Uses a default Gson, so JSON keys are matched to LatLng field names.
        return new GsonBuilder().create().fromJson(objectString, LatLng.class);
    }
}
