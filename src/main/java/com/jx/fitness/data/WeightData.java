/*
 * Holds one weight entry: a time in epoch milliseconds, a weight, an owner id and a picture path,
 * with Id at -1 until it is assigned.
 */
package com.jx.fitness.data;

import java.io.Serializable;
import java.util.Calendar;

public class WeightData implements Serializable {
    public int Id = -1;
    public long Time;
    public double Weight;
    public long User;
    public String picturePath = "";

    public WeightData() {
    }

    /**
     * When time is null nothing is copied, so the object keeps Time 0, Weight 0, User 0 and an
     * empty picture path.
     */
    public WeightData(Calendar time, double weight, long user, String pic) {
        if (time != null) {
            this.Time = time.getTimeInMillis();
            this.Weight = weight;
            this.User = user;
            this.picturePath = pic;
        }
    }
}
