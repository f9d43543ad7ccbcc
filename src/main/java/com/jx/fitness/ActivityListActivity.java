/*
 * Shows the current activities in a ListView, lets the user tick some and send a check-in, and
 * adds, renames or deletes activities through SyncActivityProcess. Load is the single refresh
 * path: it queries the activities again and builds a new adapter over them. The shared reload
 * callback calls Load after check-in, add and delete. The check-in menu item is enabled by the
 * adapter's update callback and disabled on every reload. Add and rename both start
 * EditActivityInfo for a result, and onActivityResult tells them apart by the ADD and RENAME
 * request codes.
 */
package com.jx.fitness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.jx.fitness.Process.SyncActivityProcess;
import com.jx.fitness.Util.AllAcitvityListAdapter;
import com.jx.fitness.Util.NetworkCallback;
import com.jx.fitness.Util.PopupMenu;
import com.jx.fitness.Util.UserActivityAdapter;
import com.jx.fitness.Util.ViewUpdateInterface;
import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.UserActivityRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Today's activities with check-in; adds activities, and renames or deletes them from the list of
 * all activities.
 */
public class ActivityListActivity extends ActionBarActivity {
    /**
     * Request codes for EditActivityInfo; onActivityResult branches on them, so the two must stay
     * distinct.
     */
    static final int ADD = 1;
    static final int RENAME = 2;

    private ListView listView;
    /**
     * Rows from the last Load, tag rows included; this is the list handed to the adapter, and
     * GetChecked scans the same list.
     */
    private List<UserActivityRecord> activities;
    /**
     * Set in onCreateOptionsMenu, which can run after the first Load, so Load tests it for null.
     */
    MenuItem checkItem;

    /**
     * Completion callback shared by check-in, add and delete, so each of them ends by reloading
     * the list.
     */
    final NetworkCallback reload = new NetworkCallback() {
        @Override
        public void Callback() {
            Load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        Load();
    }

    /**
     * Builds a new adapter over a freshly queried list and disables check-in until the adapter
     * reports a checked row again.
     */
    private void Load() {
        activities = new QueryData(this).GetActivities();
        listView.setAdapter(new UserActivityAdapter(this, activities, new ViewUpdateInterface() {
            @Override
            public void Update() {
                // Check-in is enabled only while a row is checked.
                checkItem.setEnabled(!GetChecked().isEmpty());
            }
        }));
        // onCreate calls Load before the options menu exists, so checkItem is still null on that
        // first call.
        if(checkItem != null) {
            checkItem.setEnabled(false);
        }
    }

    /**
     * Keeps records that are checked and are not tag rows, which are headings such as "Optional";
     * an empty result keeps check-in disabled.
     */
    private List<UserActivityRecord> GetChecked() {
        List<UserActivityRecord> checked = new ArrayList<UserActivityRecord>();
        for(UserActivityRecord record : activities) {
            if(!record.IsTag && record.IsCheck) {
                checked.add(record);
            }
        }
        return checked;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_list, menu);
        checkItem = menu.findItem(R.id.action_check);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        try {
            switch (item.getItemId()) {
                case R.id.action_check:
                    // The check-in day sent is the stored count of check days plus one, so with 0
                    // stored days it sends day 1; reload runs when the call completes.
                    SyncActivityProcess.Check(GetChecked(), new QueryData(this).GetCheckDays() + 1, reload);
                    break;
                case R.id.action_add:
                    Intent intent = new Intent(this, EditActivityInfo.class);
                    intent.putExtra("title", getString(R.string.add_activity));
                    // The result comes back through onActivityResult under ADD, with the entered
                    // name in the "data" extra.
                    startActivityForResult(intent, ADD);
                    break;
                case R.id.action_all:
                    // Final so that the click listener can index it by the tapped position
                    // "which"; the dialog rows follow this list's order.
                    final List<UserActivityRecord> all = new QueryData(this).GetAllActivities();
                    new AlertDialog.Builder(this).setTitle(R.string.all_activities)
                            .setAdapter(new AllAcitvityListAdapter(this, all), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ShowPopupMenu(all.get(which));
                                }
                            }).show();
                    break;
                default:
                    ret = super.onOptionsItemSelected(item);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Offers rename and delete for one record. LinkedHashMap keeps insertion order, so rename is
     * item 0 and delete is item 1.
     */
    private void ShowPopupMenu(final UserActivityRecord record) {
        Map<String, ViewUpdateInterface> actions = new LinkedHashMap<String, ViewUpdateInterface>();
        actions.put(getString(R.string.rename), new ViewUpdateInterface() {
            @Override
            public void Update() {
                // EditActivityInfo hands back the record with the new name.
                Intent intent = new Intent(ActivityListActivity.this, EditActivityInfo.class);
                intent.putExtra("title", getString(R.string.rename));
                // "data" fills the editor with the current name, and "record" goes with the intent
                // so that onActivityResult can read the record back.
                intent.putExtra("data", record.Name);
                intent.putExtra("record", record);
                startActivityForResult(intent, RENAME);
            }
        });
        actions.put(getString(R.string.delete), new ViewUpdateInterface() {
            @Override
            public void Update() {
                try {
                    // Once the server call completes, the list reloads through reload.
                    SyncActivityProcess.Del(record, reload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        PopupMenu menu = new PopupMenu();
        menu.InitMenu(actions);
        menu.show(getFragmentManager(), "menu");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor changes nothing.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            if(requestCode == ADD) {
                // Built as CurrentUser.Init builds the first activity: daily, from now to a year on.
                UserActivityRecord record = new UserActivityRecord();
                record.Name = data.getStringExtra("data");
                record.Description = getString(R.string.activity_des_default);
                Calendar c = Calendar.getInstance();
                record.StartTime = c.getTimeInMillis();
                // roll changes only the year field and moves it up by one, so the end is the same
                // moment one year after the start.
                c.roll(Calendar.YEAR, 1);
                record.EndTime = c.getTimeInMillis();
                SyncActivityProcess.Add(record, reload);
            } else if(requestCode == RENAME) {
                // The record is read back from the result intent. Unlike add and delete, its
                // callback first writes the renamed record to the local store with UpdateActivity
                // and only then reloads.
                final UserActivityRecord record = (UserActivityRecord)data.getSerializableExtra("record");
                record.Name = data.getStringExtra("data");
                SyncActivityProcess.Update(record, new NetworkCallback() {
                    @Override
                    public void Callback() {
                        new QueryData(ActivityListActivity.this).UpdateActivity(record);
                        Load();
                    }
                });
            }
        } catch (JSONException e) {
            // The exception is only logged, and neither the list nor the store changes here.
            e.printStackTrace();
        }
    }
}
