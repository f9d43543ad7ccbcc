/*
 * Drives ActivityListActivity through its menus and dialogs against a local SyncServer, checking
 * the rows shown, the local store and the server's records. Helpers read rows from the adapter,
 * fill in EditActivityInfo, and work the all-activities dialog and its popup, each handing results
 * back as the system would. One test walks through add, check-in, rename and delete. The other
 * checks that a weekly plan's remaining count ignores another plan's check-in.
 */
package com.jx.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.UserActivityRecord;
import com.jx.fitness.server.SyncServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityListTest extends AppTestBase {
    /**
     * The screen's content view is a bare ListView, so it is the first child of
     * android.R.id.content.
     */
    static ListView list(ActivityListActivity screen) {
        return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Each row as shown: a tag, or a plan's name and times left. */
    static List<String> rows(ActivityListActivity screen) {
        List<String> rows = new ArrayList<String>();
        ListView list = list(screen);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter, so no layout pass is needed; a row that
            // has list_tag is a heading.
            View row = list.getAdapter().getView(i, null, list);
            TextView tag = row.findViewById(R.id.list_tag);
            rows.add(tag != null ? tag.getText().toString() : ((TextView) row.findViewById(R.id.activity_name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.times_left)).getText());
        }
        return rows;
    }

    /** Answers the EditActivityInfo that the screen started with the text given. */
    static void edit(ActivityListActivity screen, String text) {
        // Takes the intent the screen most recently started for a result, so it must follow the
        // menu click or popup item that opened the editor.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        EditActivityInfo edit = Robolectric.buildActivity(EditActivityInfo.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.activity_detail_input)).setText(text);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // The editor's result intent, carrying the "data" extra, goes back to the screen as
        // RESULT_OK.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    /** Opens the all-plans list, taps the plan named, and picks an item of its popup menu. */
    static void popup(ActivityListActivity screen, String name, int item) {
        shadowOf(screen).clickMenuItem(R.id.action_all);
        List<String> names = new ArrayList<String>();
        // Dialog rows follow GetAllActivities order, so the name's index in that list is the row
        // to tap.
        new QueryData(screen).GetAllActivities().forEach(record -> names.add(record.Name));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(names.indexOf(name));
        // Lets the popup fragment show before one of its items is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 is rename and item 1 is delete, the order in which ShowPopupMenu inserts them.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void plansAreAddedCheckedRenamedAndDeleted() throws Exception {
        signIn("ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_activity);
        ActivityListActivity screen = Robolectric.buildActivity(ActivityListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_add);
        edit(screen, "Run");
        // The count includes the heading row, so 2 means the heading plus Run.
        waitFor(() -> list(screen).getAdapter().getCount() == 2);
        shadowOf(screen).clickMenuItem(R.id.action_add);
        edit(screen, "Swim");
        waitFor(() -> list(screen).getAdapter().getCount() == 3);
        assertEquals(List.of("Optional", "Run Daily", "Swim Daily"), rows(screen));

        assertFalse(screen.checkItem.isEnabled());
        // Row 0 is the heading, so row 1 is Run; clicking its check box makes the adapter enable
        // check-in.
        list(screen).getAdapter().getView(1, null, list(screen)).findViewById(R.id.activity_check).performClick();
        assertTrue(screen.checkItem.isEnabled());
        shadowOf(screen).clickMenuItem(R.id.action_check);
        QueryData query = new QueryData(screen);
        // The first check-in sends day 0 + 1, so the stored count reaches 1.
        waitFor(() -> query.GetCheckDays() == 1);
        SyncServer.User account = server.user("ann@example.com");
        // ObjId is the server's id, which keys the account's activities.
        JSONObject run = account.activities.get(query.GetAllActivities().get(1).ObjId);
        assertEquals(List.of("Run", 1), List.of(run.getString("activityname"), run.getJSONArray("checks").length()));
        assertEquals(1, account.checktime);
        assertEquals("Run", query.GetTodayDoneActivities().get(0).Name);
        // The reload after check-in disables the check item again.
        assertFalse(screen.checkItem.isEnabled());

        popup(screen, "Run", 0);
        edit(screen, "Jog");
        // The server's JSON object for Run is changed in place, so the same reference now reads
        // "Jog".
        waitFor(() -> rows(screen).contains("Jog Daily"));
        assertEquals("Jog", run.getString("activityname"));
        popup(screen, "Swim", 1);
        waitFor(() -> rows(screen).equals(List.of("Optional", "Jog Daily")));
        // Deleting Swim leaves only Jog on the server.
        assertEquals(1, account.activities.size());
    }

    @Test
    public void weeklyPlanCountsOnlyItsOwnCheckIns() {
        signIn("ann@example.com");
        QueryData query = new QueryData(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"Run", "Swim"}) {
            UserActivityRecord record = new UserActivityRecord();
            record.Name = name;
            // A start of 0 and an end about a day after now make both plans current.
            record.StartTime = 0;
            record.EndTime = System.currentTimeMillis() + 100000000;
            record.TimesEveryWeek = 1;
            // The local id returned by AddActivity is stored on the record before CheckActivity
            // uses it.
            record.Id = query.AddActivity(record);
            if (name.equals("Run")) {
                // Only Run gets today's check-in, so Swim still has its one time left this week.
                query.CheckActivity(record, System.currentTimeMillis());
            }
        }
        ActivityListActivity screen = Robolectric.buildActivity(ActivityListActivity.class).setup().get();
        // On Sunday the one time left fills the last day of the week, so the plan is required.
        boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        assertEquals(List.of(sunday ? "Required today" : "Optional", "Swim This week: 1 left"), rows(screen));
    }
}
