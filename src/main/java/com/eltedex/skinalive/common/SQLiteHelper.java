/*
 * Defines the local SQLite schema of profile, appointment and notification tables and hands out
 * one shared SQLiteOpenHelper for it. The platform calls onCreate when the database file is first
 * created and onUpgrade when DATABASE_VERSION rises above the version stored in the file.
 */
package com.eltedex.skinalive.common;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper
{
    private static SQLiteHelper sqlite_instance;
    private static final String DATABASE_NAME = "exclusifeinternalsaloon.db";
    private static final int DATABASE_VERSION = 1;
    private static Context sql_context;

    /**
     * user_id is the primary key, which is what lets SQLQueries.insertUser replace an existing
     * profile row.
     */
    public static final String CREATE_PROFILE_TABLE = "create table " + "profile_table" +
            "(" + "user_id" + " integer, " +
            "user_name" + " varchar(256), " +
            "user_email" + " varchar(256), " +
            "user_number" + " varchar(16), " +
            "user_password" + " varchar(256), " +
            "user_gender" + " varchar(16), " +
            "user_pincode" + " varchar(16), " +
            "user_city" + " varchar(256), " +
            "user_image" + " varchar(256), " +
            "user_dob" + " date, " +
            "PRIMARY KEY (" + "user_id" + " ) )";
	
	/**
	 * Has no primary key, so identical rows can coexist; date and time are kept as text.
	 */
	public static final String CREATE_APPOINTMENT_TABLE = "create table " + "appointment_table" +
            "(" + "businessId" + " integer, " +
            "user_id" + " integer, " +
            "storeId" + " integer, " +
            "isBooked" + " varchar(16), " +
            "date" + " varchar(16), " +
            "time" + " varchar(16), " +
            "services" + " nvarchar )";

    /**
     * notificationId is the primary key, so a second row with the same id conflicts.
     */
    public static final String CREATE_NOTIFICATION_TABLE = "create table " + "notification_table" +
            "(" + "notificationId" + " integer, " +
            "notificationType" + " varchar(256), " +
            "notificationText" + " varchar(256), " +
            "businessId" + " integer, " +
            "isAssociated" + " varchar(8), " +
            "user_id" + " integer, " +  
            "offerId" + " integer, " +
            "readStatus" + " varchar(8), " +
            "businessName" + " varchar(256), " +
            "notificationDate"  + " varchar(16), " +
            "couponFlag"  + " varchar(8), " +
            "offerType"  + " varchar(8), " +
            "PRIMARY KEY (" + "notificationId" + " ) )";
			

    /**
     * Drops and recreates the profile and notification tables, losing their rows;
     * appointment_table is not touched here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqlite, int oldVersion, int newVersion)
    {
        try
        {
            sqlite.execSQL("drop table " + "profile_table");
            sqlite.execSQL(CREATE_PROFILE_TABLE);

        }
        catch (SQLException e)
        {
            // When the drop fails, for example because the table does not exist, only the create
            // is attempted, and a failure there is logged rather than thrown.
            try
            {
                sqlite.execSQL(CREATE_PROFILE_TABLE);
            }
            catch (SQLException ee)
            {
                Log.e("SQL Error", ee.toString());
            }
        }
      try
        {
            sqlite.execSQL("drop table " + "notification_table");
            sqlite.execSQL(CREATE_NOTIFICATION_TABLE);

        }
        catch (SQLException e)
        {  
			try
            {
            sqlite.execSQL(CREATE_NOTIFICATION_TABLE);
            } 
			catch (SQLException ee)
            {
                Log.e("SQL Error", ee.toString());
            }
		}


    }

    public SQLiteHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqlite)
    {
        // Runs once per new database file, creating all three tables in the same callback.
        sqlite.execSQL(CREATE_PROFILE_TABLE);
        sqlite.execSQL(CREATE_APPOINTMENT_TABLE);
        sqlite.execSQL(CREATE_NOTIFICATION_TABLE);

    }

    /**
     * The helper is built once from the first context passed; later calls only overwrite the
     * static context and return the same helper.
     */
    public static SQLiteHelper getInstance(Context context)
    {
        sql_context = context;

        if (sqlite_instance == null)
        {
            Log.e("Helper", "Creating isntance");
            sqlite_instance = new SQLiteHelper(sql_context);
        }

        return sqlite_instance;
    }
}
