/*
 * Reads and writes the local profile_table and appointment_table through a shared DatabaseManager.
 * Each call opens the database, runs one query or one transactional insert, and closes it again.
 * The context used to build the SQLiteHelper is held statically and replaced on every getInstance
 * call, so getInstance or the constructor must run before the static getUserId is used.
 */
package com.eltedex.skinalive.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SQLQueries {
    private static Context query_context;
    private static SQLQueries queryInstance;

    public SQLQueries(Context context)
    {
        query_context = context;

    }

    /**
     * Scans every row and keeps the last user_id read, so with several rows it returns whichever
     * the cursor yields last. It returns 0 when the table is empty or reading the cursor throws.
     */
    public static int getUserId(){

        int userId = 0;
        DatabaseManager.initializeInstance(SQLiteHelper.getInstance(query_context));
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();

        Cursor c = null;

        String selectQuery = "select " + "user_id" + " from " + "profile_table";

        // If the query throws, the database is reopened when it was closed and the query is
        // retried once; a second failure propagates to the caller.
        try
        {
            c = mDatabase.rawQuery(selectQuery, null);
        }
        catch (Exception e)
        {
            // retry once, reopening the database if it was closed
            if (!mDatabase.isOpen())
            {
                mDatabase = DatabaseManager.getInstance().openDatabase();
            }

            c = mDatabase.rawQuery(selectQuery, null);
        }

        try
        {
            try
            {
                c.moveToFirst();

                if (c.moveToFirst() != false)
                {
                    do
                    { userId =  c.getInt(c.getColumnIndex("user_id")); }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {}
            finally
            {
                if (!c.isClosed())
                {
                    c.close();
                }
            }
        }
        catch (Exception e)
        {}
        finally
        {
            // The close is retried once if the first attempt throws, and an exception from that
            // retry leaves the method.
            try
            {
                DatabaseManager.getInstance().closeDatabase();
            }
            catch (Exception e)
            {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return userId;
    }


    /**
     * Keeps one shared instance but always overwrites the static context, so later queries use the
     * latest caller's context.
     */
    public static SQLQueries getInstance(Context context)
    {
        query_context = context;
        if (queryInstance == null)
        {
            queryInstance = new SQLQueries(query_context);
        }

        return queryInstance;
    }

    public void insertUser(int user_id,String user_name, String user_email, String user_number, String user_password, String user_gender, String user_pincode, String user_city, String user_dob, String user_image){

        ContentValues values = new ContentValues();

        DatabaseManager.initializeInstance(SQLiteHelper.getInstance(query_context));

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();

        mDatabase.beginTransaction();

        try {
            values.put("user_id",user_id);

            values.put("user_name",user_name);

            values.put("user_email",user_email);

            values.put("user_number",user_number);
            if(user_password!=null) {
                values.put("user_password", user_password);
            }
            values.put("user_gender",user_gender);

            values.put("user_pincode",user_pincode);

            values.put("user_city",user_city);

            values.put("user_dob",user_dob);

            values.put("user_image",user_image);

            // user_id is the primary key, so CONFLICT_REPLACE deletes any existing row with that
            // id and inserts the new values. Because a null password is never put, replacing a
            // user that way leaves user_password NULL in the new row.
            mDatabase.insertWithOnConflict("profile_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Marks the transaction for commit only when the insert did not throw; otherwise
            // endTransaction below rolls it back.
            mDatabase.setTransactionSuccessful();

        }
        catch (Exception e) {
            Log.e("Insert Leads exception", "Leads Exception =  "+e.toString());
        }
        finally
        {
            try
            {
                mDatabase.endTransaction();
                DatabaseManager.getInstance().closeDatabase();
            }
            catch (Exception ee)
            {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public void insertAppointment(int businessId, int user_id, int storeId,String isBooked, String date, String time, String services){

        ContentValues values = new ContentValues();

        DatabaseManager.initializeInstance(SQLiteHelper.getInstance(query_context));

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();

        mDatabase.beginTransaction();

        try {
            values.put("user_id",user_id);

            values.put("businessId",businessId);

            values.put("storeId",storeId);

            values.put("isBooked",isBooked);

            values.put("date",date);

            values.put("time",time);

            values.put("services",services);

            // appointment_table declares no primary key or unique column, so CONFLICT_REPLACE
            // never matches and each call adds another row.
            mDatabase.insertWithOnConflict("appointment_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            mDatabase.setTransactionSuccessful();

        }
        catch (Exception e) {
            Log.e("Insert appointment exception", "Leads Exception =  "+e.toString());
        }
        finally
        {
            try
            {
                mDatabase.endTransaction();
                DatabaseManager.getInstance().closeDatabase();
            }
            catch (Exception ee)
            {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

}
