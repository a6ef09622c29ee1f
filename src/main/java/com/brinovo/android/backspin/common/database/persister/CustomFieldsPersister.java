/*
 * An ORMLite persister that stores a Map<String, String> field as a JSON text column and parses it
 * back using the Gson instance held by NetworkModule. Null maps and null column values pass
 * through as null in both directions. getSingleton returns one shared, lazily created instance,
 * the static accessor ORMLite looks up on persister classes.
 */
package com.brinovo.android.backspin.common.database.persister;

import com.brinovo.android.backspin.common.network.NetworkModule;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.sql.SQLException;
import java.util.Map;

public class CustomFieldsPersister extends StringType
{
    private static CustomFieldsPersister sInstance;

    private CustomFieldsPersister()
    {
        // Declares a string SQL column and registers Map as the Java class this persister handles.
        super(SqlType.STRING, new Class[] {Map.class});
    }

    public static CustomFieldsPersister getSingleton()
    {
        if (sInstance == null)
        {
            sInstance = new CustomFieldsPersister();
        }
        return sInstance;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        Map<String, String> readJavaObject = (Map<String, String>) javaObject;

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

    private String getString(Map<String, String> object)
    {
        return NetworkModule.getInstance().getGson().toJson(object);
    }

    private Map<String, String> getFromString(String objectString)
    {
        // Parsing against the raw Map class lets Gson choose the value types. String values
        // written by getString come back as strings, but a JSON number in the column would come
        // back as a Double.
        return NetworkModule.getInstance().getGson().fromJson(objectString, Map.class);
    }
}
