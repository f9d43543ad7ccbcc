/*
 * Entry screen. It initialises the current user, hosts FitnessDataFragment for the weight list,
 * and routes menu items to adding a weight, the activity list, body info and the account pages.
 * Screens started for a result return here, and any RESULT_OK refreshes the fragment. The pause
 * time is stored in FitnessApplication. On resume, a long enough absence opens the verify page in
 * WebBrowser when a verify URL is available.
 */
package com.jx.fitness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.jx.fitness.Identity.CurrentUser;
import com.jx.fitness.Util.UrlUtil;
import com.jx.fitness.data.WeightData;
import com.umeng.analytics.MobclickAgent;

/**
 * 程序入口：显示体重记录，菜单进入添加体重、活动、身体信息和账号
 */
public class MainActivity extends ActionBarActivity {
    private FitnessDataFragment dataFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the fragment is added, so the current user is set up before the screen is
        // built.
        CurrentUser.Init(this);
        dataFragment = new FitnessDataFragment();
        // Replacing android.R.id.content makes the fragment the whole screen, and a recreated
        // activity swaps in a new fragment.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, dataFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 离开超过五分钟后回来，需要重新验证密码
        String verifyUrl = UrlUtil.GetServerSignVerfify();
        // A value of 0 means no pause has been recorded, as on first start, so no verify page
        // opens.
        long lastPause = FitnessApplication.getLastPause();
        // Both times come from elapsedRealtime, so changing the wall clock does not affect the
        // gap. For example, a pause at 1,000,000 ms and a resume at 1,400,000 ms give 400,000 ms
        // to compare with timeIntervel.
        if(lastPause != 0 && SystemClock.elapsedRealtime() - lastPause > FitnessApplication.timeIntervel && verifyUrl != null) {
            OpenBrowser(verifyUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        FitnessApplication.setLastPause(SystemClock.elapsedRealtime());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()){
            case R.id.action_add_weight:
                // Every screen uses request code 0, because onActivityResult refreshes on
                // RESULT_OK without checking which screen answered.
                startActivityForResult(new Intent(this, AddWeightActivity.class), 0);
                break;
            case R.id.action_activity:
                startActivity(new Intent(this, ActivityListActivity.class));
                break;
            case R.id.action_bmi:
                startActivity(new Intent(this, EditBmiActivity.class));
                break;
            case R.id.action_sign_in:
                OpenBrowser(UrlUtil.GetServerSign());
                break;
            case R.id.action_sign_out:
                // Reset clears the stored user, and the fragment then reloads to show the
                // signed-out state.
                CurrentUser.GetInstance().Reset(this);
                dataFragment.Refresh();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * DataDetail is started for a result, so a RESULT_OK from it refreshes the list.
     */
    public void NavToDataDetail(WeightData data) {
        Intent intent = new Intent(this, DataDetail.class);
        intent.putExtra("data", data);
        startActivityForResult(intent, 0);
    }

    /**
     * WebBrowser loads whatever is passed in the "url" extra.
     */
    private void OpenBrowser(String url) {
        Intent intent = new Intent(this, WebBrowser.class);
        intent.putExtra("url", url);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 删除记录、登录或添加体重成功后刷新列表
        if(resultCode == Activity.RESULT_OK) {
            dataFragment.Refresh();
        }
    }
}
