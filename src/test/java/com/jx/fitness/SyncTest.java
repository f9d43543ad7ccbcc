/*
 * Tests the sync processes against the in-memory SyncServer. The cases cover weights added and
 * deleted as deltas, a full upload of local weights, a download that replaces local weights and
 * plans, a user-info download, a sync that fails for an unknown user, and a refused plan delete.
 * Each test signs in, changes local or server state, starts one sync call, and then polls on the
 * change queue, a timestamp or a callback flag. After that it compares the server's account with
 * the local database and CurrentUser.
 */
package com.jx.fitness;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jx.fitness.Identity.CurrentUser;
import com.jx.fitness.Process.SyncActivityProcess;
import com.jx.fitness.Process.SyncDataProcess;
import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.UserActivityRecord;
import com.jx.fitness.data.UserData;
import com.jx.fitness.data.WeightData;
import com.jx.fitness.server.SyncServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class SyncTest extends AppTestBase {
    /**
     * The application context that every test passes to QueryData and the sync processes.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void addedAndDeletedWeightsReachTheServerAsDeltas() throws Exception {
        long id = signIn("ann@example.com");
        QueryData query = new QueryData(app);
        WeightData weight = new WeightData(Calendar.getInstance(), 70.5, id, "");
        SyncDataProcess.SyncAddWeight(app, weight);
        SyncServer.User account = server.user("ann@example.com");
        // Both conditions are awaited: the change queue has emptied and a server timestamp has
        // been taken into CurrentUser.
        waitFor(() -> query.GetAllUnsavedChange().isEmpty() && CurrentUser.GetInstance().GetTimestamp() != 0);
        // The server keys weights by record time and keeps grams, so 70.5 kg is kept as
        // Math.round(70500.0), which is 70500.
        assertEquals(Long.valueOf(70500), account.weights.get(weight.Time));
        // Every upload answer carries the account's timestamp, and the client must store that same
        // value both in memory and in the local user row.
        assertEquals(account.timestamp, CurrentUser.GetInstance().GetTimestamp());
        assertEquals(account.timestamp, query.GetUser("ann@example.com").timestamp);

        // The delete is matched on the server by record time alone.
        SyncDataProcess.SyncDelWeight(app, weight.Time);
        waitFor(() -> query.GetAllUnsavedChange().isEmpty() && account.weights.isEmpty());
    }

    @Test
    public void syncAllUploadsEveryLocalWeight() throws Exception {
        long id = signIn("ann@example.com");
        QueryData query = new QueryData(app);
        Calendar c = Calendar.getInstance();
        query.AddWeight(new WeightData(c, 70.5, id, ""));
        // c is moved back one day, so the second weight, 71 kg, is the older record.
        c.add(Calendar.DATE, -1);
        query.AddWeight(new WeightData(c, 71, id, ""));
        SyncDataProcess.SyncAll(app);
        waitFor(() -> server.user("ann@example.com").weights.size() == 2);
        // The server's TreeMap lists weights by ascending time, so the older 71000 comes before
        // 70500.
        assertEquals(List.of(71000L, 70500L), List.copyOf(server.user("ann@example.com").weights.values()));
        waitFor(() -> query.GetAllUnsavedChange().isEmpty());
    }

    @Test
    public void syncToLocalReplacesWeightsAndPlansWithTheServers() throws Exception {
        long id = signIn("ann@example.com");
        long now = System.currentTimeMillis();
        SyncServer.User account = server.user("ann@example.com");
        // The server timestamp is set to 5; the download answer carries it, and the client must
        // adopt it at the end of the test.
        account.timestamp = 5;
        account.weights.put(now - 2000, 70250L);
        account.weights.put(now - 1000, 71000L);
        account.checktime = 3;
        account.lastcheck = now;
        // A plan in the form download/alldata returns, running from a second ago to far ahead,
        // with one check at now so that it counts as done today.
        account.activities.put("9", new JSONObject("{_id:'9',activityname:'Run',activitydes:'d',start:" + (now - 1000)
                + ",end:" + (now + 100000000) + ",source:0,timesinweek:0}").put("checks", new JSONArray().put(now)));
        QueryData query = new QueryData(app);
        // The local weights are a record with no time and a photo record whose time matches a
        // server weight; after the sync only the server's two weights remain, and the matching one
        // keeps its photo.
        query.AddWeight(new WeightData(null, 0, id, ""));
        WeightData photo = new WeightData();
        photo.Time = now - 2000;
        photo.User = id;
        photo.picturePath = "/photos/a.jpg";
        query.AddWeight(photo);
        boolean[] called = {false};
        // The callback only raises a flag, and the test waits on that flag.
        SyncDataProcess.SyncTolocal(app, () -> called[0] = true);
        waitFor(() -> called[0]);

        List<WeightData> weights = query.GetWeight();
        assertEquals(2, weights.size());
        // 70250 grams come back as 70.25 kg.
        assertEquals(70.25, weights.get(0).Weight, 0);
        assertEquals("/photos/a.jpg", weights.get(0).picturePath);
        assertEquals(71.0, weights.get(1).Weight, 0);
        assertEquals("9", query.GetAllActivities().get(0).ObjId);
        assertEquals("Run", query.GetTodayDoneActivities().get(0).Name);
        // The server's checktime of 3 becomes the local count of check days.
        assertEquals(3, query.GetCheckDays());
        assertEquals(5, CurrentUser.GetInstance().GetTimestamp());
    }

    @Test
    public void syncUserInfoStoresHeightBirthAndGender() throws Exception {
        long id = signIn("ann@example.com");
        SyncServer.User account = server.user("ann@example.com");
        // The server gives gender as "F", which the client stores as 2.
        account.gender = "F";
        account.birth = 19900315;
        account.height = 165;
        SyncDataProcess.SyncUserInfo();
        waitFor(() -> CurrentUser.GetInstance().GetUserHeight() == 165);
        UserData stored = new QueryData(app).GetUser(id);
        assertEquals(List.of(2, 19900315, 165), List.of(stored.gender, stored.birth, stored.height));
        assertEquals(2, CurrentUser.GetInstance().GetUserGender());
    }

    @Test
    public void unknownUserLeavesSyncFailedAndChangesQueued() throws Exception {
        signIn("ann@example.com");
        // With no accounts, every call that names a user gets the server's 404 answer.
        server.users.clear();
        SyncDataProcess.SyncAddWeight(app, new WeightData(Calendar.getInstance(), 70, 1, ""));
        waitFor(() -> CurrentUser.GetInstance().GetSyncStatus() == UserData.SyncStatus.FAILED);
        // The failed sync leaves the added weight in the change queue.
        assertEquals(1, new QueryData(app).GetAllUnsavedChange().size());
    }

    @Test
    public void refusedDeleteShowsItsErrorAndKeepsThePlan() throws Exception {
        signIn("ann@example.com");
        UserActivityRecord record = new UserActivityRecord();
        record.Name = "Run";
        // An ObjId the server does not know makes delactivity answer with code 1.
        record.ObjId = "unknown";
        QueryData query = new QueryData(app);
        record.Id = query.AddActivity(record);
        // The callback is for a completed delete; it throws here to mark it as one that must not
        // run on a refusal.
        SyncActivityProcess.Del(record, () -> { throw new AssertionError("refused"); });
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.activity_del_error), ShadowToast.getTextOfLatestToast());
        // The plan stays in the local database after the refusal.
        assertEquals(1, query.GetAllActivities().size());
    }
}
