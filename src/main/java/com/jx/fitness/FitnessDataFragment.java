/*
 * Shows weight history as a chart plus a list. onActivityCreated loads entries for the current tab
 * (week, month or all) through GetData, keeps a reversed copy in dataList for the adapter, adds
 * the chart card as the list header and loads a bundled HTML chart in a WebView, which gets the
 * entries as JSON once the page finishes loading. The tab buttons and Refresh query QueryData
 * again, redraw the chart through its showChart function and refill dataList in place before
 * notifying the adapter. GetData must run first, because it creates the queryData that
 * ShowChartAfter uses. An empty result shows the default image instead of the list.
 */
package com.jx.fitness;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jx.fitness.Util.DataDetailAdapter;
import com.jx.fitness.Util.JsonHelper;
import com.jx.fitness.data.DatabaseHelper;
import com.jx.fitness.data.QueryData;
import com.jx.fitness.data.WeightData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class FitnessDataFragment extends Fragment {
    /**
     * Created once, on first use in GetData, with the application context.
     */
    private DatabaseHelper dbHelper;
    private View view;
    private View headerView;
    private ListView listView;
    private ImageView defaultImg;

    private WebView chart;
    /**
     * Holds entries in the reverse of the query's order; the adapter keeps this same list, so it
     * is changed only in place.
     */
    private List<WeightData> dataList;
    private DataDetailAdapter adapter;

    /**
     * Created again on each GetData call; ShowChartAfter depends on it being set.
     */
    private QueryData queryData;

    /**
     * Starts on the week tab; GetData may switch it to weight_all, and SetDataTabStatus updates it
     * on each tab click.
     */
    private int currentTab = R.id.weight_week;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fitness_data, container, false);
        // Inflated without a parent because it is added to the list as a header instead.
        headerView = inflater.inflate(R.layout.chartcard,null);
        defaultImg = (ImageView)view.findViewById(R.id.default_img);
        listView = (ListView)view.findViewById(R.id.weight_detail);
        // The chart lives in headerView, which is inflated again on every call, so it is taken anew.
        chart = (WebView) headerView.findViewById(R.id.chartView);
        // JavaScript must be on for the showChart calls made through javascript: URLs.
        chart.getSettings().setJavaScriptEnabled(true);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Final so the page-finished listener can reach it; each time the chart page finishes
        // loading, it is drawn with this first list.
        final List<WeightData> weightDatas = GetData();
        if(weightDatas != null){
            // Copied so that reversing it for the list leaves the order passed to the chart
            // unchanged.
            dataList = new ArrayList<WeightData>(weightDatas);
            Collections.reverse(dataList);
            adapter = new DataDetailAdapter(getActivity(),R.layout.data_detail_item,dataList);
            // The header is added before setAdapter, which older platform versions require.
            listView.addHeaderView(headerView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    // Position 0 is the chart header
                    WeightData data = dataList.get(pos - 1);
                    ((MainActivity)getActivity()).NavToDataDetail(data);
                }
            });
            InitTab(headerView);
            chart.loadUrl("file:///android_asset/chart.html");
            chart.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    String data = JsonHelper.FormWeightJson(weightDatas);
                    Log.d("MainActivity", "Show chart data:" + data);
                    // The JSON goes in as a single-quoted string argument to the page's showChart
                    // function.
                    chart.loadUrl("javascript:showChart('" + data + "')");
                }
            });
            // With no entries, the image replaces the whole list, chart header included.
            if (dataList.size() == 0) {
                defaultImg.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }
    private void InitTab(View view){
        final LinearLayout li = (LinearLayout)view.findViewById(R.id.weigthTab);
        // SetDataTabStatus ignores a null layout itself; the checks below guard the buttons.
        SetDataTabStatus(li,currentTab);

        if(li != null) {
            li.setVisibility(View.VISIBLE);
            Button weightWeek = (Button) li.findViewById(R.id.weight_week);
            if (weightWeek != null) {
                weightWeek.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click queries again with a cutoff seven days before the moment of
                        // the click.
                        ShowChartAfter(-7);
                        SetDataTabStatus(li, R.id.weight_week);
                    }
                });
            }
            Button weightMonth = (Button) li.findViewById(R.id.weight_month);
            if (weightMonth != null) {
                weightMonth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowChartAfter(-30);
                        SetDataTabStatus(li, R.id.weight_month);
                    }
                });
            }
            Button weightAll = (Button) li.findViewById(R.id.weight_all);
            if (weightAll != null) {
                weightAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 40000 days is about 109 years, so the cutoff lies before any recorded
                        // entry.
                        ShowChartAfter(-40000);
                        SetDataTabStatus(li, R.id.weight_all);
                    }
                });
            }
        }
    }
    /**
     * Records the tab in currentTab and selects only the child whose id matches; every child of
     * the layout is cast to Button.
     */
    private void SetDataTabStatus(LinearLayout view,int id){
        if(view != null) {
            currentTab = id;
            int childCount = view.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                Button btn = (Button) view.getChildAt(i);
                if (btn != null) {
                    if (btn.getId() == id) {
                        btn.setSelected(true);
                    } else
                        btn.setSelected(false);
                }
            }
        }
    }
    private void ShowChartAfter(int d){
        Calendar c = Calendar.getInstance();
        // Example: d = -30 moves now back 30 days, and that instant in milliseconds is the cutoff
        // passed to GetWeight.
        c.add(Calendar.DATE,d);
        List<WeightData> weightDatas = queryData.GetWeight(c.getTimeInMillis());
        String data = JsonHelper.FormWeightJson(weightDatas);
        chart.loadUrl("javascript:showChart('" + data + "')");

        // Filling the existing list in place keeps the adapter's reference valid for
        // notifyDataSetChanged.
        dataList.clear();
        dataList.addAll(weightDatas);
        Collections.reverse(dataList);
        adapter.notifyDataSetChanged();
    }
    /**
     * Returns the epoch milliseconds d days from now; a negative d gives a past instant.
     */
    private long GetSpecDate(int d){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE,d);
        return c.getTimeInMillis();
    }
    private List<WeightData> GetData(){
        List<WeightData> list = null;
        if(dbHelper == null)
            dbHelper = new DatabaseHelper(FitnessApplication.getContext(),"Fitness.db",null);

        queryData = new QueryData(dbHelper);
        switch (currentTab){
            case R.id.weight_month:
                list = queryData.GetWeight(GetSpecDate(-30));
                break;
            case R.id.weight_week:
                list = queryData.GetWeight(GetSpecDate(-7));
                if(list.size() != 0)
                    break;
                // No data this week: fall back to showing everything
                list = queryData.GetWeight();
                if(list.size() == 0)
                    break;
                // When the week is empty but older data exists, the tab switches to "all" and its
                // button is marked selected to match.
                currentTab = R.id.weight_all;
                if(view != null) {
                    LinearLayout li = (LinearLayout) view.findViewById(R.id.weigthTab);
                    SetDataTabStatus(li, currentTab);
                } else {
                    // Without the fragment's view, null is returned although the list was loaded,
                    // and onActivityCreated then sets nothing up.
                    return null;
                }
                break;
            case R.id.weight_all:
                list = queryData.GetWeight();
                break;
        }
        return list;
    }
    public void Refresh(){
        List<WeightData> weightDatas = GetData();
        // Before onCreateView the views are null and Refresh stops here; GetData has still run and
        // may have changed currentTab.
        if((defaultImg == null) || (listView == null)){
            return;
        }
        // The chart and list are refreshed only when entries exist; otherwise only the visibility
        // changes.
        if (weightDatas.size() == 0) {
            defaultImg.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            defaultImg.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            String data = JsonHelper.FormWeightJson(weightDatas);
            chart.loadUrl("javascript:showChart('" + data + "')");

            dataList.clear();
            dataList.addAll(weightDatas);
            Collections.reverse(dataList);
            adapter.notifyDataSetChanged();
        }
    }
}
