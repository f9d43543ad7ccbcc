/*
 * Holds the unsaved-change table and column names and builds its SQL create statement, with an
 * auto-increment integer id, integer time and user, and a text cmd.
 */
package com.jx.fitness.data;

public class TableUnsavedChangeSchema {
    public static final String TableName = "unsavechange";
    public static final String Id = "id";
    public static final String TimeCol = "time";
    public static final String CmdCol = "cmd";
    public static final String UserCol = "user";

    public TableUnsavedChangeSchema() {
    }

    public String CreateTable() {
        return "create table unsavechange (id integer primary key autoincrement," +
                "time integer," +
                "user integer," +
                "cmd text)";
    }
}
