/*
 * Names the activity table and its columns and returns the SQL that creates it, so other code can
 * build queries from these constants instead of repeating the literal column names.
 */
package com.jx.fitness.data;

public class TableUserActivitySchema {
    public static final String TableName = "activity";
    public static final String Id = "id";
    public static final String UserCol = "user";
    public static final String Name = "name";
    public static final String DescriptionCol = "description";
    public static final String StartTimeCol = "starttime";
    public static final String EndTimeCol = "endtime";
    public static final String SourceCol = "source";
    public static final String ObjectId = "objid";
    /**
     * Maps to the column times; the constant's name and the stored column name differ.
     */
    public static final String TimesPerWeekCol = "times";

    public TableUserActivitySchema() {
    }

    /**
     * Start and end times, user and source are integer columns, while objid is text.
     */
    public String CreateTable() {
        return "create table activity (id integer primary key autoincrement," +
                "user integer," +
                "name text," +
                "description text," +
                "starttime integer," +
                "endtime integer," +
                "source integer," +
                "objid text," +
                "times integer)";
    }
}
