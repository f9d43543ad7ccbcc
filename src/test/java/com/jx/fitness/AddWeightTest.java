/*
 * Adds two weights through the picker dialog, then checks the list, the chart URL and what reaches
 * the server. addWeight goes all the way: it opens AddWeightActivity from main's menu and sets the
 * whole-kilogram and tenths pickers. It then confirms, saves and hands RESULT_OK back so main
 * refreshes.
 */
package com.jx.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class AddWeightTest extends AppTestBase {
    /** Adds a weight from main's menu, picking int.dec kg, and hands the result back to main. */
    static void addWeight(MainActivity main, int kg, int tenths, String shownFirst) {
        shadowOf(main).clickMenuItem(R.id.action_add_weight);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        AddWeightActivity add = Robolectric.buildActivity(AddWeightActivity.class, intent).setup().get();
        TextView weight = add.findViewById(R.id.weight);
        // The text first shows the latest stored weight, or "0.0" when none is stored.
        assertEquals(shownFirst, weight.getText().toString());
        weight.performClick();
        // Lets the picker dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.integer_pick)).setValue(kg);
        ((NumberPicker) picker.findViewById(R.id.float_pick)).setValue(tenths);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's handler so the chosen value is in the text before saving.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
    }

    @Test
    public void pickedWeightsAreLoggedChartedAndSynced() throws Exception {
        signIn("ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        addWeight(main, 72, 5, "0.0");
        addWeight(main, 71, 8, "72.5");

        // The list shows the newest weight first, while the chart receives [time, weight] pairs
        // with the oldest first.
        assertEquals(List.of("71.8Kg", "72.5Kg"), WeightLogTest.rows((ListView) main.findViewById(R.id.weight_detail)));
        String chart = shadowOf((WebView) main.findViewById(R.id.chartView)).getLastLoadedUrl();
        assertTrue(chart, chart.matches("javascript:showChart\\('\\[\\[\\d+,72.5],\\[\\d+,71.8]]'\\)"));
        waitFor(() -> server.user("ann@example.com").weights.size() == 2);
        // The server stores thousandths of a kilogram, so 72.5 kg arrives as 72500.
        assertEquals(List.of(72500L, 71800L), List.copyOf(server.user("ann@example.com").weights.values()));
    }
}
