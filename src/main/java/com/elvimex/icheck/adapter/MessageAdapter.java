/*
 * Lists Message entries with their title and getSdate text, and opens MessageDetailsActivity for a
 * tapped entry, passing its getId under the "ID" extra. Rows are reused through a ViewHolder kept
 * in the view's tag. The click listener is attached to the row's container on every bind and
 * captures the message for that position, so a recycled row opens the message it currently shows.
 * A null list is treated as empty by getCount and getItem.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.Message.MessageDetailsActivity;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.Message;

import java.util.List;

public class MessageAdapter extends BaseAdapter
{
    private Context context;

    private List<Message> messages;

    private LayoutInflater inflater;

    public MessageAdapter(Context context, List<Message> messages)
    {
        // With a null context no field is set, so the adapter reports no rows.
        if(context!=null)
        {
            this.messages=messages;
            inflater=LayoutInflater.from(context);
            this.context=context;
        }
    }

    @Override
    public int getCount()
    {
        return messages==null?0:messages.size();
    }

    @Override
    public Object getItem(int position)
    {
        return messages==null?null:messages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Final so the click listener below can capture it; reading it at bind time ties each
        // click to the message the row displays.
        final Message message=messages.get(position);
        ViewHolder holder=null;
        if(convertView==null)
        {
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.message_listview_item, null);
            holder.titleView=(TextView)convertView.findViewById(R.id.tv_title_message_item);
            holder.timeView=(TextView)convertView.findViewById(R.id.tv_time_message_item);
            holder.container=(LinearLayout)convertView.findViewById(R.id.ll_message_list);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }
        holder.titleView.setText(message.getTitle());
        holder.timeView.setText(message.getSdate());
        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The constructor's context launches the details screen.
                Intent intent = new Intent(context, MessageDetailsActivity.class);
                intent.putExtra("ID",message.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder
    {
        TextView titleView,timeView;

        LinearLayout container;
    }
}
