/*
 * An ORMLite open helper that names the SQLite file after the current connection identifier,
 * giving each connection its own database. It builds its tables from the entity list held by
 * DatabaseModule. On a version change it drops every listed table and recreates it, discarding
 * stored rows instead of migrating them. isDataForTenantAvailable checks whether such a
 * per-connection file already exists without opening it. Failures in creating or dropping tables
 * are logged and rethrown as RuntimeException, whereas onReloadTable only prints them.
 */
package com.brinovo.android.backspin.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brinovo.android.backspin.common.config.ConnectionConfigInternal;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on the next open, which wipes and rebuilds every
     * entity table.
     */
    public static final int DATABASE_VERSION = 208;

    /**
     * We create distinct database per connection and name it accordingly.
     */
    public DatabaseHelper(Context context) {
        super(context, getDatabaseNameString(), null, DATABASE_VERSION);

        Logger.Database.i("db path: " + getDatabaseNameString());
    }

    public static String getDatabaseNameString() {
        // Needs NetworkModule to already hold a config. The result is the connection identifier
        // followed by ".db".
        return NetworkModule.getInstance().getConfig().getConnectionIdentifier() + ".db";
    }

    /**
     * Uses the same "<identifier>.db" naming built from explicit tenant, client name and API key,
     * so a caller can check for stored data before switching connections. getDatabasePath resolves
     * the name inside the app's database directory.
     */
    public static boolean isDataForTenantAvailable(Context context, String tenantName, String intendedClientName, String clientApiKey) {
        File file = context.getDatabasePath(ConnectionConfigInternal.getConnectionIdentifier(tenantName, intendedClientName, clientApiKey) + ".db");

        return file.exists();
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // create tables from DatabaseModule's List of available entities
        for (DatabaseEntityEntry<? extends BaseEntity> entityEntry : DatabaseModule.getInstance().getEntityEntries()) {
            try {
                // A failing table stops the loop with an exception, so tables created earlier in
                // the list remain.
                TableUtils.createTable(connectionSource, entityEntry.getModelClass());
            } catch (SQLException e) {
                Logger.Database.e("Can't create table for " + entityEntry.getModelName(), e);
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Tables are dropped before onCreate runs so that creation starts without the old tables
        // and their rows.
        dropAll();
        onCreate(db, connectionSource);
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Uses the helper's own connectionSource. The true argument tells ORMLite to ignore drop
     * errors, such as a table that does not exist.
     */
    public void dropAll() {
        // drop tables of DatabaseModule's List of available entities
        for (DatabaseEntityEntry<? extends BaseEntity> entityEntry : DatabaseModule.getInstance().getEntityEntries()) {
            try {
                TableUtils.dropTable(this.connectionSource, entityEntry.getModelClass(), true);
            } catch (SQLException e) {
                Logger.Database.e("Can't drop table for " + entityEntry.getModelName(), e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Empties a single table by dropping and recreating it. An SQLException is only printed, so
     * the caller is not told when the table ends up missing.
     */
    public void onReloadTable(ConnectionSource connectionSource, Class modelClass) {
        // recreate the table of the given model class
        try {
            TableUtils.dropTable(connectionSource, modelClass, true);
            TableUtils.createTable(connectionSource, modelClass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
