/*
 * Reads and writes the app's SQLite tables for weight entries, users, unsaved change commands,
 * activities and activity check-ins. It works through one writable database taken from
 * DatabaseHelper. Most queries are limited to the id returned by CurrentUser.GetInstance().GetId()
 * at the time of the call. Rows are copied into WeightData, UserData and UserActivityRecord
 * objects and sorted in memory. CheckUser increments the user's check-in count and records the
 * time. GetUser(long) and UpdateUser(long, long) reset that count once the last check is older
 * than the start of yesterday. GetActivities builds today's list by calling
 * GetActivityTimeThisWeek on each row, then sorting the rows and adding tag records.
 */
package com.jx.fitness.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jx.fitness.Identity.CurrentUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryData
{
	/**
	 * Opened once in the constructor and shared by every method. Nothing in this class closes it.
	 */
	private SQLiteDatabase db;
	
	public QueryData(DatabaseHelper helper)
	{
		db = helper.getWritableDatabase();
	}
	
	/**
	 * The first getWritableDatabase on "Fitness.db" makes DatabaseHelper create or upgrade the
	 * schema.
	 */
	public QueryData(Context context)
	{
		DatabaseHelper dbHelper = new DatabaseHelper(context, "Fitness.db", null);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Returns the current user's weight rows whose time is strictly after startTime, oldest first.
	 */
	public List<WeightData> GetWeight(long startTime)
	{
		String getWeightQuery = "select * from weight where user=? and time>" + startTime;
		List<WeightData> result = new ArrayList<WeightData>();
		
		Cursor cursor = db.rawQuery(getWeightQuery, new String[] {String.valueOf(CurrentUser.GetInstance().GetId())});
		
		// moveToFirst is false for an empty result, so the method then returns an empty list.
		if(cursor.moveToFirst())
		{
			do {
				WeightData data = new WeightData();
				data.Time = cursor.getLong(cursor.getColumnIndex("time"));
				data.Weight = cursor.getDouble(cursor.getColumnIndex("weight"));
				data.User = cursor.getInt(cursor.getColumnIndex("user"));
				data.picturePath = cursor.getString(cursor.getColumnIndex("picurl"));
				data.Id = cursor.getInt(cursor.getColumnIndex("id"));
				result.add(data);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		
		Log.d("QueryData", "Get " + result.size() + " records from table WEIGHT");
		
		// Returns the sign of the difference instead of casting it to int. A gap of 3,000,000,000
		// ms would cast to -1294967296 and sort the wrong way; here it gives 1.
		Collections.sort(result, new Comparator<WeightData>() {

			@Override
			public int compare(WeightData lhs, WeightData rhs) {
				long diff = lhs.Time - rhs.Time;
				return diff>0?1:(diff<0?-1:0);
			}
			
		});
		
		return result;
	}
	
	/**
	 * Same row mapping and oldest-first sort as GetWeight(long), with no time limit.
	 */
	public List<WeightData> GetWeight()
	{
		List<WeightData> result = new ArrayList<WeightData>();
		
		Cursor cursor = db.rawQuery("select * from weight where user=? ", new String[] {String.valueOf(CurrentUser.GetInstance().GetId())});
		
		if(cursor.moveToFirst())
		{
			do {
				WeightData data = new WeightData();
				data.Time = cursor.getLong(cursor.getColumnIndex("time"));
				data.Weight = cursor.getDouble(cursor.getColumnIndex("weight"));
				data.User = cursor.getInt(cursor.getColumnIndex("user"));
				data.picturePath = cursor.getString(cursor.getColumnIndex("picurl"));
				data.Id = cursor.getInt(cursor.getColumnIndex("id"));
				result.add(data);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		
		Log.d("QueryData", "Get " + result.size() + " records from table WEIGHT");
		
		Collections.sort(result, new Comparator<WeightData>() {

			@Override
			public int compare(WeightData lhs, WeightData rhs) {
				long diff = lhs.Time - rhs.Time;
				return diff>0?1:(diff<0?-1:0);
			}
			
		});
		
		return result;
	}
	
	/**
	 * Gives the weight of the row with the largest time, or 0 when the current user has no weight
	 * rows.
	 */
	public double GetLatestWeight()
	{
		Cursor cursor = db.rawQuery("select * from weight where user=? ORDER BY time DESC LIMIT 1", 
				new String[] {
					String.valueOf(CurrentUser.GetInstance().GetId())
				});
		if(cursor.moveToFirst())
		{
			double weight = cursor.getDouble(cursor.getColumnIndex("weight"));
			// The cursor is closed on both branches before returning.
			cursor.close();
			return weight;
		}
		else
		{
			cursor.close();
			return 0;
		}
	}
	
	/**
	 * Keeps only rows whose picurl is not an empty string. In SQLite a NULL picurl also fails the
	 * <> comparison, so those rows are left out too.
	 */
	public List<WeightData> GetWeightWithAddition()
	{
		List<WeightData> result = new ArrayList<WeightData>();
		
		Cursor cursor = db.rawQuery("select * from weight where user=? and picurl <> ?", 
				new String[] {
					String.valueOf(CurrentUser.GetInstance().GetId()),
					""
				});
		if(cursor.moveToFirst())
		{
			do
			{
				WeightData data = new WeightData();
				data.Time = cursor.getLong(cursor.getColumnIndex("time"));
				data.Weight = cursor.getDouble(cursor.getColumnIndex("weight"));
				data.User = cursor.getInt(cursor.getColumnIndex("user"));
				data.picturePath = cursor.getString(cursor.getColumnIndex("picurl"));
				data.Id = cursor.getInt(cursor.getColumnIndex("id"));
				result.add(data);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		Log.d("QueryData", "Get " + result.size() + " records from table WEIGHT");
		Collections.sort(result, new Comparator<WeightData>() {

			@Override
			public int compare(WeightData lhs, WeightData rhs) {
				long diff = lhs.Time - rhs.Time;
				return diff>0?1:(diff<0?-1:0);
			}
			
		});
		return result;
	}
	
	/**
	 * The owner comes from data.User, not CurrentUser, and data.Id is not written.
	 */
	public void AddWeight(WeightData data)
	{
		ContentValues values = new ContentValues();
		values.put("user", data.User);
		values.put("time", data.Time);
		values.put("weight", data.Weight);
		values.put("picurl", data.picturePath);
		
		db.insert("weight", null, values);
		Log.d("QueryData", "AddWeight for user " + data.User + " at " + data.Time);
	}
	
	/**
	 * Deletes the current user's rows first, then inserts each entry under its own User field. An
	 * empty list just clears the rows.
	 */
	public void ResetWeight(List<WeightData> datas)
	{
		ClearAllWeight();
		for(WeightData data : datas)
		{
			ContentValues values = new ContentValues();
			values.put("user", data.User);
			values.put("time", data.Time);
			values.put("weight", data.Weight);
			values.put("picurl", data.picturePath);
			db.insert("weight", null, values);
		}
	}
	
	public void ClearAllWeight()
	{
		long user = CurrentUser.GetInstance().GetId();
		db.delete("weight", "user=?", new String[]{String.valueOf(user)});
	}
	
	/**
	 * Deletes by row id alone, whichever user owns the row.
	 */
	public void DelWeight(int id)
	{
		String idCol = String.valueOf(id);
		db.delete("weight", "id=?", new String[]{idCol});
		Log.d("QueryData", "Del weight id: " + id);
	}
	
	/**
	 * Only email and timestamp are stored. Returns the new row id, or -1 if SQLiteDatabase.insert
	 * fails.
	 */
	public long AddUser(UserData user)
	{
		ContentValues values = new ContentValues();
		values.put("email", user.Email);
		values.put("timestamp", user.timestamp);
		return db.insert("user", null, values);
	}

	/**
	 * Always returns a new UserData. When no row matches the email, its fields stay at their
	 * defaults. Only Email, Id and timestamp are filled.
	 */
	public UserData GetUser(String Email)
	{
		Cursor cursor = db.rawQuery("select * from user where email=?", new String[]{Email});
		UserData data = new UserData();
		if(cursor.moveToFirst())
		{
			data.Email = Email;
			data.Id = cursor.getLong(cursor.getColumnIndex("id"));
			data.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		}
		cursor.close();
		return data;
	}

	/**
	 * Loads profile fields and, as a side effect, may reset the check-in count. That count itself
	 * is not copied into the result.
	 */
	public UserData GetUser(long id)
	{
		String getUserQuery = "select * from user where id=" + id;
		Cursor cursor = db.rawQuery(getUserQuery, null);
		
		UserData data = new UserData();
		if(cursor.moveToFirst())
		{
			data.Email = cursor.getString(cursor.getColumnIndex("email"));
			data.Id = id;
			// Example: at Wednesday 15:00, c becomes Tuesday with hour and minute set to 0. A last
			// check on Monday 20:00 falls before it and triggers ResetUserCheck, while one on
			// Tuesday 08:00 does not. ResetUserCheck writes to CurrentUser's row.
			if(cursor.getInt(cursor.getColumnIndex("checktime")) != 0)
			{
				long checkTime = cursor.getLong(cursor.getColumnIndex("lastcheck"));
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.add(Calendar.DAY_OF_YEAR, -1);
				if(checkTime < c.getTimeInMillis())
				{
					ResetUserCheck();
				}
			}
			data.gender = cursor.getInt(cursor.getColumnIndex("sex"));
			data.height = cursor.getInt(cursor.getColumnIndex("height"));
			// The birth field is read from the "age" column.
			data.birth = cursor.getInt(cursor.getColumnIndex("age"));
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Copies height, gender and birth from the CurrentUser singleton into that user's row.
	 */
	public void UpdateUser()
	{
		ContentValues values = new ContentValues();
		values.put("height", CurrentUser.GetInstance().GetUserHeight());
		values.put("sex", CurrentUser.GetInstance().GetUserGender());
		values.put("age", CurrentUser.GetInstance().GetUserBirth());
		db.update("user", values, "id=?", new String[]{String.valueOf(CurrentUser.GetInstance().GetId())});
	}
	
	/**
	 * Stores both values, but first forces checktime to 0 when lastcheck is before the start of
	 * yesterday, using the same cutoff as GetUser(long). A checktime of 0 skips the test.
	 */
	public void UpdateUser(long checktime, long lastcheck)
	{
		if(checktime != 0)
		{
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
			if(lastcheck < c.getTimeInMillis())
			{
				checktime = 0;
			}
		}
		
		ContentValues values = new ContentValues();
		values.put("checktime", checktime);
		values.put("lastcheck", lastcheck);
		db.update("user", values, "id=?", new String[]{String.valueOf(CurrentUser.GetInstance().GetId())});
	}
	
	/**
	 * Moves every weight row stored under user 0 to userid.
	 */
	public void AssignDataToUser(long userid)
	{
		ContentValues values = new ContentValues();
		values.put("user", userid);
		db.update("weight",values,"user=?",new String[]{"0"} );
	}
	
	public void UpdateTimestamp(long userid, long timestamp)
	{
		ContentValues values = new ContentValues();
		values.put("timestamp", timestamp);
		db.update("user", values, "id=?", new String[]{String.valueOf(userid)});
	}

	/**
	 * Returns the cmd strings oldest first. AddChange stamps each row with the current time, so
	 * this is insertion order.
	 */
	public List<String> GetAllUnsavedChange()
	{
		List<String> result = new ArrayList<String>();

		Cursor cursor = db.rawQuery("select * from unsavechange where user=? order by time", 
				new String[] {
					String.valueOf(CurrentUser.GetInstance().GetId())
				});
		if(cursor.moveToFirst()) {
			do {
				result.add(cursor.getString(cursor.getColumnIndex("cmd")));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return result;
	}
	
	public void ClearAllChanges()
	{
		long user = CurrentUser.GetInstance().GetId();
		db.delete("unsavechange", "user=?", new String[]{String.valueOf(user)});
	}
	
	/**
	 * Stamps the row with the current time in ms and the current user. Returns the row id, or -1
	 * on failure.
	 */
	public long AddChange(String cmd)
	{
		Calendar c = Calendar.getInstance();
		ContentValues values = new ContentValues();
		values.put("time", c.getTimeInMillis());
		values.put("cmd", cmd);
		values.put("user", CurrentUser.GetInstance().GetId());
		return db.insert("unsavechange", null, values);
	}
	
	/**
	 * Returns all the user's activities, latest EndTime first. TimesLeft and IsOptional are not
	 * computed here.
	 */
	public List<UserActivityRecord> GetAllActivities()
	{
		List<UserActivityRecord> result = new ArrayList<UserActivityRecord>();
		
		Cursor cursor = db.rawQuery("select * from activity where user=? ", new String[] {String.valueOf(CurrentUser.GetInstance().GetId())});
		
		if(cursor.moveToFirst())
		{
			do {
				UserActivityRecord data = new UserActivityRecord();
				data.Id = cursor.getLong(cursor.getColumnIndex("id"));
				data.StartTime = cursor.getLong(cursor.getColumnIndex("starttime"));
				data.EndTime = cursor.getLong(cursor.getColumnIndex("endtime"));
				data.Name = cursor.getString(cursor.getColumnIndex("name"));
				data.SourceId = cursor.getLong(cursor.getColumnIndex("source"));
				data.TimesEveryWeek = cursor.getInt(cursor.getColumnIndex("times"));
				data.Description = cursor.getString(cursor.getColumnIndex("description"));
				data.User = cursor.getLong(cursor.getColumnIndex("user"));
				data.ObjId = cursor.getString(cursor.getColumnIndex("objid"));
				result.add(data);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		
		Log.d("QueryData", "Get " + result.size() + " records from table activity");
		
		Collections.sort(result, new Comparator<UserActivityRecord>() {

			@Override
			public int compare(UserActivityRecord lhs, UserActivityRecord rhs) {
				// A larger EndTime returns -1, which puts it earlier in the list.
				if(lhs.EndTime == rhs.EndTime)
				{
					return 0;
				}
				else if(lhs.EndTime > rhs.EndTime)
				{
					return -1;
				}
				else
				{
					return 1;
				}
			}
			
		});
		
		return result;
	}
	
	/**
	 * Returns today's activities that still have times left, with mandatory ones first and a tag
	 * record leading each group.
	 */
	public List<UserActivityRecord> GetActivities()
	{
		Calendar endThisDay = Calendar.getInstance();
		Calendar beginToday = Calendar.getInstance();
		
		//endThisDay is the time of begin of tomorrow
		endThisDay.set(Calendar.HOUR_OF_DAY, 0);
		endThisDay.set(Calendar.MINUTE, 0);
		
		//beginToday is the time of begin of today 
		beginToday.set(Calendar.HOUR_OF_DAY, 0);
		beginToday.set(Calendar.MINUTE, 0);
		
		endThisDay.add(Calendar.DAY_OF_YEAR, 1);
		
		
		// Overlap test: the activity ends after the start of today and begins before the start of
		// tomorrow.
		String getQuery = "select * from activity where user=? and endtime>" + beginToday.getTimeInMillis() + " and starttime<" + endThisDay.getTimeInMillis();
		
		List<UserActivityRecord> result = new ArrayList<UserActivityRecord>();
		
		Cursor cursor = db.rawQuery(getQuery, new String[] {String.valueOf(CurrentUser.GetInstance().GetId())});
		
		if(cursor.moveToFirst())
		{
			do {
				UserActivityRecord data = new UserActivityRecord();
				data.Id = cursor.getLong(cursor.getColumnIndex("id"));
				data.StartTime = cursor.getLong(cursor.getColumnIndex("starttime"));
				data.EndTime = cursor.getLong(cursor.getColumnIndex("endtime"));
				data.Name = cursor.getString(cursor.getColumnIndex("name"));
				data.SourceId = cursor.getLong(cursor.getColumnIndex("source"));
				data.TimesEveryWeek = cursor.getInt(cursor.getColumnIndex("times"));
				data.Description = cursor.getString(cursor.getColumnIndex("description"));
				data.User = cursor.getLong(cursor.getColumnIndex("user"));
				data.ObjId = cursor.getString(cursor.getColumnIndex("objid"));
				// Fills TimesLeft and IsOptional. Rows whose TimesLeft comes out as exactly 0 are
				// dropped.
				GetActivityTimeThisWeek(data);
				if(data.TimesLeft != 0) {
					result.add(data);
				}
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		
		Log.d("QueryData", "Get " + result.size() + " records from table activity");
		
		//Process List here, add tags: top -> daily activity, its all not optional
		//others won't sort by time , but by not optional -> optional
		
		//1, sort the list in order: not optional -> optional
		Collections.sort(result, new Comparator<UserActivityRecord>() {

			@Override
			public int compare(UserActivityRecord lhs, UserActivityRecord rhs) {
				if(lhs.IsOptional == rhs.IsOptional)
				{
					return 0;
				}
				else if(lhs.IsOptional == true)
				{
					return 1;
				}
				else
				{
					return -1;
				}
			}
			
		});
		
		//2, add optional record tag to list
		for(int i=0; i < result.size(); i++)
		{
			if(result.get(i).IsOptional == true)
			{
				result.add(i, UserActivityRecord.GetTag(true));
				break;
			}
		}
		
		// Runs after the optional tag is placed, so the example list becomes [mandTag, A, optTag,
		// B, C]. An empty list gets no tags.
		if(result.size() != 0)
		{
			if(result.get(0).IsOptional == false)
			{
				result.add(0, UserActivityRecord.GetTag(false));
			}
		}

		return result;
	}
	
	/**
	 * Sets TimesLeft and IsOptional on the record passed in, and returns nothing.
	 */
	public void GetActivityTimeThisWeek(UserActivityRecord record)
	{
		Calendar today = Calendar.getInstance();
		int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		// Mapping Sunday to 8 makes Monday 2 through Sunday 8. The days left in the week, counting
		// today, are then 9 - dayOfWeek: 7 on Monday, 1 on Sunday.
		if(dayOfWeek == Calendar.SUNDAY) { dayOfWeek = 8; }
		
		// A weekly count of 0 marks a daily activity. It needs one more time and is optional
		// unless its EndTime falls on today's date.
		if(record.TimesEveryWeek == 0)
		{
			//daily activity
			Calendar endday = Calendar.getInstance();
			endday.setTimeInMillis(record.EndTime);
			record.TimesLeft = 1;
			
			//If this activity ends today, then it is not optional
			record.IsOptional = !((today.get(Calendar.YEAR) == endday.get(Calendar.YEAR))
					&& (today.get(Calendar.DAY_OF_YEAR) == endday.get(Calendar.DAY_OF_YEAR)));
		}
		else
		{
			//normal activity		
			//get the start time of this week(start from Monday)
			//add (2 - dayOfWeek) can turn a day of week to this Monday's time
			today.add(Calendar.DAY_OF_YEAR, 2 - dayOfWeek);
			// The day shift above moves to this week's Monday. Example: Wednesday (4) shifts by
			// -2, and Sunday (8) shifts by -6 to the Monday before it. The hour and minute are
			// then set to 0.
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			
			// Only this record's check-ins since Monday count.
			String getQuery = "select * from activitycheck where user=? and activityid=? and time>" + today.getTimeInMillis();
			Cursor cursor = db.rawQuery(getQuery,
					new String[] {
						String.valueOf(CurrentUser.GetInstance().GetId()),
						String.valueOf(record.Id)
					});
			//do not count those time not this week
			record.TimesLeft = record.TimesEveryWeek - cursor.getCount();
			cursor.close();
			// Example: on Thursday (5), 4 days remain. A target of 5 with 0 check-ins gives 5,
			// capped to 4, and 4 < 4 is false, so the activity is mandatory. A target of 3 with 1
			// check-in gives 2, which is optional.
			record.TimesLeft = Math.min(record.TimesLeft, 9 - dayOfWeek);
			//if the times left fill every remaining day of this week
			//then this activity is not optional
			record.IsOptional = record.TimesLeft < (9 - dayOfWeek);
			
		}
	}
	
	/**
	 * Id is not written. Returns the new row id, or -1 on failure.
	 */
	public long AddActivity(UserActivityRecord data)
	{
		ContentValues values = new ContentValues();
		values.put("name", data.Name);
		values.put("user", data.User);
		values.put("starttime", data.StartTime);
		values.put("endtime", data.EndTime);
		values.put("source", data.SourceId);
		values.put("times", data.TimesEveryWeek);
		values.put("description", data.Description);
		values.put("objid", data.ObjId);
		return db.insert("activity", null, values);
	}
	
	/**
	 * Removes the current user's activities together with all their check-in rows.
	 */
	public void ClearActivity()
	{
		db.delete("activity", "user=?", new String[]{String.valueOf(CurrentUser.GetInstance().GetId())});
		db.delete("activitycheck", "user=?", new String[]{String.valueOf(CurrentUser.GetInstance().GetId())});
	}
	
	/**
	 * Matches by data.Id. The user, source and objid columns are left unchanged.
	 */
	public void UpdateActivity(UserActivityRecord data)
	{
		ContentValues values = new ContentValues();
		values.put("name", data.Name);
		values.put("description", data.Description);
		values.put("starttime", data.StartTime);
		values.put("endtime", data.EndTime);
		values.put("times", data.TimesEveryWeek);
		db.update("activity", values, "id=?", new String[]{String.valueOf(data.Id)});
	}
	
	/**
	 * Also deletes the check-ins linked to the activity, so weekly counts no longer include them.
	 */
	public void DelActivity(long id)
	{
		String idCol = String.valueOf(id);
		db.delete("activity", "id=?", new String[]{idCol});
		db.delete("activitycheck", "activityid=?", new String[]{idCol});
		Log.d("QueryData", "Del activity id: " + id);
	}

	/**
	 * Takes the owner from the record, while the long overload below takes it from CurrentUser.
	 */
	public void CheckActivity(UserActivityRecord data, long time)
	{
		ContentValues values = new ContentValues();
		values.put(TableActivityCheckSchema.ActivityId, data.Id);
		values.put(TableActivityCheckSchema.User, data.User);
		values.put(TableActivityCheckSchema.Time, time);
		db.insert(TableActivityCheckSchema.TableName, null, values);
	}
	
	public void CheckActivity(long id, long time)
	{
		ContentValues values = new ContentValues();
		values.put(TableActivityCheckSchema.ActivityId, id);
		values.put(TableActivityCheckSchema.User, CurrentUser.GetInstance().GetId());
		values.put(TableActivityCheckSchema.Time, time);
		db.insert(TableActivityCheckSchema.TableName, null, values);
		
	}
	
	/**
	 * Reads checktime, adds 1 and stores it with lastcheck = time, returning the new count. This
	 * method does no same-day test. With no matching row the count starts at 0, so 1 is returned,
	 * and the update changes nothing.
	 */
	public int CheckUser(long time)
	{
		ContentValues values = new ContentValues();
		String getUserQuery = "select * from user where id=" + CurrentUser.GetInstance().GetId();
		Cursor cursor = db.rawQuery(getUserQuery, null);
		int checkTime = 0;
		if(cursor.moveToFirst())
		{
			checkTime = cursor.getInt(cursor.getColumnIndex("checktime"));
		}
		cursor.close();
		checkTime ++;
		values.put("checktime", checkTime);
		values.put("lastcheck", time);
		db.update("user", values, "id=?", new String[]{String.valueOf(CurrentUser.GetInstance().GetId())});
		return checkTime;
	}
	
	/**
	 * Zeroes the count but leaves lastcheck as it is.
	 */
	public void ResetUserCheck()
	{
		ContentValues values = new ContentValues();
		values.put("checktime", 0);
		db.update("user", values, "id=?", new String[]{String.valueOf(CurrentUser.GetInstance().GetId())});
	}
	
	/**
	 * True when lastcheck falls on today's calendar date. With no row, time stays 0, so the date
	 * compared is that of epoch time 0.
	 */
	public boolean UserIsCheck()
	{
		String getUserQuery = "select * from user where id=" + CurrentUser.GetInstance().GetId();
		Cursor cursor = db.rawQuery(getUserQuery, null);
		long time = 0;
		if(cursor.moveToFirst())
		{
			time = cursor.getLong(cursor.getColumnIndex("lastcheck"));
		}
		cursor.close();

		Calendar today = Calendar.getInstance();
		Calendar lastCheck = Calendar.getInstance();
		lastCheck.setTimeInMillis(time);
		return (today.get(Calendar.YEAR) == lastCheck.get(Calendar.YEAR))
				&& (today.get(Calendar.DAY_OF_YEAR) == lastCheck.get(Calendar.DAY_OF_YEAR));
	}
	
	/**
	 * Returns the stored count as is, or 0 when there is no row. The staleness reset happens only
	 * in GetUser(long) and UpdateUser(long, long).
	 */
	public int GetCheckDays()
	{
		String getUserQuery = "select * from user where id=" + CurrentUser.GetInstance().GetId();
		Cursor cursor = db.rawQuery(getUserQuery, null);
		int checkTime = 0;
		if(cursor.moveToFirst())
		{
			checkTime = cursor.getInt(cursor.getColumnIndex("checktime"));
		}
		cursor.close();
		return checkTime;
	}
	
	/**
	 * Collects the distinct activity ids checked in since the start of today, then looks each one
	 * up by id. The records hold only Name. Ids whose activity no longer exists add nothing.
	 * HashSet iteration leaves the result order unspecified.
	 */
	public List<UserActivityRecord> GetTodayDoneActivities()
	{
		
		//Calculate the time of start of today 
		Calendar beginToday = Calendar.getInstance();	
		beginToday.set(Calendar.HOUR_OF_DAY, 0);
		beginToday.set(Calendar.MINUTE, 0);
		
		String getQuery = "select * from activitycheck where user=? and time>" + beginToday.getTimeInMillis();
		List<UserActivityRecord> result = new ArrayList<UserActivityRecord>();
		
		Cursor cursor = db.rawQuery(getQuery,
				new String[] {
					String.valueOf(CurrentUser.GetInstance().GetId())
				});
		Set<Integer> activityIds = new HashSet<Integer>();
		if(cursor.moveToFirst())
		{
			do {
				activityIds.add(cursor.getInt(cursor.getColumnIndex("activityid")));
			} while(cursor.moveToNext());
		}
		
		cursor.close();

		Cursor cursor1 = null;
		for (Integer i : activityIds) {
			// Closes the previous lookup's cursor before the variable is reused. The last one is
			// closed after the loop.
			if (cursor1 != null) cursor1.close();
			cursor1 = db.rawQuery("select * from activity where id=?", new String[]{String.valueOf(i)});
			if(cursor1.moveToFirst())
			{
				do {
					UserActivityRecord data = new UserActivityRecord();
					data.Name = cursor1.getString(cursor1.getColumnIndex("name"));
					result.add(data);
				} while(cursor1.moveToNext());
			}
		}
		
		if (cursor1 != null) cursor1.close();
		
		return result;
	}
}
