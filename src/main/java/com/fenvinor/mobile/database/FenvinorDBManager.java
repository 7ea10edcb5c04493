package com.fenvinor.mobile.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * The class is used to manage one global instance of FenvinorDBHelper
 */
public final class FenvinorDBManager {

    /**
     * Acquired once through OpenHelperManager and released only in deinit.
     */
    private FenvinorDBHelper mHelper;

    private static FenvinorDBManager sInstance;

    private FenvinorDBManager(Context context) {
        // OpenHelperManager counts this acquisition, and releaseHelper in deinit balances it.
        mHelper = OpenHelperManager.getHelper(context, FenvinorDBHelperImpl.class);
    }

    /**
     * Initialize the helper by specifying a Context
     *
     * @param context A Context
     * @return The global instance of FenvinorDBManager
     */
    public static FenvinorDBManager getInstance(final Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null");
        }

        // The context is used only on the first call. Later calls return the existing instance and
        // ignore it.
        if (sInstance == null) {
            sInstance = new FenvinorDBManager(context);
        }

        return sInstance;
    }

    /**
     * Use this method to release the helper when it is not needed anymore
     */
    public static void deinit() {
        // Releasing only while an instance exists keeps one release per acquisition. Clearing
        // sInstance makes the next getInstance acquire the helper again.
        if (sInstance != null) {
            OpenHelperManager.releaseHelper();
            sInstance = null;
        }
    }

    /**
     * Get the helper after initialization
     *
     * @return FenvinorDBHelper
     */
    public FenvinorDBHelper getHelper() {
        return mHelper;
    }
}
