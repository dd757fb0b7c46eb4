/*
 * Binds points records to item_points_list rows for a ListView, keeping a view holder in each
 * row's tag so recycled rows skip the findViewById lookups. The sign shown comes only from the
 * isExpense flag fixed at construction, so one adapter shows either income or spending.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.PrintsResult;
import com.elvimex.icheck.util.DateFormatter;

import java.util.List;

/**
 * 积分明细：收入或支出的积分记录。isExpense 为 true 时数值前显示 "-"，否则 "+"。
 */
public class PointsListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;

    private List<PrintsResult.ContentBean.VipPointsInListBean> records;

    private boolean isExpense;

    public PointsListAdapter(Context context, List<PrintsResult.ContentBean.VipPointsInListBean> records, boolean isExpense)
    {
        this.records = records;
        this.isExpense = isExpense;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, giving zero rows instead of a crash.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position)
    {
        return records.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A new row gets its holder stored as the view tag. A recycled row still carries the
        // holder it got when created, since this adapter has one row type.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_points_list, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_points_title_item);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_points_time_item);
            holder.valueView = (TextView) convertView.findViewById(R.id.tv_points_value_item);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        PrintsResult.ContentBean.VipPointsInListBean record = records.get(position);
        holder.titleView.setText(record.getPointsTitle());
        // Every field is set on each call because a recycled row still shows the previous record.
        // So a missing createTime writes blank text instead of leaving the old time.
        holder.timeView.setText(record.getCreateTime() == null ? "" :
                DateFormatter.formatDate(record.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
        // Math.abs drops the server's own sign: a value of -30 shows as "-30" when isExpense is
        // true and as "+30" when false.
        holder.valueView.setText((isExpense ? "-" : "+") + Math.abs(record.getPointsValue()));
        return convertView;
    }

    class ViewHolder
    {
        TextView titleView;
        TextView timeView;
        TextView valueView;
    }
}
