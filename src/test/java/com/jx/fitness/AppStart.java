/*
 * Starts MainActivity on a 360 by 640 dp screen and prints its title, its menu titles, and either
 * the weight rows or a placeholder note. It then draws the whole window into target/screen.png.
 * Native graphics mode makes the drawing produce real pixels.
 */
package com.jx.fitness;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (mvn -B test -Dtest=AppStart): runs the app with the sync server stand-in up, prints
 * what the main screen shows and draws it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Title: " + main.getTitle());
        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to inflate into, so that the
        // titles can be listed.
        Menu menu = new PopupMenu(main, null).getMenu();
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
        ListView list = main.findViewById(R.id.weight_detail);
        // The list is visible only when there are weights; otherwise the placeholder image shows.
        if (list.getVisibility() == View.VISIBLE) {
            System.out.println("Rows: " + WeightLogTest.rows(list));
        } else {
            System.out.println("No weights yet: the placeholder image shows");
        }

        View screen = main.getWindow().getDecorView();
        int width = main.getResources().getDisplayMetrics().widthPixels;
        int height = main.getResources().getDisplayMetrics().heightPixels;
        // The window is measured and laid out at exactly the display size before drawing, so the
        // bitmap matches the screen.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality value of 100 does not matter for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/screen.png");
    }
}
