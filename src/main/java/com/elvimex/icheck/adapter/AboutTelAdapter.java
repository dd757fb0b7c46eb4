/*
 * Lists groups of phone numbers, one row per group: each row shows the group's getType as a title
 * above an inner ListView that is fed by a new TelAdapter over that group's getTel list. The
 * constructor keeps the list, the context and an inflater. getView reuses inflated rows through a
 * ViewHolder stored in the row's tag, so the findViewById lookups run once per inflated row. After
 * the inner adapter is set, ListViewUtil.setListViewHeightBasedOnChildren is called on the nested
 * list.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.About_tel;
import com.elvimex.icheck.util.ListViewUtil;

import java.util.List;

public class AboutTelAdapter extends BaseAdapter
{
    private Context context;

    private List<About_tel.ConTelBean> telGroups;

    private LayoutInflater inflater;

    public AboutTelAdapter(Context context, List<About_tel.ConTelBean> telGroups)
    {
        // With a null context no field is set, so getCount and getItem treat the list as empty.
        if(context!=null)
        {
            this.telGroups=telGroups;
            inflater=LayoutInflater.from(context);
            this.context=context;
        }
    }

    @Override
    public int getCount()
    {
        return telGroups==null?0:telGroups.size();
    }

    @Override
    public Object getItem(int position)
    {
        return telGroups==null?null:telGroups.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        About_tel.ConTelBean group=telGroups.get(position);
        ViewHolder holder=null;
        if(convertView==null)
        {
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.about_tel_item, null);
            holder.typeView=(TextView) convertView.findViewById(R.id.listView_tel_title);
            holder.telListView=(ListView)convertView.findViewById(R.id.listView_tel_item);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        holder.typeView.setText(group.getType());

        // A new inner adapter is built on every bind, recycled rows included, so the nested list
        // shows the numbers of the group at this position rather than the group the row showed
        // before.
        TelAdapter adapter=new TelAdapter(context, group.getTel());

        holder.telListView.setAdapter(adapter);

        // Called after setAdapter so it works on the rows of the adapter just set.
        ListViewUtil.setListViewHeightBasedOnChildren(holder.telListView);

        return convertView;
    }

    class ViewHolder
    {
        TextView typeView;

        ListView telListView;
    }

}
