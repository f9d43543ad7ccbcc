/*
 * Receives sign-up, sign-in and email-verify results from the sign web page through the JavaScript
 * bridge and applies them to the local user state. Each method parses the JSON string, does
 * nothing unless code is 0, and then moves the work onto the UI thread of the hosting activity.
 * Sign-up and sign-in both make the signed user current and start syncing, while verify clears the
 * stored local password. A malformed result is only logged.
 */
package com.jx.fitness.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.jx.fitness.Identity.CurrentUser;
import com.jx.fitness.MainActivity;
import com.jx.fitness.Process.SyncDataProcess;
import com.jx.fitness.WebBrowser;
import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.UserData;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowserInterface {
    /**
     * Must be an Activity, and a WebBrowser for SignVerifyCallback, because the callbacks cast it
     * in order to run work on its UI thread.
     */
    Context mContext;

    public WebBrowserInterface(Context c) {
        mContext = c;
    }

    /**
     * Bridge methods run on a WebView background thread, so the user-store, sync and analytics
     * work is posted with runOnUiThread.
     */
    @JavascriptInterface
    public void SignUpCallback(String res) {
        try {
            final JSONObject result = new JSONObject(res);
            int code = result.getInt("code");
            if(code == 0) {
                Activity activity = (Activity)mContext;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // AddUser supplies the id before ChangeUser, and AssignDataToUser
                                // and UpdateTimestamp both read the current id, so ChangeUser must
                                // come before them and the full sync runs last.
                                QueryData queryData = new QueryData(mContext);
                                UserData user = new UserData();
                                user.Email = result.getString("email");
                                user.timestamp = result.getLong("timestamp");
                                user.Id = queryData.AddUser(user);
                                CurrentUser.GetInstance().ChangeUser(user, mContext);
                                queryData.AssignDataToUser(CurrentUser.GetInstance().GetId());
                                queryData.UpdateTimestamp(CurrentUser.GetInstance().GetId(), CurrentUser.GetInstance().GetTimestamp());
                                //友盟统计 注册用户
                                MobclickAgent.onEvent(mContext, "signup_user");
                                SyncDataProcess.SyncAll(mContext);
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch(JSONException e) {
            // A missing code key or invalid JSON lands here, and nothing else happens.
            Log.d("SignUpCallback", "http res parse error");
        }
    }

    @JavascriptInterface
    public void SignInCallback(String res) {
        try {
            final JSONObject result = new JSONObject(res);
            int code = result.getInt("code");
            if(code == 0) {
                //回调到UI线程
                final Activity activity = (Activity)mContext;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                QueryData queryData = new QueryData(mContext);
                                // A returned Id of 0 means no local user exists for this email, so
                                // one is created before it becomes current.
                                UserData user = queryData.GetUser(result.getString("email"));
                                if(user.Id == 0) {
                                    user.Email = result.getString("email");
                                    user.Id = queryData.AddUser(user);
                                }
                                CurrentUser.GetInstance().ChangeUser(user, mContext);
                                SyncDataProcess.SyncUserInfo();
                                //同步完成跳转到原界面
                                SyncDataProcess.SyncTolocal(mContext, new NetworkCallback() {
                                    @Override
                                    public void Callback() {
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        activity.setResult(Activity.RESULT_OK, intent);
                                        activity.finish();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            Log.d("SignInCallback", "http res parse error");
        }
    }

    @JavascriptInterface
    public void SignVerifyCallback(String res) {
        try {
            JSONObject result = new JSONObject(res);
            int code = result.getInt("code");
            if(code == 0) {
                final WebBrowser activity = (WebBrowser)mContext;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Clearing the local password and then closing the browser ends the
                            // verify flow.
                            CurrentUser.GetInstance().ChangeLocalPsw("");
                            activity.finish();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            Log.d("SignVerifyCallback", "http res parse error");
        }
    }
}
