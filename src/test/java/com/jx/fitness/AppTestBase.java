package com.jx.fitness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jx.fitness.Identity.CurrentUser;
import com.jx.fitness.Util.UrlUtil;
import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.UserData;
import com.jx.fitness.server.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Starts the sync server stand-in for each test and forgets the last test's current user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SyncServer server;

    @Before
    public void startServer() throws Exception {
        // CurrentUser keeps its instance in a static field that outlives a test, so clearing it
        // makes the next Init read the stored user again.
        forgetCurrentUser();
        // Each test gets a fresh server with no accounts.
        server = new SyncServer();
    }

    /** As when the app's process starts again: CurrentUser.Init reads the stored user anew. */
    protected static void forgetCurrentUser() throws Exception {
        Field instance = CurrentUser.class.getDeclaredField("Instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** An account on the server, and the same user stored on the phone and current. */
    protected long signIn(String email) {
        SyncServer.User account = new SyncServer.User();
        account.password = "secret";
        // The same password AccountTest posts to the verify page.
        server.users.put(email, account);
        Context app = RuntimeEnvironment.getApplication();
        CurrentUser.Init(app);
        UserData user = new UserData();
        user.Email = email;
        user.Id = new QueryData(app).AddUser(user);
        // Makes the new user current, as a sign-in would.
        CurrentUser.GetInstance().ChangeUser(user, app);
        return user.Id;
    }

    /** Plays the sign page's part: posts the form to the server stand-in and gives its reply. */
    protected static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlUtil.GetServerBase() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Blocks until the whole reply is read.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until done holds, as the app's network answers arrive there. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds of 10 ms, so about 10 seconds before it gives up.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            // Runs queued main-thread work, where the app's network answers are delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }
}
