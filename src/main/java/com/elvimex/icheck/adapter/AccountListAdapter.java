/*
 * Shows each User's account as a text row and reports taps to the caller through the given Handler
 * rather than a listener interface. A tap sends a Message with what set to 1 and a Bundle holding
 * the tapped position under "selIndex". The receiver has to look that position up in the same list
 * it passed in, so the list must keep its order between binding and handling the message.
 */
package com.elvimex.icheck.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.User;

import java.util.List;

public class AccountListAdapter extends BaseAdapter
{
    private Handler handler;

    private List<User> users;

    private Activity activity = null;

    public AccountListAdapter(Activity ctx, Handler handler, List<User> users)
    {
        // With a null activity none of the fields are set.
        if (ctx != null)
        {
            activity = ctx;
            this.handler = handler;
            this.users = users;

        }

    }

    @Override
    public int getCount()
    {
        return users.size();
    }

    @Override
    public Object getItem(int position)
    {
        return users.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.option_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.iv_item_text);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(users.get(position).getAccount());
        // The listener is replaced on every bind so a recycled row reports its current position,
        // captured as a final parameter, not the position it was first inflated for.
        holder.textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // For example, tapping the third row sends what=1 with selIndex=2.
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("selIndex", position);
                msg.setData(b);
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    class ViewHolder
    {
        TextView textView;
    }

}
