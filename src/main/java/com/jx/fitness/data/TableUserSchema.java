/*
 * Names the user table and its columns and returns the SQL that creates it, keyed by an
 * auto-increment integer id.
 */
package com.jx.fitness.data;

public class TableUserSchema {
    public static final String TableName = "user";
    public static final String Id = "id";
    public static final String NameCol = "name";
    public static final String EmailCol = "email";
    /**
     * The birth constant points at the column named age, which the create statement types as
     * integer.
     */
    public static final String BirthCol = "age";
    public static final String SexCol = "sex";
    public static final String HeightCol = "height";
    public static final String PswCol = "password";
    public static final String LastCheckCol = "lastcheck";
    public static final String CheckTimesCol = "checktime";
    public static final String TimestampCol = "timestamp";

    public TableUserSchema() {
    }

    public String CreateTable() {
        // Email is declared not null and unique, so the database rejects an insert with no email
        // or with an email already stored.
        return "create table user (id integer primary key autoincrement," +
                "name text," +
                "email text not null unique," +
                "password text," +
                "age integer," +
                "sex integer," +
                "height real," +
                "lastcheck integer," +
                "checktime integer," +
                "timestamp integer)";
    }
}
