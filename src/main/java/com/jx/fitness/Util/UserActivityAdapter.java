/*
 * Fills a grouped activity list in which each record is either a group heading or an activity row.
 * Activity rows show the name, a weekly progress or frequency text, and a checkbox. Ticking the
 * box stores the state on the record and then calls the ViewUpdateInterface given to the
 * constructor, so the owning screen can react.
 */
package com.jx.fitness.Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jx.fitness.FitnessApplication;
import com.jx.fitness.R;
import com.jx.fitness.data.UserActivityRecord;

import java.util.List;

/**
 *活动列表适配器
 */
public class UserActivityAdapter extends ArrayAdapter<UserActivityRecord> {
    private ViewUpdateInterface viewUpdate;
    public UserActivityAdapter(Context context, List<UserActivityRecord> objects, ViewUpdateInterface update) {
        super(context, R.layout.activity_item, objects);
        viewUpdate = update;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        //分离标签和实体列表
        View view;
        final UserActivityRecord data = getItem(position);
        // IsTag decides the layout: heading records show only their Tag, while activity records
        // use the activity_item layout.
        if(!data.IsTag) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.activity_item, parent, false);
            TextView name = (TextView) view.findViewById(R.id.activity_name);
            name.setText(data.Name);
            TextView times = (TextView) view.findViewById(R.id.times_left);
            // A weekly target of 0 shows the record's frequency text. Otherwise the remaining
            // count sits between two string resources; for example, TimesLeft 2 gives head + "2" +
            // tail.
            if (data.TimesEveryWeek == 0) {
                times.setText(data.GetFrequent());
            } else {
                times.setText(FitnessApplication.getContext().getString(R.string.activity_this_week_left_head) + data.TimesLeft + FitnessApplication.getContext().getString(R.string.activity_this_week_left_tail));
            }

            final CheckBox cb = (CheckBox) view.findViewById(R.id.activity_check);
            cb.setChecked(data.IsCheck);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //将状态更改到前端对象上
                    data.IsCheck = cb.isChecked();
                    viewUpdate.Update();
                }
            });
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.activity_group_head, parent, false);
            TextView tag = (TextView) view.findViewById(R.id.list_tag);
            tag.setText(data.Tag);
        }

        return view;
    }
}
