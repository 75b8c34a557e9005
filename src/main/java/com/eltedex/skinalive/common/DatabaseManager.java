/*
 * initializeInstance must run before getInstance, which throws otherwise; each openDatabase call
 * must be paired with one closeDatabase call. Example: two opens and one close leave the counter
 * at 1 and the database open; the second close brings it to 0 and closes it.
 */
package com.eltedex.skinalive.common;

import android.database.sqlite.SQLiteDatabase;

/**
 * Shares one writable database between callers; it is closed when the last caller closes it.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final SQLiteHelper helper;
    private SQLiteDatabase database;
    private int openCounter;

    private DatabaseManager(SQLiteHelper helper) {
        this.helper = helper;
    }

    public static synchronized void initializeInstance(SQLiteHelper helper) {
        // Compared by identity: passing a different helper replaces the manager, with a new
        // counter at 0.
        if (instance == null || instance.helper != helper) {
            instance = new DatabaseManager(helper);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager is not initialized, call initializeInstance first");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Extra closes are ignored rather than pushing the counter below zero.
        if (openCounter > 0) {
            openCounter--;
        }
        if (openCounter == 0 && database != null && database.isOpen()) {
            database.close();
        }
    }
}
