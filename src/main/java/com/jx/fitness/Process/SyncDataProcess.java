/*
 * Keeps the current user's weight log, activities and profile in step with the server. Local
 * weight edits are queued as change commands in the database and pushed by SyncDelta, which clears
 * the queue only after a 200 reply. SyncAll queues every stored weight and uploads the full list,
 * and SyncTolocal replaces local weights and activities with the server's copy. Each transfer
 * marks the user SYNCING before posting, then SUCCEED or FAILED afterwards. The returned server
 * timestamp is kept on CurrentUser and in the database.
 */
package com.jx.fitness.Process;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jx.fitness.FitnessApplication;
import com.jx.fitness.Identity.CurrentUser;
import com.jx.fitness.R;
import com.jx.fitness.Util.HttpUtil;
import com.jx.fitness.Util.JsonHelper;
import com.jx.fitness.Util.NetworkCallback;
import com.jx.fitness.Util.UrlUtil;
import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.UserActivityRecord;
import com.jx.fitness.data.UserData;
import com.jx.fitness.data.WeightData;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataProcess {
	
	static final String dataKey="data";
	static final String versionKey="version";
	static final String userKey="user";
	static final String urlBase=UrlUtil.GetServerBase();
	static final String timestampKey="timestamp";
	
	public static void SyncAll(final Context context) throws JSONException{
		final QueryData queryData=new QueryData(context);
		List<WeightData> weightDatas=queryData.GetWeight();
		// Every stored weight is queued as an add command first, so if the upload fails the queue
		// still holds the whole log for a later SyncDelta.
		for(WeightData weightData:weightDatas){
			String changeCmd=JsonHelper.FormWeightAddJson(weightData.Time, weightData.Weight);
			queryData.AddChange(changeCmd);
		}
		
		String data=JsonHelper.FormWeightJson(weightDatas);
		
		RequestParams params=new RequestParams();
		params.put(versionKey, 1);
		params.put(userKey, CurrentUser.GetInstance().GetEmail());
		params.put(dataKey, data);

		// Only memory changes here; the status reaches preferences when a handler calls Save.
		CurrentUser.GetInstance().SetSyncStatus(UserData.SyncStatus.SYNCING);
		
		HttpUtil.post(urlBase+"upload/alldata", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if(statusCode==200){
					CurrentUser.GetInstance().SetSyncStatus(UserData.SyncStatus.SUCCEED);
					CurrentUser.GetInstance().Save(context);
					// Queued changes are dropped only on a 200 reply, and this handler does not
					// update the stored timestamp.
					queryData.ClearAllChanges();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				CurrentUser.GetInstance().SetSyncStatus(UserData.SyncStatus.FAILED);	
				CurrentUser.GetInstance().Save(context);
			}
        });
	}
	
	public static void SyncTolocal(final Context context, final NetworkCallback callback){
		RequestParams params=new RequestParams();
		params.put(versionKey, 1);
		params.put(userKey, CurrentUser.GetInstance().GetEmail());
		params.put(timestampKey, CurrentUser.GetInstance().GetTimestamp());

		CurrentUser.GetInstance().SetSyncStatus(UserData.SyncStatus.SYNCING);
		
		HttpUtil.post(urlBase+"download/alldata", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				if(statusCode==200){
					try {
						QueryData queryData=new QueryData(context);

						
						int version=response.getInt("version");
						// Weights are replaced only when the reply has version 1, code 0 and type
						// 1; other replies leave local weights alone, but the activities below are
						// still read.
						if(version==1){
							int code=response.getInt("code");
				    		if(code==0){
				    			int type=response.getInt("type");
				    			if(type==1){
				    				long timestamp=response.getLong("timestamp");
									CurrentUser.GetInstance().SetTimestamp(timestamp);
									
									String datas=response.getString("data");
									
									JSONArray jsonArray=new JSONArray(datas);
				
									List<WeightData> weightDatas=new ArrayList<WeightData>();
									
									for(int i=0;i<jsonArray.length();++i)
									{
										WeightData weightData=new WeightData();
										JSONObject row=jsonArray.getJSONObject(i);
										weightData.Time=row.getLong("time");
										// Weight arrives as an integer scaled by 1000, and
										// dividing as a double keeps the fraction: 72500 becomes
										// 72.5.
										double weightint=row.getInt("weight");
										weightData.Weight=weightint/1000;
										weightData.User=CurrentUser.GetInstance().GetId();
										
										weightDatas.add(weightData);
									}
									
									// Keep picture paths of already stored entries with the same time
									List<WeightData> weightExist=queryData.GetWeightWithAddition();
									// Server rows carry no picture path; a match needs an
									// identical Time, and only the first server row with that time
									// receives the path.
									for(WeightData pic:weightExist){
										for(WeightData item:weightDatas){
											if(pic.Time==item.Time){
												item.picturePath=pic.picturePath;
												break;
											}
										}
									}
									
									// The weight table is rebuilt from the server list, then the
									// user's database timestamp is set to the new value.
									queryData.ResetWeight(weightDatas);
									
									queryData.UpdateTimestamp(CurrentUser.GetInstance().GetId(), CurrentUser.GetInstance().GetTimestamp());
								}
				    		}
						}
						
						String acitvities=response.getString("activitydata");
						if(acitvities!=null)
						{
							JSONObject jsonObj= new JSONObject(acitvities);

							// Check times are parsed in their own try, so a reply without them
							// still loads the activity list.
							try {
								long checktime = jsonObj.getLong("checktime");							
								long lastCheck = jsonObj.getLong("lastcheck");
								queryData.UpdateUser(checktime, lastCheck);	
							} catch (JSONException e) {
								Log.d("SyncDataProcess", "parse activity checktime error");
							}
							
							JSONArray jsonArray=jsonObj.getJSONArray("activity");
							// All local activities are cleared before reinsertion, and each server
							// check is tied to the new local id returned by AddActivity.
							queryData.ClearActivity();
							
							for(int i=0;i<jsonArray.length();++i)
							{
								UserActivityRecord record=new UserActivityRecord();
								JSONObject row=jsonArray.getJSONObject(i);
								record.ObjId=row.getString("_id");
								record.Name=row.getString("activityname");
								record.Description=row.getString("activitydes");
								record.StartTime=row.getLong("start");
								record.EndTime= row.getLong("end");
								record.SourceId=row.getLong("source");
								record.TimesEveryWeek=row.getInt("timesinweek");
								record.User=CurrentUser.GetInstance().GetId();
								long activityid=queryData.AddActivity(record);
								
								JSONArray checks=row.getJSONArray("checks");
								if(checks!=null)
								{
									for(int j=0;j<checks.length();++j)
									{
										long time=checks.getLong(j);	
										queryData.CheckActivity(activityid, time);
									}
								}
							}
						}
						// Reached only if every parse above succeeded; it sets the timestamp from
						// the reply and marks the sync SUCCEED.
						SucceedCallback(statusCode,response);
					}catch (JSONException e) {
						// Any parse failure marks the sync FAILED, and database writes already
						// made above are kept.
						e.printStackTrace();						
						CurrentUser.GetInstance().SetSyncStatus(UserData.SyncStatus.FAILED);
					}

				}
				// Save and the callback run for every success reply, even a non-200 one, which
				// leaves the status at SYNCING.
				CurrentUser.GetInstance().Save(context);
				callback.Callback();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				CurrentUser.GetInstance().SetSyncStatus(UserData.SyncStatus.FAILED);
				CurrentUser.GetInstance().Save(context);

				callback.Callback();
			}
        });
	}
	
	/**
	 * Fetches the profile by email. SucceedCallback runs first, so any 200 reply sets the status
	 * to SUCCEED, even when code is not 0.
	 */
	public static void SyncUserInfo(){
		RequestParams params=new RequestParams();
		params.put("email", CurrentUser.GetInstance().GetEmail());

		HttpUtil.get(urlBase+"userinfo", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				SucceedCallback(statusCode, response);
				if(statusCode==200){
					try {
						int code=response.getInt("code");
						if(code==0)
						{
							QueryData queryData=new QueryData(FitnessApplication.getContext());

							JSONObject info=response.getJSONObject("userinfo");
							String genderStr=info.getString("gender");
							int birth=info.getInt("birth");
							int height=info.getInt("height");
							
							// The letter M maps to 1 and F to 2, and any other value gives 0;
							// UpdateUserInfo uses the reverse mapping.
							int gender=0;
							if(genderStr.equals("M"))
								gender=1;
							else if(genderStr.equals("F"))
								gender=2;
							
							UserData userData=new UserData();
							// The current email is set so that UpateUserInfo's email check passes
							// and the fields are copied.
							userData.Email=CurrentUser.GetInstance().GetEmail();
							userData.height=height;
							userData.birth=birth;
							userData.gender=gender;
							CurrentUser.GetInstance().UpateUserInfo(userData);
							
							queryData.UpdateUser();
						}
						else{
							Toast.makeText(FitnessApplication.getContext(), FitnessApplication.getContext().getString(R.string.update_user_info_error), Toast.LENGTH_SHORT).show();
						}
				    }catch (JSONException e) {
						e.printStackTrace();						
					}
				}
			}
			
			// Failures are ignored, with no toast and no status change.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}
        });
	}
	
	public static void SyncAddWeight(final Context context, WeightData wdata){
		QueryData queryData=new QueryData(context);
		String data=JsonHelper.FormWeightAddJson(wdata.Time, wdata.Weight);
		// A negative result from AddChange skips the push; otherwise the change is queued before
		// any network call, so it survives a failed upload.
		if(queryData.AddChange(data)>=0){
			SyncDelta(context);
		}
	}
	
	public static void SyncDelWeight(final Context context, long time){
		QueryData queryData=new QueryData(context);
		String data=JsonHelper.FormWeightDelJson(time);
		if(queryData.AddChange(data)>=0){
			SyncDelta(context);
		}
	}
	
	/**
	 * Shared 200 handling: a missing timestamp is only printed, and the status is set to SUCCEED
	 * regardless.
	 */
	private static void SucceedCallback(int statusCode, JSONObject response){
		if(statusCode==200){
			try {
				long timestamp=response.getLong("timestamp");
				
				CurrentUser.GetInstance().SetTimestamp(timestamp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			CurrentUser.GetInstance().SetSyncStatus(UserData.SyncStatus.SUCCEED);
		}
	}
	
	public static void SyncDelta(final Context context){
		final QueryData queryData=new QueryData(context);
		List<String> cmds=queryData.GetAllUnsavedChange();
		// When the queue is empty, nothing is posted and the status is left untouched.
		if(cmds.size()==0)
			return;
		
		String data=JsonHelper.FormWeightDeltaJson(cmds);
		
		RequestParams params=new RequestParams();
		params.put(versionKey, 1);
		params.put(userKey, CurrentUser.GetInstance().GetEmail());
		params.put(dataKey, data);
	
		CurrentUser.GetInstance().SetSyncStatus(UserData.SyncStatus.SYNCING);
				
		HttpUtil.post(urlBase+"upload/deltadata", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// SucceedCallback already sets the timestamp on CurrentUser; the block below also
				// writes it to the user's database row.
				SucceedCallback(statusCode,response);
				if(statusCode==200){
					queryData.ClearAllChanges();
					try {
						long timestamp=response.getLong("timestamp");
						queryData.UpdateTimestamp(CurrentUser.GetInstance().GetId(), timestamp);
						CurrentUser.GetInstance().SetTimestamp(timestamp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				CurrentUser.GetInstance().Save(context);

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The queue is not cleared on failure, so the commands stay queued for a later
				// SyncDelta.
				CurrentUser.GetInstance().SetSyncStatus(UserData.SyncStatus.FAILED);
				CurrentUser.GetInstance().Save(context);
			}
        });
	}
	
	public static void UpdateUserInfo(final UserData userData, final NetworkCallback callback) throws JSONException{
		final QueryData queryData=new QueryData(FitnessApplication.getContext());

		RequestParams params=new RequestParams();
		params.put("email", userData.Email);
		
		// A gender of 0 or any other value sends no gender field; birth and height are always
		// sent.
		if(userData.gender==1)
			params.put("gender", "M");
		else if(userData.gender==2)
			params.put("gender", "F");

		params.put("birth", userData.birth);
		params.put("height", userData.height);

		
		HttpUtil.post(urlBase+"userinfo", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								
				if(statusCode==200){
					try {
						int code=response.getInt("code");
						if(code==0)
						{							
							// Memory and database are updated only after the server accepts the
							// change with code 0.
							CurrentUser.GetInstance().UpateUserInfo(userData);			
							queryData.UpdateUser();
							callback.Callback();
						}
						else{
							Toast.makeText(FitnessApplication.getContext(), FitnessApplication.getContext().getString(R.string.update_user_info_error), Toast.LENGTH_SHORT).show();
						}
				    }catch (JSONException e) {
						e.printStackTrace();						
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(FitnessApplication.getContext(), FitnessApplication.getContext().getString(R.string.update_user_info_error), Toast.LENGTH_SHORT).show();
			}
        });
	}
}
