/*
 * Works as a general one-field text editor: the caller passes a title for the action bar and,
 * optionally, initial text under "data". The save action writes the edited text back under "data"
 * into the same intent, returns RESULT_OK and finishes. Any other menu item goes to the
 * superclass.
 */
package com.jx.fitness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

public class EditActivityInfo extends ActionBarActivity {
    /**
     * Shared between onCreate, which fills it, and the save action, which reads it.
     */
    EditText edit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_activity_info);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        getSupportActionBar().setTitle(title);
        String data = intent.getStringExtra("data");
        edit  = (EditText)findViewById(R.id.activity_detail_input);
        if(data != null){
            edit.setText(data);
            // Puts the cursor after the existing text so typing continues from the end.
            edit.setSelection(data.length());
        }
        edit.requestFocus();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_activity_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch(item.getItemId()){
            case R.id.action_save:
                // The launching intent is reused, so the title and any other extras go back with
                // the new text, which replaces the old "data" value.
                Intent intent = getIntent();

                intent.putExtra("data",edit.getText().toString());
                setResult(Activity.RESULT_OK,intent);
                finish();
                ret = true;
                break;
            default:
                // setResult is called only on save, so leaving any other way gives the caller
                // RESULT_CANCELED.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
