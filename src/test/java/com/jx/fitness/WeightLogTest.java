/*
 * Tests the weight log on MainActivity: records listed newest first, week, month and all tabs, the
 * chart's data, the placeholder shown when there are no records, opening a record's detail and
 * deleting it, and times just after midnight. It also tests a photo read from a content address
 * and a photo with an EXIF rotation. Records are written straight through QueryData before the
 * screen is built. The log is read back through its ListView adapter, with header rows skipped.
 */
package com.jx.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.WeightData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

public class WeightLogTest extends AppTestBase {
    /**
     * Stores a weight daysAgo days before now for user 0, so a value of 0 gives a record from the
     * current moment.
     */
    static void addWeight(int daysAgo, double kg) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        new QueryData(RuntimeEnvironment.getApplication()).AddWeight(new WeightData(c, kg, 0, ""));
    }

    /** The weights that the log lists, top to bottom. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // The adapter's count includes the header views, such as the chart row at position 0, so
        // rows start after the headers.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.detail_data)).getText().toString());
        }
        return rows;
    }

    @Test
    public void logListsNewestFirstAndTabsChooseHowFarBack() {
        addWeight(100, 72.0);
        addWeight(10, 71.0);
        addWeight(1, 70.5);
        addWeight(0, 70.0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.weight_detail);
        // The week tab is selected at start: the records from today and one day ago are listed,
        // and those from 10 and 100 days ago are left out.
        assertEquals(List.of("70.0Kg", "70.5Kg"), rows(list));
        WebView chart = main.findViewById(R.id.chartView);
        // Calling onPageFinished by hand stands for chart.html finishing its load; the log then
        // sends the chart its points oldest first, with 70.0 written as 70.
        shadowOf(chart).getWebViewClient().onPageFinished(chart, "file:///android_asset/chart.html");
        assertEquals(true, shadowOf(chart).getLastLoadedUrl().matches("javascript:showChart\\('\\[\\[\\d+,70.5],\\[\\d+,70]]'\\)"));
        assertEquals(true, main.findViewById(R.id.weight_week).isSelected());

        // The month tab adds the 10-day-old 71.0 but not the 100-day-old record; the all tab adds
        // that one as well.
        main.findViewById(R.id.weight_month).performClick();
        assertEquals(List.of("70.0Kg", "70.5Kg", "71.0Kg"), rows(list));
        assertEquals(true, main.findViewById(R.id.weight_month).isSelected());
        assertEquals(false, main.findViewById(R.id.weight_week).isSelected());
        main.findViewById(R.id.weight_all).performClick();
        assertEquals(List.of("70.0Kg", "70.5Kg", "71.0Kg", "72.0Kg"), rows(list));

        // The log's view made anew, as on coming back from the back stack: its own chart is loaded.
        Fragment log = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Detaching and then attaching the fragment destroys and rebuilds its view, and
        // executePendingTransactions applies each step at once.
        main.getSupportFragmentManager().beginTransaction().detach(log).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().beginTransaction().attach(log).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        list = log.getView().findViewById(R.id.weight_detail);
        // The chart sits in the header row at adapter position 0 of the rebuilt list.
        chart = list.getAdapter().getView(0, null, list).findViewById(R.id.chartView);
        assertEquals("file:///android_asset/chart.html", shadowOf(chart).getLastLoadedUrl());
    }

    @Test
    public void emptyLogShowsPlaceholder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.default_img).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.weight_detail).getVisibility());
    }

    @Test
    public void rowOpensDetailWhoseDeleteRemovesTheRecord() {
        addWeight(1, 70.5);
        addWeight(0, 70.0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.weight_detail);
        // Position 0 is the chart header and position 1 is today's 70.0, so position 2 opens the
        // 70.5 record.
        list.performItemClick(null, 2, 0);
        // The row opens the detail screen for a result, and the record travels as the serializable
        // extra "data".
        Intent intent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        WeightData data = (WeightData) intent.getSerializableExtra("data");
        DataDetail detail = Robolectric.buildActivity(DataDetail.class, intent).setup().get();
        assertEquals("70.5Kg", ((TextView) detail.findViewById(R.id.dataText)).getText().toString());
        // The expected date and time are formatted from the same record time in the default zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd").format(data.Time),
                ((TextView) detail.findViewById(R.id.dateText)).getText().toString());
        assertEquals(new java.text.SimpleDateFormat("HH:mm").format(data.Time),
                ((TextView) detail.findViewById(R.id.timeText)).getText().toString());

        shadowOf(detail).clickMenuItem(R.id.action_del);
        // Delete ends the detail screen with RESULT_OK; handing that result back to MainActivity
        // must refresh the list to the one remaining record.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(controller.get()).receiveResult(intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(List.of("70.0Kg"), rows(list));
    }

    @Test
    public void halfPastMidnightShowsHourZero() {
        // Yesterday at 00:30, so the record is the only row, at position 1 after the header.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 30);
        new QueryData(RuntimeEnvironment.getApplication()).AddWeight(new WeightData(c, 70, 0, ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.weight_detail);
        View row = list.getAdapter().getView(1, null, list);
        // Hour zero must show as 00 in both the list row and the detail, not as 12.
        assertTrue(((TextView) row.findViewById(R.id.detail_time)).getText().toString().endsWith(" 00:30"));
        list.performItemClick(row, 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        DataDetail detail = Robolectric.buildActivity(DataDetail.class, intent).setup().get();
        assertEquals("00:30", ((TextView) detail.findViewById(R.id.timeText)).getText().toString());
    }

    @Test
    public void rowShowsPhotoFromContentAddress() throws Exception {
        // A blank 100 by 50 JPEG is kept in memory and served through the content resolver for the
        // content URI, so the row decodes it from that address.
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        Uri photo = Uri.parse("content://media/external/images/media/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpg.toByteArray()));
        new QueryData(RuntimeEnvironment.getApplication()).AddWeight(new WeightData(Calendar.getInstance(), 70, 0, photo.toString()));
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.weight_detail);
        ImageView pic = list.getAdapter().getView(1, null, list).findViewById(R.id.dataPic);
        assertTrue(pic.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void photoTagged270DegreesIsShownTurned() throws Exception {
        // A landscape 100 by 50 JPEG is written to the app's files folder and tagged with an EXIF
        // rotation of 270 degrees.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        WeightData data = new WeightData(Calendar.getInstance(), 70, 0, photo.getPath());
        DataDetail detail = Robolectric.buildActivity(DataDetail.class, new Intent().putExtra("data", data)).setup().get();
        Drawable shown = ((ImageView) detail.findViewById(R.id.dataPhoto)).getDrawable();
        // A drawable taller than it is wide shows that the 100 by 50 image was turned before being
        // shown.
        assertTrue(shown.getIntrinsicHeight() > shown.getIntrinsicWidth());
    }
}
