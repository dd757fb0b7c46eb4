/*
 * Shows phone numbers, one per row, and lets each row open the dialer. The number is shown in
 * numberView, and a click on the row's callButton layout starts an ACTION_DIAL intent whose data
 * is a tel: URI built from the same number. AboutTelAdapter creates one of these for each group's
 * nested list. A null list counts as empty in getCount and getItem.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.About_tel;

import java.util.List;

public class TelAdapter extends BaseAdapter
{
    private Context context;

    private LayoutInflater inflater;

    private List<About_tel.ConTelBean.TelBean> tels;

    public TelAdapter(Context context,List<About_tel.ConTelBean.TelBean> tels)
    {
        // With a null context no field is set, so the adapter reports no rows.
        if(context!=null)
        {
            this.tels=tels;
            inflater=LayoutInflater.from(context);
            this.context=context;
        }
    }

    @Override
    public int getCount()
    {
        return tels==null?0:tels.size();
    }

    @Override
    public Object getItem(int position)
    {
        return tels==null?null:tels.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final About_tel.ConTelBean.TelBean tel=tels.get(position);
        ViewHolder holder=null;
        if(convertView==null)
        {
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.about_tel_item_item, null);
            holder.numberView=(TextView) convertView.findViewById(R.id.tv_about_haoma_item);
            holder.callButton=(LinearLayout) convertView.findViewById(R.id.ll_about_anniu_item);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        holder.numberView.setText(tel.getTel());
        // Set on every bind and capturing this position's final tel, so a recycled row dials the
        // number it now shows.
        holder.callButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call directly.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // For example, "12345" becomes "tel:12345"; the text is passed to Uri.parse as
                // given, without any encoding.
                Uri data = Uri.parse("tel:" + tel.getTel());
                intent.setData(data);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder
    {
        TextView numberView;

        LinearLayout callButton;
    }
}
