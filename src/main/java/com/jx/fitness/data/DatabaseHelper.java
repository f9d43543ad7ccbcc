/*
 * Creates and migrates the app's SQLite schema, passing version 3 to SQLiteOpenHelper so the
 * framework calls onCreate for a new database and onUpgrade for an older one. Each table's CREATE
 * statement comes from its schema object's CreateTable().
 */
package com.jx.fitness.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
	final private Context mcontext;
	final private static int DBversion = 3;
	
	final private TableWeightSchema weightSchema;
	final private TableUserSchema userSchema;
	final private TableUnsavedChangeSchema changeSchema;
	final private TableUserActivitySchema activitySchema;
	final private TableActivityCheckSchema activityCheckSchema;
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
	{
		super(context, name, factory, DBversion);
		mcontext = context;
		weightSchema = new TableWeightSchema();
		userSchema = new TableUserSchema();
		changeSchema = new TableUnsavedChangeSchema();
		activitySchema = new TableUserActivitySchema();
		activityCheckSchema = new TableActivityCheckSchema();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(userSchema.CreateTable());
		db.execSQL(weightSchema.CreateTable());
		db.execSQL(changeSchema.CreateTable());
		db.execSQL(activitySchema.CreateTable());
		db.execSQL(activityCheckSchema.CreateTable());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Case 1 has no break and runs straight into case 2, so migrations build up. A version-1
		// database gets the unsavechange table, height and timestamp, and then the activity
		// tables, lastcheck and checktimes. A version-2 database gets only the second group.
		switch(oldVersion)
		{
		case 1:
			db.execSQL(changeSchema.CreateTable());
			db.execSQL("alter table " + TableUserSchema.TableName + " add column " + TableUserSchema.HeightCol + " integer");
			db.execSQL("alter table " + TableUserSchema.TableName + " add column " + TableUserSchema.TimestampCol + " integer");
			
		case 2:
			db.execSQL(activitySchema.CreateTable());
			db.execSQL(activityCheckSchema.CreateTable());
			db.execSQL("alter table " + TableUserSchema.TableName + " add column " + TableUserSchema.LastCheckCol + " integer");
			db.execSQL("alter table " + TableUserSchema.TableName + " add column " + TableUserSchema.CheckTimesCol + " integer");
			break;
			
		default:
			break;
			
		}
	}

}
