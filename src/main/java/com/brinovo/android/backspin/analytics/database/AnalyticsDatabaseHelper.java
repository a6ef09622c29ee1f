/*
 * Manages the analytics.db file, through ORMLite, that holds the AnalyticsEvent table;
 * AnalyticsDispatcher creates one helper and takes its DAO from it. The table is created when the
 * database is first opened. Any change of DATABASE_VERSION drops the table and creates it again,
 * so stored, unsent events are lost on upgrade.
 */
package com.brinovo.android.backspin.analytics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brinovo.android.backspin.analytics.model.AnalyticsEvent;
import com.brinovo.android.backspin.common.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class AnalyticsDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Changing this number runs onUpgrade on existing installs, which empties the event table.
     */
    public static final int DATABASE_VERSION = 207;

    public AnalyticsDatabaseHelper(final Context context) {
        super(context, getDatabaseNameString(), null, DATABASE_VERSION);

        Logger.Analytics.d("db path: " + getDatabaseNameString());
    }

    @Override
    public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {
        // create tables
        try {
            TableUtils.createTable(connectionSource, AnalyticsEvent.class);
        } catch (final SQLException e) {
            Logger.Analytics.e("Can't create table for " + AnalyticsEvent.class, e);
            // Rethrown unchecked because the overridden callback does not declare SQLException;
            // the failure aborts opening the database.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
        // The drop must come before onCreate, because creating a table that already exists fails.
        dropAll();
        onCreate(db, connectionSource);
    }

    @Override
    public void close() {
        super.close();
    }

    public void dropAll() {
        try {
            // The true argument tells ORMLite to ignore errors such as a missing table, so
            // dropping an absent table does not throw.
            TableUtils.dropTable(this.connectionSource, AnalyticsEvent.class, true);
        } catch (final SQLException e) {
            Logger.Analytics.e("Can't drop table for " + AnalyticsEvent.class, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops and recreates the given entity's table, leaving it empty; a SQLException is only
     * printed and does not reach the caller.
     */
    public void onReloadTable(ConnectionSource connectionSource, Class clazz) {
        try {
            TableUtils.dropTable(connectionSource, clazz, true);
            TableUtils.createTable(connectionSource, clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static String getDatabaseNameString() {
        return "analytics.db";
    }
}
