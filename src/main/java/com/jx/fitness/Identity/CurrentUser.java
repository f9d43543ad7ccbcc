/*
 * Holds the signed-in user as a process-wide singleton. The user is restored from the "user"
 * shared preferences and the local database, and is written back to those preferences. Init must
 * run first, or GetInstance returns null. For a signed-in user, Init copies the profile from the
 * database; otherwise it reads account, timestamp and sync status from preferences. Setters change
 * memory only, so callers follow them with Save.
 */
package com.jx.fitness.Identity;

import android.content.Context;
import android.content.SharedPreferences;

import com.jx.fitness.FitnessApplication;
import com.jx.fitness.R;
import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.UserActivityRecord;
import com.jx.fitness.data.UserData;

import java.util.Calendar;

public class CurrentUser {

	/**
	 * Null until Init runs; later Init calls return early and keep this instance.
	 */
	private static CurrentUser Instance;
	private UserData user;
	/**
	 * Save writes this as the stored format version, and Init compares the stored value with it to
	 * run one-time upgrades.
	 */
	private final static  int version=2;
	
	private CurrentUser(){
		
	}
	
	public static void Init(Context context){
		if(Instance!=null)
			return;
		
		SharedPreferences pref=context.getSharedPreferences("user", FitnessApplication.MODE_PRIVATE);
		
		Instance=new CurrentUser();
		Instance.user=new UserData();
		
		// Read before ChangeUser below rewrites the key, so the upgrade switch still sees the old
		// version.
		int localversion=pref.getInt("version", 0);
		Instance.user.Id=pref.getLong("user_id", 0);
		QueryData query=new QueryData(context);
		
		if(Instance.user.Id!=0)
		{
			UserData user=query.GetUser(Instance.GetId());
			Instance.user.Email=user.Email;
			Instance.user.timestamp=user.timestamp;
			Instance.user.syncStatus=UserData.SyncStatus.SUCCEED;
			Instance.user.localPsw=pref.getString("local_psw", "");
			
			Instance.user.birth=user.birth;
			Instance.user.gender=user.gender;
			Instance.user.height=user.height;

			Instance.ChangeUser(Instance.user, context);
		}
		else
		{
			Instance.user.Email=pref.getString("user_account", "");
			Instance.user.timestamp=pref.getLong("timestamp", 0);
			// Sync status is stored as an enum ordinal, the same form Save writes.
			Instance.user.syncStatus=UserData.SyncStatus.values()[pref.getInt("sync_status", UserData.SyncStatus.SUCCEED.ordinal())];
		}
		
		// Older stored versions get a default activity added once
		switch(localversion){
		case 0:
		case 1:
			if(Instance.user.Id!=0){
				UserActivityRecord record=new UserActivityRecord();
				record.Name = context.getString(R.string.first_activity_name);
				record.Description = FitnessApplication.getContext().getResources().getString(R.string.activity_des_default);
				
				Calendar c= Calendar.getInstance();
				record.StartTime= c.getTimeInMillis();
				// Rolling YEAR moves only the year, so the record ends on the same date and time
				// one year after it starts.
				c.roll(Calendar.YEAR, 1);
				record.EndTime= c.getTimeInMillis();
				
				record.SourceId=0;
				record.TimesEveryWeek=0;
				
				record.User=Instance.user.Id;
				query.AddActivity(record);
				
				Instance.Save(context);
			}
			break;
		}
	}
	
	public static CurrentUser GetInstance()
	{
		return Instance;
	}
	
	public long GetId(){
		return user.Id;
	}
	
	public String GetEmail(){
		return user.Email;
	}
	
	public String GetLocalPsw(){
		return user.localPsw;
	}
	
	public int GetUserHeight(){
		return user.height;
	}
	
	public int GetUserGender(){
		return user.gender;
	}
	
	public int GetUserBirth(){
		return user.birth;
	}
	
	public void ChangeUser(UserData userdata, Context context){
		if(Instance==null)
			return;
		
		user=userdata;
		Save(context);
	}
	
	/**
	 * Copies height, gender and birth only when the given email equals the held one; this changes
	 * memory only and saves nothing.
	 */
	public void UpateUserInfo(UserData data){
		if(data.Email.equals(user.Email)){
			user.height=data.height;
			user.gender=data.gender;
			user.birth=data.birth;
		}
	}

	public void SetTimestamp(long timestamp){
		user.timestamp=timestamp;
	}
	
	public void SetSyncStatus(UserData.SyncStatus status){
		user.syncStatus=status;
	}
	
	public UserData.SyncStatus GetSyncStatus(){
		if(user==null || user.syncStatus==null)
			return UserData.SyncStatus.SUCCEED;
		return user.syncStatus;
	}
	
	public long GetTimestamp(){
		if(user==null)
			return 0;
		return user.timestamp;
	}
	
	public void Save(Context context){		
		SharedPreferences pref=context.getSharedPreferences("user", FitnessApplication.MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		
		editor.putInt("version", CurrentUser.version);
		editor.putLong("user_id", user.Id);
		// Account, timestamp and status are written only while signed in, so after Reset the
		// earlier values stay in preferences.
		if(user.Id!=0){
			editor.putString("user_account", user.Email);
			editor.putLong("timestamp", user.timestamp);
			editor.putInt("sync_status", user.syncStatus.ordinal());
		}
		editor.apply();
	}
	
	public void ChangeLocalPsw(String psw){
		Context context=FitnessApplication.getContext();
		SharedPreferences pref=context.getSharedPreferences("user", FitnessApplication.MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		if(user.Id!=0){
			editor.putString("local_psw", psw);					
			user.localPsw=psw;
		}
		editor.apply();
	}
	
	/**
	 * Signs out by zeroing the id and saving, so the next Init takes the signed-out branch.
	 */
	public void Reset(Context context){
		if(user!=null){
			user.Id=0;
			
			Save(context);
		}
	}
}
