/*
 * Shows one row per order with its code, its getSdate text, a status label derived from
 * getAuditStatus, and the name, count and image of its first goods entry. Rows reuse a ViewHolder
 * kept in the view's tag. No row view gets a click listener here. A null list counts as empty in
 * getCount and getItem. The constructor creates a single ImageLoader, which every bind then
 * shares.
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
import com.elvimex.icheck.entity.Order;
import com.elvimex.icheck.util.ImageLoader;

import java.util.List;

public class OrderServiceAdapter extends BaseAdapter
{
    private Context context;

    private LayoutInflater inflater;

    private List<Order> orders;

    private ImageLoader imageLoader;

    public OrderServiceAdapter(Context context, List<Order> orders)
    {
        // With a null context no field is set, so getCount reports zero.
        if (context != null)
        {
            this.orders = orders;
            imageLoader = new ImageLoader(context);
            inflater = LayoutInflater.from(context);
            this.context = context;
        }
    }

    @Override
    public int getCount()
    {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position)
    {
        return orders == null ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Order order = orders.get(position);
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.order_service_listview_item, null);
            holder.codeView = (TextView) convertView.findViewById(R.id.tv_danhao_service_item);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_shijian_service_item);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_zhuangtai_service_item);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name_service_item);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_shuliang_service_item);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_service_item);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.codeView.setText(order.getOrderCode());
        holder.dateView.setText(order.getSdate());

        // The audit status maps to one of three labels. A value equal to R.string.str_sh_y gives
        // str_shenhetongguo, one equal to str_sh_n gives str_shenhejujue, and any other value,
        // including an empty string, gives str_shenhezhong. getAuditStatus must not return null,
        // because equals is called on it.
        if(order.getAuditStatus().equals(context.getString(R.string.str_sh_y)))
        {
          holder.statusView.setText(R.string.str_shenhetongguo);
        }
        else if(order.getAuditStatus().equals(context.getString(R.string.str_sh_n)))
        {
          holder.statusView.setText(R.string.str_shenhejujue);
        }
        else
        {
            holder.statusView.setText(R.string.str_shenhezhong);
        }

        // Only the first goods entry is shown, so each order needs a non-empty getGoodsList.
        holder.nameView.setText(order.getGoodsList().get(0).getGoodsName());
        holder.countView.setText(order.getGoodsList().get(0).getGoodsCnt0());

        // Called on every bind so a recycled row's ImageView is pointed at this order's first
        // goods image URL.
        imageLoader.displayImage(order.getGoodsList().get(0).getGoodsImageUrl0(), holder.imageView, convertView.getResources().getDrawable(R.drawable.ll_loading_outside));
        return convertView;
    }

    class ViewHolder
    {
        TextView codeView, dateView, statusView, nameView, countView;

        ImageView imageView;
    }

}
