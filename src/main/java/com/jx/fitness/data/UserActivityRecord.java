/*
 * Carries one activity in memory, or a header entry flagged by IsTag whose Tag text reads as
 * optional or required. Weekly frequency is an int from zero to seven that maps to localized
 * strings read through the application context. getFreStringList returns the same strings in index
 * order, so an array index and a TimesEveryWeek value line up. Defaults are set when the object is
 * built, with the start time at now and the user taken from CurrentUser.
 */
package com.jx.fitness.data;

import com.jx.fitness.FitnessApplication;
import com.jx.fitness.Identity.CurrentUser;
import com.jx.fitness.R;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Serializable, and every field is a primitive or a String.
 */
public class UserActivityRecord implements Serializable {
    public boolean IsTag = false;
    /**
     * Captured at construction in epoch milliseconds, so a record that never sets it starts at its
     * creation time.
     */
    public long StartTime = Calendar.getInstance().getTimeInMillis();
    public long EndTime;
    public String Name;
    public String Description;
    public int TimesEveryWeek = 0;
    public int TimesLeft;

    public long Id;
    public long SourceId = 0;
    /**
     * Filled from the current-user singleton at construction, so a new record carries whatever id
     * CurrentUser holds at that moment unless reassigned.
     */
    public long User = CurrentUser.GetInstance().GetId();
    public String ObjId;
    public int Over = 0;
    public boolean IsOptional = true;
    public boolean IsCheck = false;
    public String Tag = "";

    /**
     * Builds a header entry rather than an activity. Only IsTag and Tag are set, and Tag holds the
     * optional or required label from resources. The other fields keep their defaults, including
     * the constructor's start time and user.
     */
    public static UserActivityRecord GetTag(boolean optional){
        UserActivityRecord action = new UserActivityRecord();
        action.IsTag = true;
        if (optional) {
            action.Tag = FitnessApplication.getContext().getResources().getString(R.string.activity_option);
        } else {
            action.Tag = FitnessApplication.getContext().getResources().getString(R.string.activity_must);
        }
        return action;
    }

    /**
     * Maps TimesEveryWeek 0 to 7 to its label, for example 3 gives the activity_fre_three text.
     * Any other value, such as 8 or -1, matches no case and returns an empty string.
     */
    public String GetFrequent() {
        String ret = "";
        switch (TimesEveryWeek) {
            case 0:
                ret = FitnessApplication.getContext().getResources().getString(R.string.activity_fre_none);
                break;
            case 1:
                ret = FitnessApplication.getContext().getResources().getString(R.string.activity_fre_one);
                break;
            case 2:
                ret = FitnessApplication.getContext().getResources().getString(R.string.activity_fre_two);
                break;
            case 3:
                ret = FitnessApplication.getContext().getResources().getString(R.string.activity_fre_three);
                break;
            case 4:
                ret = FitnessApplication.getContext().getResources().getString(R.string.activity_fre_four);
                break;
            case 5:
                ret = FitnessApplication.getContext().getResources().getString(R.string.activity_fre_five);
                break;
            case 6:
                ret = FitnessApplication.getContext().getResources().getString(R.string.activity_fre_six);
                break;
            case 7:
                ret = FitnessApplication.getContext().getResources().getString(R.string.activity_fre_seven);
                break;
        }
        return ret;
    }

    /**
     * Builds all eight labels on every call. Element i equals what GetFrequent returns when
     * TimesEveryWeek is i, for i from 0 to 7.
     */
    public static String[] getFreStringList(){
        String[] ret = new String[]{
                FitnessApplication.getContext().getResources().getString(R.string.activity_fre_none),
                FitnessApplication.getContext().getResources().getString(R.string.activity_fre_one),
                FitnessApplication.getContext().getResources().getString(R.string.activity_fre_two),
                FitnessApplication.getContext().getResources().getString(R.string.activity_fre_three),
                FitnessApplication.getContext().getResources().getString(R.string.activity_fre_four),
                FitnessApplication.getContext().getResources().getString(R.string.activity_fre_five),
                FitnessApplication.getContext().getResources().getString(R.string.activity_fre_six),
                FitnessApplication.getContext().getResources().getString(R.string.activity_fre_seven),
        };
        return ret;
    }
}
