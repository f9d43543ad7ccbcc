/*
 * Lets the user pick a weight with WeightPicker, starting from the latest stored weight. On save
 * it stores the weight locally, sends it with SyncDataProcess and returns RESULT_OK. The picker
 * writes its value into the weight TextView, and saving parses the number back out of that text.
 */
package com.jx.fitness;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jx.fitness.Identity.CurrentUser;
import com.jx.fitness.Process.SyncDataProcess;
import com.jx.fitness.Util.WeightPicker;
import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.WeightData;

import java.util.Calendar;

/**
 * Picks a weight, starting from the latest one, and saves it for now and the current user.
 */
public class AddWeightActivity extends ActionBarActivity {

    /**
     * Kept in a field so that changeWeight shows the same picker that onCreate bound to the text
     * view.
     */
    final WeightPicker weightPicker = new WeightPicker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weight);

        TextView weight = (TextView)findViewById(R.id.weight);
        weightPicker.SetEditText(weight, new QueryData(this).GetLatestWeight());
        weightPicker.Init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_bmi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()){
            case R.id.action_save:
                TextView weightText = (TextView)findViewById(R.id.weight);
                // The text is parsed as a double, so "72.5" gives 72.5; the time is now, the user
                // is the current one, and the last argument is empty.
                WeightData data = new WeightData(Calendar.getInstance(), Double.parseDouble(weightText.getText().toString()),
                        CurrentUser.GetInstance().GetId(), "");
                new QueryData(this).AddWeight(data);
                SyncDataProcess.SyncAddWeight(this, data);
                // MainActivity refreshes its list on RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    /**
     * Takes a View, the signature of a layout click handler, and opens the picker dialog.
     */
    public void changeWeight(View view) {
        weightPicker.show(getFragmentManager(),"picker");
    }
}
