/*
 * Writes a version-1 Fitness.db by hand (an old user table with age and sex, the weight table and
 * one user), stores preferences with version 1 and user id 1, and then starts MainActivity. The
 * test checks that start-up keeps that user as the current one and gives it a single first plan. A
 * second start, after the current user is forgotten, must bring back user 1 and must not add
 * another plan.
 */
package com.jx.fitness;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jx.fitness.Identity.CurrentUser;
import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.TableWeightSchema;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LocalDataTest extends AppTestBase {
    @Test
    public void version1DataIsUpgradedAndItsUserKeptWithOneFirstPlan() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // openOrCreateDatabase does not create missing folders, so the databases folder is made
        // first.
        app.getDatabasePath("Fitness.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("Fitness.db"), null);
        old.execSQL("create table user (id integer primary key autoincrement, name text,"
                + " email text not null unique, password text, age integer, sex integer)");
        old.execSQL(new TableWeightSchema().CreateTable());
        old.execSQL("insert into user (email) values ('old@example.com')");
        // Setting the file's version to 1 and the preferences' version to 1 gives start-up the old
        // state to work from.
        old.setVersion(1);
        old.close();
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("version", 1).putLong("user_id", 1).commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("old@example.com", CurrentUser.GetInstance().GetEmail());
        QueryData query = new QueryData(app);
        assertEquals(app.getString(R.string.first_activity_name), query.GetAllActivities().get(0).Name);
        // The first change added after start-up gets 1.
        assertEquals(1, query.AddChange("{}"));

        forgetCurrentUser();
        // The second start checks that user 1 is found again from preferences and that the plan
        // count stays at one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, CurrentUser.GetInstance().GetId());
        assertEquals(1, query.GetAllActivities().size());
    }
}
