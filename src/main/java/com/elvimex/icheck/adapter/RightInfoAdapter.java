/*
 * Fills a grid of VIP rights with one item_right_info cell per entry, showing its title and an
 * icon loaded from its URL. One ImageLoader made in the constructor serves every cell. The Context
 * is kept to fetch the drawable passed with each URL.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.OpenVipRe;
import com.elvimex.icheck.util.ImageLoader;

import java.util.List;

/**
 * 开通会员页的会员特权格子：每格一个图标和名称。
 */
public class RightInfoAdapter extends BaseAdapter
{
    private Context context;

    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    private List<OpenVipRe.ContentBean.RightInfosListBean> rights;

    public RightInfoAdapter(Context context, List<OpenVipRe.ContentBean.RightInfosListBean> rights)
    {
        this.context = context;
        this.rights = rights;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount()
    {
        // A null rights list gives zero cells, which is what an OpenVipRe reply without
        // rightInfosList produces.
        return rights == null ? 0 : rights.size();
    }

    @Override
    public Object getItem(int position)
    {
        return rights.get(position);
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
        // The holder is stored as the tag of a new cell and read back when that cell is recycled.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_right_info, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_right_info_item);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_right_info_item);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        OpenVipRe.ContentBean.RightInfosListBean right = rights.get(position);
        holder.titleView.setText(right.getRightTitle());
        // Called on every bind, not just for new cells, so a recycled cell gets its new icon URL
        // instead of keeping the previous right's image.
        imageLoader.displayImage(right.getRightImageUrl(), holder.iconView,
                context.getResources().getDrawable(R.drawable.ll_loading_outside));
        return convertView;
    }

    class ViewHolder
    {
        ImageView iconView;
        TextView titleView;
    }
}
