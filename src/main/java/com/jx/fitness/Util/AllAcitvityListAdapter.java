/*
 * Renders each activity record as one list row holding its name and its end time formatted as
 * year/month/day. Every row is inflated fresh from the activity_all_item layout, which is also the
 * resource handed to the ArrayAdapter constructor.
 */
package com.jx.fitness.Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jx.fitness.R;
import com.jx.fitness.data.UserActivityRecord;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 当前所有活动列表适配器
 */
public class AllAcitvityListAdapter extends ArrayAdapter<UserActivityRecord> {
    public AllAcitvityListAdapter(Context context, List<UserActivityRecord> objects) {
        super(context, R.layout.activity_all_item, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Row text comes only from Name and EndTime. EndTime is read as epoch milliseconds, so a
        // value of 0 still prints a date rather than leaving the field empty.
        UserActivityRecord data = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_all_item, parent, false);
        TextView name = (TextView)view.findViewById(R.id.activity_name);
        name.setText(data.Name);
        TextView order = (TextView)view.findViewById(R.id.order_info);
        //记录结束时间 目前没有开始时间
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(data.EndTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        String formatted = format.format(c.getTime());
        order.setText(formatted);
        return view;
    }
}
