/*
 * Sends single activity changes and check-ins for the current user to the server, and mirrors them
 * into the local database once the server accepts them. Every method posts the same form: version
 * 1, the current user's email and a JSON payload built by JsonHelper, so CurrentUser must be
 * initialised first. A reply counts as accepted only when the HTTP status is 200 and its "code"
 * field is 0; then the local write happens and the callback runs. A refused reply or a network
 * failure shows a short error toast, and the callback is not called.
 */
package com.jx.fitness.Process;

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
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncActivityProcess {
	
	static final String dataKey="data";
	static final String versionKey="version";
	static final String userKey="user";
	/**
	 * Server base address, read once when the class is loaded; each method appends its own path.
	 */
	static final String urlBase=UrlUtil.GetServerBase();
	static final String timestampKey="timestamp";
	
	public static void Add(final UserActivityRecord record, final NetworkCallback callback) throws JSONException{
		String data=JsonHelper.FormActivityJson(record);
		
		RequestParams params=new RequestParams();
		params.put(versionKey, 1);
		params.put(userKey, CurrentUser.GetInstance().GetEmail());
		params.put(dataKey, data);

		
		// The request is asynchronous: this method returns before the handler below runs, so the
		// record is not stored locally yet.
		HttpUtil.post(urlBase+"upload/addactivity", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// A success reply whose status is not 200 is ignored silently, with no toast and
				// no callback.
				if(statusCode==200){
					try {
						int code=response.getInt("code");
						if(code==0)
						{
							String id=response.getString("id");
							// The server-assigned id is put on the record before the local insert,
							// so the local row carries the server id.
							record.ObjId=id;
							QueryData queryData=new QueryData(FitnessApplication.getContext());
							queryData.AddActivity(record);
							callback.Callback();
						}
						else{
							Toast.makeText(FitnessApplication.getContext(), FitnessApplication.getContext().getString(R.string.activity_add_error), Toast.LENGTH_SHORT).show();
						}
				    }catch (JSONException e) {
						// A malformed reply is only printed, with no toast, no local change and no
						// callback.
						e.printStackTrace();						
					}
				}
			}
			// Network or HTTP-level failure; the local database is left as it was.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(FitnessApplication.getContext(), FitnessApplication.getContext().getString(R.string.activity_add_error), Toast.LENGTH_SHORT).show();
			}
        });
	}
	
	public static void Del(final UserActivityRecord record, final NetworkCallback callback) throws JSONException{
		String data=JsonHelper.FormDelActivityJson(record);
		
		RequestParams params=new RequestParams();
		params.put(versionKey, 1);
		params.put(userKey, CurrentUser.GetInstance().GetEmail());
		params.put(dataKey, data);

		
		HttpUtil.post(urlBase+"upload/delactivity", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(statusCode==200){
					try {
						int code=response.getInt("code");
						if(code==0)
						{
							QueryData queryData=new QueryData(FitnessApplication.getContext());
							// The local row is deleted by the record's local Id, and only after
							// the server confirms.
							queryData.DelActivity(record.Id);
							callback.Callback();
						}
						else{
							Toast.makeText(FitnessApplication.getContext(), FitnessApplication.getContext().getString(R.string.activity_del_error), Toast.LENGTH_SHORT).show();
						}
				    }catch (JSONException e) {
						e.printStackTrace();						
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(FitnessApplication.getContext(), FitnessApplication.getContext().getString(R.string.activity_del_error), Toast.LENGTH_SHORT).show();

			}
        });
	}
	
	/**
	 * Posts a check-in for several records at once; checktime travels as its own form field next
	 * to the JSON list.
	 */
	public static void Check(final List<UserActivityRecord> records, final int checktime, final NetworkCallback callback) throws JSONException{
		String data=JsonHelper.FormCheckActivityJson(records);
		
		RequestParams params=new RequestParams();
		params.put(versionKey, 1);
		params.put(userKey, CurrentUser.GetInstance().GetEmail());
		params.put(dataKey, data);
		params.put("checktime", checktime);

		
		HttpUtil.post(urlBase+"upload/checkactivity", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(statusCode==200){
					try {
						int code=response.getInt("code");
						if(code==0)
						{
							// The server's check time is applied to the user and to every record
							// in the list, so all records share one check time.
							long time=response.getLong("time");
							QueryData queryData=new QueryData(FitnessApplication.getContext());
							queryData.CheckUser(time);
							
							for(UserActivityRecord r:records){
								queryData.CheckActivity(r,time);
							}
							callback.Callback();
						}
						else{
							Toast.makeText(FitnessApplication.getContext(), FitnessApplication.getContext().getString(R.string.activity_check_error), Toast.LENGTH_SHORT).show();
						}
				    }catch (JSONException e) {
						e.printStackTrace();						
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(FitnessApplication.getContext(), FitnessApplication.getContext().getString(R.string.activity_check_error), Toast.LENGTH_SHORT).show();

			}
        });
	}
	
	public static void Update(final UserActivityRecord record, final NetworkCallback callback) throws JSONException{
		String data=JsonHelper.FormUpadteActivityJson(record);
		
		RequestParams params=new RequestParams();
		params.put(versionKey, 1);
		params.put(userKey, CurrentUser.GetInstance().GetEmail());
		params.put(dataKey, data);

		
		HttpUtil.post(urlBase+"upload/updateactivity", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(statusCode==200){
					try {
						int code=response.getInt("code");
						if(code==0)
						{
							// Only the callback runs; this method writes nothing to the local
							// database.
							callback.Callback();
						}
						else{
							Toast.makeText(FitnessApplication.getContext(), FitnessApplication.getContext().getString(R.string.activity_update_error), Toast.LENGTH_SHORT).show();
						}
				    }catch (JSONException e) {
						e.printStackTrace();						
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(FitnessApplication.getContext(), FitnessApplication.getContext().getString(R.string.activity_update_error), Toast.LENGTH_SHORT).show();

			}
        });
	}
}
