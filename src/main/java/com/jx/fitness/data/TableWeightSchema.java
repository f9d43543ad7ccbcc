/*
 * Names the weight table and its columns and returns the SQL that creates it; each row holds a
 * user id, an integer time, a real weight and a text picture path.
 */
package com.jx.fitness.data;

public class TableWeightSchema {
    public static final String TableName = "weight";
    public static final String Id = "id";
    public static final String TimeCol = "time";
    public static final String WeightCol = "weight";
    public static final String UserCol = "user";
    public static final String PicCol = "picurl";

    public TableWeightSchema() {
    }

    public String CreateTable() {
        return "create table weight (id integer primary key autoincrement," +
                "user integer," +
                "time integer," +
                "weight real," +
                "picurl text)";
    }
}
