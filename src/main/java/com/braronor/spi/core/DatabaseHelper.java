/*
 * OrmLite open helper for the app's SQLite database: onCreate builds the FeedItem table, onUpgrade
 * drops and rebuilds it, and getFeedItemDao caches one DAO for the helper's life. SQL errors
 * during table creation go to ExceptionHandler instead of being thrown.
 */
package com.braronor.spi.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.util.ExceptionHandler;

import java.sql.SQLException;

/**
 * Opens the app's SQLite database and hands out the FeedItem DAO.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "spi.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which discards every stored FeedItem.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<FeedItem, Integer> feedItemDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, FeedItem.class);
        } catch (SQLException e) {
            ExceptionHandler.handleSQLException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors such as a missing table, so the recreate still runs.
            TableUtils.dropTable(connectionSource, FeedItem.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            ExceptionHandler.handleSQLException(e);
        }
    }

    public Dao<FeedItem, Integer> getFeedItemDao() throws SQLException {
        if (feedItemDao == null) {
            // Created on first use and reused afterwards.
            feedItemDao = getDao(FeedItem.class);
        }
        return feedItemDao;
    }
}
