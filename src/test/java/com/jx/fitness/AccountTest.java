/*
 * Tests the account flow against a local SyncServer: sign-up, sign-in with a wrong and then a
 * right password, sign-out, and the verify page after a long absence. The sign pages themselves
 * are not run. Instead, post sends the form to the server and its reply goes straight to the
 * WebBrowserInterface callbacks, as the page would send it. Each test reaches WebBrowser by
 * building it from the intent that MainActivity started.
 */
package com.jx.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.jx.fitness.Identity.CurrentUser;
import com.jx.fitness.Util.WebBrowserInterface;
import com.jx.fitness.data.QueryData;
import com.jx.fitness.server.SyncServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

public class AccountTest extends AppTestBase {
    /** Opens the WebBrowser that main started for a result, on the URL given. */
    static WebBrowser openBrowser(Activity main, String url) {
        // Builds the browser from the exact intent main started, so the "url" extra is the one
        // main chose.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, intent).setup().get();
        // WebBrowser sets its WebView as the content view, so the WebView is the first child of
        // android.R.id.content.
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return browser;
    }

    static WebBrowserInterface page(WebBrowser browser) {
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // This is the object WebBrowser registered under the name "Fitness".
        return (WebBrowserInterface) shadowOf(web).getJavascriptInterface("Fitness");
    }

    @Test
    public void signUpTakesOverStoredWeightsAndUploadsThem() throws Exception {
        // Two weights are stored while no one is signed in.
        WeightLogTest.addWeight(1, 70.5);
        WeightLogTest.addWeight(0, 70.0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_sign_in);
        WebBrowser browser = openBrowser(main, "http://127.0.0.1:3000/view/sign.html#/");
        page(browser).SignUpCallback(post("signup", "email=new@example.com&password=pw"));

        assertEquals("new@example.com", CurrentUser.GetInstance().GetEmail());
        // Both local weights are still there after sign-up, and both reach the server.
        assertEquals(2, new QueryData(main).GetWeight().size());
        waitFor(() -> server.user("new@example.com").weights.size() == 2);
    }

    @Test
    public void signInFetchesTheAccountAndSignOutForgetsIt() throws Exception {
        SyncServer.User account = new SyncServer.User();
        account.password = "pw";
        account.height = 180;
        account.timestamp = 9;
        // Server weights map a time to thousandths of a kilogram, so 80500 shows as "80.5Kg"
        // below.
        account.weights.put(System.currentTimeMillis() - 1000, 80500L);
        account.activities.put("3", new JSONObject("{_id:'3',activityname:'Swim',activitydes:'d',start:0,end:"
                + (System.currentTimeMillis() + 100000000) + ",source:0,timesinweek:2}").put("checks", new JSONArray()));
        server.users.put("bob@example.com", account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_sign_in);
        WebBrowser browser = openBrowser(main, "http://127.0.0.1:3000/view/sign.html#/");

        page(browser).SignInCallback(post("signin", "email=bob@example.com&password=wrong"));
        // Runs the pending main-looper tasks so that any reaction to the failed sign-in has
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Id 0 is the signed-out state, as the sign-out check below also shows.
        assertEquals(0, CurrentUser.GetInstance().GetId());
        assertFalse(browser.isFinishing());

        page(browser).SignInCallback(post("signin", "email=bob@example.com&password=pw"));
        // Sign-in finishes the browser and fetches the account in the background; a height of 180
        // shows the fetch has arrived.
        waitFor(() -> browser.isFinishing() && CurrentUser.GetInstance().GetUserHeight() == 180);
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // Delivers the browser's result to main as the system would, which refreshes the weight
        // list.
        shadowOf(main).receiveResult(browser.getIntent(), Activity.RESULT_OK, null);
        ListView list = main.findViewById(R.id.weight_detail);
        assertEquals(List.of("80.5Kg"), WeightLogTest.rows(list));
        assertEquals("Swim", new QueryData(main).GetAllActivities().get(0).Name);

        shadowOf(main).clickMenuItem(R.id.action_sign_out);
        assertEquals(0, CurrentUser.GetInstance().GetId());
        // Sign-out also empties the local weights.
        assertEquals(List.of(), new QueryData(main).GetWeight());
    }

    @Test
    public void afterFiveMinutesAwayTheVerifyPageOpens() throws Exception {
        signIn("ann@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A pause and resume with no looper time passing must not open the verify page.
        controller.pause().stop().restart().start().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.pause().stop();
        // Moves the looper clock, and with it SystemClock.elapsedRealtime, six minutes forward,
        // past the interval MainActivity checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        controller.restart().start().resume();
        // The verify URL ends with the signed-in email.
        WebBrowser browser = openBrowser(controller.get(), "http://127.0.0.1:3000/view/sign.html#/signverify/ann@example.com");
        page(browser).SignVerifyCallback(post("signverify", "email=ann@example.com&password=secret"));
        // A correct verify answer closes the browser.
        assertTrue(browser.isFinishing());
    }
}
