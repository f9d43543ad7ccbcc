/*
 * Keeps state for the whole process in static members: the application context, captured in
 * onCreate for code that has no Context of its own, and a last-pause timestamp with its getter and
 * setter. timeIntervel is 5*60*1000 = 300000 ms, which is five minutes.
 */
package com.jx.fitness;

import android.app.Application;
import android.content.Context;

public class FitnessApplication extends Application {
    private static Context context;
    public static final long timeIntervel = 5*60*1000;
    private static long lastPause = 0;
    public void onCreate(){
        FitnessApplication.context =getApplicationContext();
        lastPause = 0;
    }
    public static Context getContext(){
        return FitnessApplication.context;
    }

    public static long getLastPause() {
        return lastPause;
    }

    public static void setLastPause(long lastPause) {
        FitnessApplication.lastPause = lastPause;
    }
}
