/*
 * Tests the body-info screen that MainActivity's BMI menu item opens, entering height, birth date
 * and gender through the screen's own views and pickers. The first test saves valid values, then
 * checks them on the in-memory server, in the current user, in the local database, and on a newly
 * opened screen. The second test runs one invalid entry per case and checks that each shows its
 * own toast, keeps the screen open and sends nothing to the server. The open and fill helpers
 * drive the UI the way a user would, so the tests pass through the screen's real listeners.
 */
package com.jx.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.jx.fitness.Identity.CurrentUser;
import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.UserData;
import com.jx.fitness.server.SyncServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class BodyInfoTest extends AppTestBase {
    /**
     * Builds EditBmiActivity from the intent that the menu click recorded on MainActivity, so the
     * screen gets whatever extras MainActivity put on that intent.
     */
    static EditBmiActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_bmi);
        return Robolectric.buildActivity(EditBmiActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static String text(EditBmiActivity bmi, int id) {
        return ((TextView) bmi.findViewById(id)).getText().toString();
    }

    /** Fills the screen through its views and pickers; a null gender is left unpicked. */
    static void fill(EditBmiActivity bmi, String height, int year, Integer gender) {
        ((TextView) bmi.findViewById(R.id.height)).setText(height);
        // The click opens a DatePickerDialog; idling the main looper lets it show before
        // getLatestDialog reads it.
        bmi.findViewById(R.id.birth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so 4 is May: year 1991 becomes 19910520 when
        // stored and 1991/05/20 when shown, as the first test expects.
        date.updateDate(year, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (gender != null) {
            bmi.findViewById(R.id.gender).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Picks the gender list row by index; index 1 is stored as "F" on the server and as 2
            // locally, and is shown as "Female".
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(gender);
        }
    }

    @Test
    public void savedBodyInfoReachesServerAndPhoneAndShowsAgain() throws Exception {
        // The returned id is used later to read the same user back from the local database.
        long id = signIn("ann@example.com");
        EditBmiActivity bmi = open();
        fill(bmi, "172", 1991, 1);
        shadowOf(bmi).clickMenuItem(R.id.action_save);
        // The server and local checks run only after the screen reports that it is finishing,
        // which save reaches only on valid input.
        waitFor(bmi::isFinishing);

        SyncServer.User account = server.user("ann@example.com");
        // The server keeps gender as a letter and birth as a yyyymmdd number.
        assertEquals(List.of(172, 19910520, "F"), List.of(account.height, account.birth, account.gender));
        assertEquals(19910520, CurrentUser.GetInstance().GetUserBirth());
        UserData stored = new QueryData(bmi).GetUser(id);
        assertEquals(List.of(172, 19910520, 2), List.of(stored.height, stored.birth, stored.gender));
        // A second screen opened from MainActivity must show the saved values again, with the
        // birth date formatted with slashes.
        EditBmiActivity again = open();
        assertEquals(List.of("172", "1991/05/20", "Female"),
                List.of(text(again, R.id.height), text(again, R.id.birth), text(again, R.id.gender)));
    }

    @Test
    public void invalidEntriesShowTheirToastAndSendNothing() throws Exception {
        signIn("ann@example.com");
        // Next year gives a birth date after today whatever day the test runs.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Each row is height text, birth year, gender index (null leaves gender unpicked) and the
        // expected toast; each row has exactly one bad field.
        Object[][] cases = {{"", 1990, 0, R.string.height_input_error},
                {"170", nextYear, 0, R.string.date_after_now}, {"170", 1990, null, R.string.gender_input_error}};
        for (Object[] entry : cases) {
            EditBmiActivity bmi = open();
            fill(bmi, (String) entry[0], (Integer) entry[1], (Integer) entry[2]);
            shadowOf(bmi).clickMenuItem(R.id.action_save);
            assertEquals(bmi.getString((Integer) entry[3]), ShadowToast.getTextOfLatestToast());
            // The screen stays open on each error.
            assertFalse(bmi.isFinishing());
        }
        // The pause and idle give any request the screen may have sent time to arrive; a height
        // still at 0 on the server shows no user info was posted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.user("ann@example.com").height);
    }
}
