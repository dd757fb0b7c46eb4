/*
 * Fills a ListView with a single placeholder row that shows the text passed to the constructor.
 * getCount is fixed at 1 whatever the text. getItem and getItemId return null and 0, so the row
 * carries no data a caller could act on.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvimex.icheck.R;

public class NoDataAdapter extends BaseAdapter
{
    private LayoutInflater inflater;

    private String text;

    public NoDataAdapter(Context context,String text)
    {
        if(context!=null)
        {
            this.text=text;
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount()
    {
        // Always one row, even when text is null or empty.
        return 1;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder=null;
        if(convertView==null)
        {
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.layout_nodata_listview_item, null);
            holder.textView=(TextView) convertView.findViewById(R.id.tv_Bar_nodata_listView_item);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        // The text is set on every bind, whether the row is new or reused.
        holder.textView.setText(text);
        return convertView;
    }

    class ViewHolder
    {
        TextView textView;
    }
}
