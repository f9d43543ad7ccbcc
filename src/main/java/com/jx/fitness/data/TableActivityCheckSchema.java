/*
 * Supplies the activitycheck table's name and column names, plus the CREATE statement that
 * DatabaseHelper runs. Each row records one check-in of an activity.
 */
package com.jx.fitness.data;

public class TableActivityCheckSchema {
	public final static String TableName = "activitycheck";

	public final static String Id = "id";
	public final static String User = "user";
	public final static String ActivityId = "activityid";
	public final static String Time = "time";

	public String CreateTable() {
		return "create table " + TableName + " (" +
				Id + " integer primary key autoincrement," +
				User + " integer," +
				ActivityId + " integer," +
				Time + " integer)";
	}
}
