/*
 * Supplies a fixed seven-cell header of weekday labels to the grid above the dates. Each cell is
 * filled from WEEK by its position.
 */
package com.elvimex.icheck.signDate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvimex.icheck.R;

/**
 * 签到日历的星期标题行，从星期日开始，与 SignDateAdapter 的列对齐。
 */
public class WeekAdapter extends BaseAdapter {

    /**
     * This order must match SignDateAdapter's blank count, which treats Sunday as column 0.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private LayoutInflater inflater;

    public WeekAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return WEEK.length;
    }

    @Override
    public Object getItem(int position) {
        return WEEK[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sign_week, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_sign_week_item)).setText(WEEK[position]);
        return convertView;
    }
}
