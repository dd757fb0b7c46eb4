/*
 * Shows each analysis report entry as a row with its getAlysisTitle and getAlysisMemo text,
 * reusing inflated rows through a ViewHolder kept in the view's tag. getItem returns null and
 * getItemId returns 0 for every position, so callers identify entries by position in the list they
 * supplied.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.Diagnosis;

import java.util.List;

public class ReportAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    List<Diagnosis.AnalysisReportBean> reports;
    public ReportAdapter(Context context, List<Diagnosis.AnalysisReportBean> reports){
        // With a null context nothing is stored and the list stays null.
        if (context != null){
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.reports = reports;
        }
    }

    @Override
    public int getCount() {
        // The count is read straight from the list with no null check, so the list must be set
        // before the adapter is attached.
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null){
            view = inflater.inflate(R.layout.text_report_item,null);
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.memoView = (TextView) view.findViewById(R.id.tv_report);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Both texts are set on every bind, so a reused row drops the previous entry's content.
        holder.titleView.setText(reports.get(position).getAlysisTitle());
        holder.memoView.setText(reports.get(position).getAlysisMemo());
        return view;
    }

    class ViewHolder{
        TextView titleView;
        TextView memoView;
    }
}
