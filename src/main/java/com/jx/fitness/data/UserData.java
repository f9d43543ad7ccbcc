/*
 * Holds a user's profile in memory with a sync state that starts as SUCCEED, an id of zero and an
 * empty local password.
 */
package com.jx.fitness.data;

public class UserData {
    public enum SyncStatus {
        SUCCEED,
        FAILED,
        SYNCING
    }

    public long Id = 0;
    public String Name;
    public String Email;
    public int birth;
    public int gender;
    public int height;
    public long timestamp;
    public String localPsw = "";
    public SyncStatus syncStatus = SyncStatus.SUCCEED;
}
