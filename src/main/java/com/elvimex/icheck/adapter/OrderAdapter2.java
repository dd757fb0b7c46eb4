/*
 * Lists orders, each row showing its id, code, status, total and the name, price, count and image
 * of its first goods entry. The shown buttons and the action label depend on orderType and, in the
 * str_order_all tab, on the status. A row or action tap opens OrderDetailsActivity with extras
 * chosen from the button's text. A cancel tap stores a recordId JSON body in requestBody and runs
 * OrderCancelTask, which posts it off the main thread and passes the reply to handleCancelResult.
 * That method toasts retMsg and refreshes the host OrderFragmentActivity, but only while the
 * fragment is added.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.Order;
import com.elvimex.icheck.order.OrderDetailsActivity;
import com.elvimex.icheck.order.OrderFragmentActivity;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.NetworkChecker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter2 extends BaseAdapter
{
    private Context context;

    private LayoutInflater inflater;

    private List<Order> orders;

    private ImageLoader imageLoader;

    /**
     * Holds the body of the latest cancel request. Each cancel click overwrites it before starting
     * the task, which takes its own copy when it is made.
     */
    private String requestBody;

    /**
     * Compared in getView against R.string.str_order_all, str_order_pay and str_order_receipt to
     * pick which buttons a row shows.
     */
    private String orderType;

    /**
     * Used after a cancel to check that the screen is still attached and to reach its
     * OrderFragmentActivity.
     */
    private Fragment fragment;

    public OrderAdapter2(Context context, List<Order> orders, String orderType, Fragment fragment)
    {
        // With a null context no field is set, so getCount reports zero for the adapter.
        if (context != null)
        {
            this.orders = orders;
            imageLoader = new ImageLoader(context);
            inflater = LayoutInflater.from(context);
            this.orderType = orderType;
            this.context = context;
            this.fragment = fragment;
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
        final Order order = orders.get(position);
        // Final because the action listener reads the button text and the order id from the holder
        // at click time.
        final ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.order_listview_item, null);
            holder.orderIdView = (TextView) convertView.findViewById(R.id.tv_orderId_orderItem);
            holder.orderCodeView = (TextView) convertView.findViewById(R.id.tv_orderCode_orderItem);
            holder.orderStatusView = (TextView) convertView.findViewById(R.id.tv_orderStatus_orderItem);
            holder.goodsNameView = (TextView) convertView.findViewById(R.id.tv_orderName_orderItem);
            holder.goodsPriceView = (TextView) convertView.findViewById(R.id.tv_orderPrice_orderItem);
            holder.goodsCountView = (TextView) convertView.findViewById(R.id.tv_orderCut_orderItem);
            holder.totalPriceView = (TextView) convertView.findViewById(R.id.tv_orderAllprice_orderItem);
            holder.actionButton = (TextView) convertView.findViewById(R.id.tv_orderbtn_orderItem);
            holder.goodsImageView = (ImageView) convertView.findViewById(R.id.iv_orderImg_orderItem);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.tv_quxiaodingdan_order);
            holder.closeImageView = (ImageView) convertView.findViewById(R.id.iv_yiguanbi_order);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_order);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // orderIdView holds getRecordId, and the action listener later reads the id back from this
        // view.
        holder.orderIdView.setText(order.getRecordId());
        holder.orderCodeView.setText(order.getOrderCode());
        holder.orderStatusView.setText(order.getOrderStatus());
        // Only the first goods entry is read, so each order needs a non-empty getGoodsList.
        holder.goodsNameView.setText(order.getGoodsList().get(0).getGoodsName());
        holder.goodsPriceView.setText(order.getGoodsList().get(0).getGoodsPrice2());
        holder.goodsCountView.setText(order.getGoodsList().get(0).getGoodsCnt0());
        holder.totalPriceView.setText(order.getTotalPrice());
        String orderStatus=order.getOrderStatus();
        // In this tab each of the five matched statuses sets the visibility of all three views,
        // which resets recycled rows. A status matching none of them leaves the views as the
        // layout or the previous bind left them.
        if(orderType.equals(context.getString(R.string.str_order_all)))
        {
            if(orderStatus.equals(context.getString(R.string.str_state_dfk)))
            {
                holder.closeImageView.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.str_btn_ljfk);
                holder.cancelButton.setVisibility(View.VISIBLE);
            }
            if(orderStatus.equals(context.getString(R.string.str_state_dps))
                    || orderStatus.equals(context.getString(R.string.str_state_yps))
                    || orderStatus.equals(context.getString(R.string.str_state_dqr)))
            {

                holder.closeImageView.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.str_btn_qrsh);
                holder.cancelButton.setVisibility(View.GONE);
            }
            // For str_state_ygb the status text is cleared and closeImageView shown instead. The
            // emptied button text sends a later row tap to the listener's final else branch.
            if(orderStatus.equals(context.getString(R.string.str_state_ygb)))
            {

                holder.closeImageView.setVisibility(View.VISIBLE);
                holder.orderStatusView.setText("");
                holder.cancelButton.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                holder.actionButton.setText("");

            }
            if(orderStatus.equals(context.getString(R.string.str_state_yqx)))
            {

                holder.closeImageView.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                holder.actionButton.setText("");
                holder.cancelButton.setVisibility(View.GONE);
            }
            if(orderStatus.equals(context.getString(R.string.str_state_ywc)))
            {

                holder.closeImageView.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                holder.actionButton.setText("");
                holder.cancelButton.setVisibility(View.GONE);
            }
        }
        // The pay tab shows cancel and labels the action str_btn_ljfk on every row without
        // checking status.
        if(orderType.equals(context.getString(R.string.str_order_pay)))
        {
            holder.cancelButton.setVisibility(View.VISIBLE);

            holder.actionButton.setText(R.string.str_btn_ljfk);
        }
        // The receipt tab only relabels the action button and leaves all visibility as it was.
        if(orderType.equals(context.getString(R.string.str_order_receipt)))
        {
            holder.actionButton.setText(R.string.str_btn_qrsh);
        }

        // Replaced on every bind so cancel always targets the order at this position; its recordId
        // is read at click time.
        holder.cancelButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String recordId = order.getRecordId();
                JSONObject requestParams = new JSONObject();
                // If put throws, the exception is only printed and the request is still sent with
                // whatever the object holds.
                try
                {
                    requestParams.put("recordId", recordId);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                requestBody = requestParams.toString();
                new OrderCancelTask().execute();
            }
        });

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The target is chosen from the visible label, not the status: str_btn_ljfk sends
                // only orderId; str_btn_qrsh adds FORM=confirm; any other text, including the
                // empty label of closed or finished orders, adds FORM=chick.
                String btnContent = holder.actionButton.getText().toString();
                String orderId = holder.orderIdView.getText().toString();
                if (btnContent.equals(context.getString(R.string.str_btn_ljfk)))
                {
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    intent.putExtra("orderId", orderId);
                    context.startActivity(intent);
                }
                else if(btnContent.equals(context.getString(R.string.str_btn_qrsh)))
                {
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    intent.putExtra("FORM", "confirm");
                    intent.putExtra("orderId", orderId);
                    context.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    intent.putExtra("FORM", "chick");
                    intent.putExtra("orderId", orderId);
                    context.startActivity(intent);
                }
            }
        };
        // 整个Item点击事件
        holder.itemLayout.setOnClickListener(listener);
        // 按钮点击事件
        holder.actionButton.setOnClickListener(listener);

        // Called on every bind so a recycled row's ImageView is pointed at this order's first
        // goods image URL, with ll_loading_outside as the drawable argument.
        imageLoader.displayImage(order.getGoodsList().get(0).getGoodsImageUrl0(), holder.goodsImageView, convertView.getResources().getDrawable(R.drawable.ll_loading_outside));
        return convertView;
    }

    // 取消订单请求
    private class OrderCancelTask extends AsyncTask<Void, Void, String>
    {
        private final String body = requestBody;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // doInBackground runs on an AsyncTask worker thread, so the blocking post never runs
            // on the UI thread.
            return requestCancel(params);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // onPostExecute runs on the main thread, where handleCancelResult can show toasts and
            // refresh fragments.
            deliverResult(result);
        }

        /**
         * Runs off the main thread and posts this task's body to the VIP_ORDER_CANCEL service.
         */
        protected String requestCancel(Void... params)
        {
            return HttpClientUtil.postRequest(body, "VIP_ORDER_CANCEL");
        }

        protected void deliverResult(String result)
        {
            handleCancelResult(result);
        }
    }

    /**
     * Called on the main thread with the raw reply. A JSON error is only printed and leaves the
     * list as it was.
     */
    private void handleCancelResult(String result)
    {
        // The user has left the screen: there is no activity to refresh.
        if (!fragment.isAdded())
        {
            return;
        }
        // A true result from checkNetworkAndToast ends handling before any parsing.
        if (NetworkChecker.checkNetworkAndToast(result, true))
        {
            return;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws if retStatus is missing, which skips both the toast and the
            // refresh. Its value is never compared, so retMsg is shown for success and failure
            // alike.
            jsonObject.getString("retStatus");
            String retMsg=jsonObject.getString("retMsg");
            // The cast requires the fragment's host activity to be an OrderFragmentActivity.
            Toast.makeText(context,retMsg,Toast.LENGTH_SHORT).show();
            ((OrderFragmentActivity)fragment.getActivity()).refreshFragments();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    class ViewHolder
    {
        /**
         * actionButton and cancelButton are TextViews used as buttons. All views are found once
         * for each inflated row.
         */
        TextView orderIdView, orderCodeView, orderStatusView, goodsNameView, goodsPriceView, goodsCountView, totalPriceView, actionButton;

        TextView cancelButton;

        ImageView goodsImageView, closeImageView;

        LinearLayout itemLayout;
    }
}
