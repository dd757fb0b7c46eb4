/*
 * Lists finished orders, showing the order code, the first goods item's name and picture, and
 * return and discuss buttons hidden by the order's flags. The return button opens the
 * return-service screen and a row tap opens the order details, both with the order's record id.
 * The discuss button builds a JSON body from the first goods item and stores it in pendingJson,
 * then starts a DiscussTask. The task posts that body off the main thread and hands the reply to
 * handleResponse, which toasts the server's message. Every order needs at least one goods item,
 * since get(0) runs on each bind.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.elvimex.icheck.order.OrderServiceReturnActivity;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.NetworkChecker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private List<Order> orders;
    private Context context;
    public OrderAdapter(Context context, List<Order> orders) {
		if (context != null) {
			this.orders = orders;
			imageLoader = new ImageLoader(context);
			inflater = LayoutInflater.from(context);
            this.context=context;
		}
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders == null ? null : orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder;
        final Order order = orders.get(position);
		if (convertView == null) {
            holder = new OrderViewHolder();
			convertView = inflater.inflate(R.layout.order_finish_listview_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_finish_item_order);
            holder.orderCode = (TextView) convertView.findViewById(R.id.tv_orderCode_orderItem);
            holder.returnButton = (TextView) convertView.findViewById(R.id.tv_tuihuo_goodslist);
            holder.goodsName = (TextView) convertView.findViewById(R.id.tv_mingzi_goodslist);
            holder.discussButton = (TextView) convertView.findViewById(R.id.tv_dianzan_goodslist);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_orderImg_orderItem);
            convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder)convertView.getTag();
		}

        // A flag of "1" hides the discuss button; any other value shows it again, which also
        // resets a recycled row. equals is called on the flag, so a null flag throws.
        if(order.getIsDiscussed().equals("1")){
            holder.discussButton.setVisibility(View.GONE);
        }else{
            holder.discussButton.setVisibility(View.VISIBLE);
        }
		holder.orderCode.setText(order.getOrderCode());
		holder.goodsName.setText(order.getGoodsList().get(0).getGoodsName());
		// The same rule applies to returns: "1" hides the button, anything else shows it.
		if(order.getReturnFlag().equals("1")){
			holder.returnButton.setVisibility(View.GONE);
		}else{
			holder.returnButton.setVisibility(View.VISIBLE);

		}
        holder.returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context, OrderServiceReturnActivity.class);
				intent.putExtra("ID",order.getRecordId());
				context.startActivity(intent);
			}
		});
        holder.discussButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body names the first goods item by its record id and goods id; a
                // JSONException is only printed, leaving the remaining keys out.
                JSONObject body = new JSONObject();
                try {
                    body.put("recordId", order.getGoodsList().get(0).getRecordId());
                    body.put("goodsId", order.getGoodsList().get(0).getGoodsId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body goes through the adapter field because DiscussTask takes no parameters;
                // the task copies it when constructed on the next line.
                OrderAdapter.this.pendingJson = body.toString();
                new OrderAdapter.DiscussTask().execute();
            }
        });

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailsActivity.class);
				intent.putExtra("FORM", "chick");
				intent.putExtra("orderId", order.getRecordId());

				context.startActivity(intent);
			}
		});
        imageLoader.displayImage(order.getGoodsList().get(0).getGoodsImageUrl0(), holder.image,convertView.getResources().getDrawable(R.drawable.ll_loading_outside));
		return convertView;
	}

    class OrderViewHolder {
	    LinearLayout layout;
		TextView orderCode;
		TextView goodsName;
		TextView returnButton;
		TextView discussButton;
        ImageView image;

	}
    /**
     * Written just before each DiscussTask is created and read only in that task's field
     * initializer.
     */
    private String pendingJson;

    /**
     * The post runs on a background thread and the reply handling on the main thread, where toasts
     * can be shown.
     */
    private class DiscussTask extends AsyncTask<Void, Void, String> {
        // Copied when the task is made, so a tap on another row can't change what this one posts.
        private final String json = pendingJson;

        protected void onPreExecute() {
        }

        protected String doInBackground(Void... params) {
            // Posts the JSON under the request name VIP_ORDER_DISCUSS and returns the raw response
            // text.
            return HttpClientUtil.postRequest(json, "VIP_ORDER_DISCUSS");
        }

        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            handleResponse(result);
        }
    }
    /**
     * The reply is parsed only when checkNetworkAndToast returns false. getString throws for a
     * missing key, so a reply without retStatus or retMsg shows no toast and only prints the
     * error.
     */
    private void handleResponse(String response) {
        if (!NetworkChecker.checkNetworkAndToast(response, true)){
            try {
                JSONObject responseObj = new JSONObject(response);
                responseObj.getString("retStatus");
                String retMsg = responseObj.getString("retMsg");
                Toast.makeText(context,retMsg,Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
