package com.jx.fitness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jx.fitness.Identity.CurrentUser;
import com.jx.fitness.server.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Starts the sync server stand-in for each test and forgets the last test's current user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SyncServer server;

    @Before
    public void startServer() throws Exception {
        Field instance = CurrentUser.class.getDeclaredField("Instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new SyncServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds, as the app's network answers arrive there. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }
}
