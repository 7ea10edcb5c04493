/*
 * An OrmLite SQLite open helper for Fenvinor.db, built with the table config from
 * R.raw.ormlite_config. It also keeps a plain list of DBClient listeners that callers add and
 * remove through the FenvinorDBHelper interface.
 */
package com.fenvinor.mobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvinor.m.android.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.util.ArrayList;

/**
 * OrmLite open helper for Fenvinor.db.
 */
public class FenvinorDBHelperImpl extends OrmLiteSqliteOpenHelper implements FenvinorDBHelper {
    private static final String TAG = FenvinorDBHelperImpl.class.getName();

    private static final String DATABASE_NAME = "Fenvinor.db";
    /**
     * If this is raised, the SQLite open helper calls onUpgrade with the old and new version
     * numbers the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Kept in insertion order, and duplicates are allowed: adding the same client twice stores it
     * twice.
     */
    private ArrayList<FenvinorDBHelper.DBClient> mClientList = new ArrayList<DBClient>();

    public FenvinorDBHelperImpl(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    @Override
    public void addDBClient(FenvinorDBHelper.DBClient client) {
        mClientList.add(client);
    }

    @Override
    public void removeAllDBClients() {
        mClientList.clear();
    }


    @Override
    public void removeDBClient(FenvinorDBHelper.DBClient client) {
        // ArrayList.remove takes out only the first equal entry, so a client that was added twice
        // is still listed once afterwards.
        mClientList.remove(client);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void updateTransactionStatus(String transId,String status) {

    }

}
