/*
 * Edits the signed-in user's height, birth date and gender. onCreate fills the form from
 * CurrentUser, decoding the stored birth date into the shared Calendar c that the date picker is
 * bound to. On save, CheckValidate parses the height, rejects a birth date in the future, packs
 * the date into a yyyyMMdd integer and maps the gender text to 1 or 2, storing all three in
 * fields. Those fields go into a UserData sent by UpdateUserInfo, and the screen finishes only
 * inside its network callback. A failed check shows a toast and leaves the screen open.
 */
package com.jx.fitness;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.fitness.Identity.CurrentUser;
import com.jx.fitness.Process.SyncDataProcess;
import com.jx.fitness.Util.DatePicker;
import com.jx.fitness.Util.ListPicker;
import com.jx.fitness.Util.NetworkCallback;
import com.jx.fitness.Util.PickerBase;
import com.jx.fitness.data.UserData;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONException;

public class EditBmiActivity extends ActionBarActivity {

    /**
     * Both pickers are bound to their text views in onCreate and opened by changeBirth and
     * changeGender.
     */
    final PickerBase birthPicker = new DatePicker();
    final ListPicker genderPicker = new ListPicker();

    /**
     * Given to birthPicker in onCreate and read back by CheckValidate, so the picker and the save
     * path share this one Calendar instance.
     */
    private Calendar c = Calendar.getInstance();

    /**
     * Written only by CheckValidate: gender is 1 for male and 2 for female, birth is a yyyyMMdd
     * integer and height is the parsed field text.
     */
    int gender;
    int birth;
    int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bmi);

        int currentHeight = CurrentUser.GetInstance().GetUserHeight();
        // A height of 0 means none is stored, so the field stays empty.
        if(currentHeight !=0){
            EditText userHeight = (EditText)findViewById(R.id.height);
            userHeight.setText(String.valueOf(CurrentUser.GetInstance().GetUserHeight()));
        }

        int currentBirth = CurrentUser.GetInstance().GetUserBirth();
        // This local TextView named birth hides the int field of the same name inside onCreate.
        TextView birth = (TextView)findViewById(R.id.birth);
        // Birth is stored as yyyyMMdd
        if(currentBirth == 0){
            // With no stored birth date the picker starts on 1 January 1990; the time of day stays
            // at the current time.
            c.set(Calendar.YEAR,1990);
            c.set(Calendar.DAY_OF_YEAR, 1);
        }else{
            // Example: 19850412 gives day 12, then 198504 gives month 4, stored as the zero-based
            // 3, and then 1985 gives the year.
            c.set(Calendar.DAY_OF_MONTH, currentBirth%100);
            currentBirth/=100;
            c.set(Calendar.MONTH, currentBirth%100-1);
            currentBirth/=100;
            c.set(Calendar.YEAR, currentBirth);
        }
        birthPicker.SetEditText(birth,c);
        birthPicker.Init();

        genderPicker.InitListPicker(getString(R.string.gender_picker),new String[]{getString(R.string.male),getString(R.string.female)});
        TextView genderTxt = (TextView)findViewById(R.id.gender);
        int currentGender = CurrentUser.GetInstance().GetUserGender();
        String genderStr = "";
        // Any stored gender other than 1 or 2 leaves the text empty, and CheckValidate rejects
        // that until the user picks one.
        if(currentGender == 1){
            genderStr = getString(R.string.male);
        }else if(currentGender == 2) {
            genderStr = getString(R.string.female);
        }
        genderPicker.SetEditText(genderTxt,genderStr);
        genderPicker.Init();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_bmi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()){
            case R.id.action_save:
                // When the check fails, a toast has already been shown; ret is still set to true,
                // so the item counts as handled.
                if(CheckValidate()){
                    MobclickAgent.onEvent(this,"update_userinfo");
                    UserData data = new UserData();
                    data.Email = CurrentUser.GetInstance().GetEmail();
                    data.birth = birth;
                    data.gender = gender;
                    data.height = height;
                    try {
                        // The activity finishes only when the callback runs, so the screen stays
                        // open until the update request answers.
                        SyncDataProcess.UpdateUserInfo(data, new NetworkCallback() {
                            @Override
                            public void Callback() {
                                finish();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    /**
     * Both handlers take a View, so they can be used as click handlers for the birth and gender
     * fields.
     */
    public void changeBirth(View view) {
        birthPicker.show(getFragmentManager(),"picker");
    }
    public void changeGender(View view) {
        genderPicker.show(getFragmentManager(),"picker");
    }

    private boolean CheckValidate(){
        boolean ret = false;
        EditText heightText = (EditText)findViewById(R.id.height);
        String heightStr = heightText.getText().toString();
        try {

        // Only text that is empty or not a number is rejected; any integer, including 0, passes.
        height = Integer.parseInt(heightStr);
        }catch(NumberFormatException e){
            Toast.makeText(this,R.string.height_input_error,Toast.LENGTH_SHORT).show();
            return ret;
        }
        Calendar now = Calendar.getInstance();
        // compareTo compares full instants, including the time of day, against the current moment.
        if(c.compareTo(now) >0){
            Toast.makeText(this,R.string.date_after_now,Toast.LENGTH_SHORT).show();
        }else {
            // Example: 12 April 1985 gives 1985, then 1985*100+4 = 198504, then 198504*100+12 =
            // 19850412; MONTH is zero-based, hence the +1.
            birth = 0;
            birth += c.get(Calendar.YEAR);
            birth = birth * 100 + c.get(Calendar.MONTH) + 1;
            birth = birth * 100 + c.get(Calendar.DAY_OF_MONTH);

            TextView genderText = (TextView) findViewById(R.id.gender);
            String genderStr = genderText.getText().toString();
            // Gender is matched by its displayed string, so the picker options and these resource
            // strings must be identical.
            if (genderStr.equals(getString(R.string.male))) {
                gender = 1;
            } else if (genderStr.equals(getString(R.string.female))) {
                gender = 2;
            } else {
                Toast.makeText(this, R.string.gender_input_error, Toast.LENGTH_SHORT).show();
                return ret;
            }
            ret = true;
        }
        return ret;
    }
}
