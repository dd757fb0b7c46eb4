/*
 * Fetches the same goods record as the detail page and fills the info page with its name, price,
 * send description, brief, comment and sold counts, and image. onCreateView finds the views,
 * builds a JSON body with goodsId and starts LoadInfoTask. That task posts under "GOODS_INFO" in
 * the background and passes the reply to showInfo on the UI thread. The buy button opens
 * OrderSubmitsActivity with the goods id as extra "ID". When the reply shows a stock count of 0,
 * showInfo removes that action and restyles the button.
 */
package com.elvimex.icheck.mall;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.order.OrderSubmitsActivity;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoFragment extends Fragment {
    private String goodsId;
    private ImageLoader imageLoader;

    private TextView buyButton;
    private TextView nameView;
    private TextView descriptionView;
    private TextView contentView;
    private TextView priceView;
    private TextView discussCountView;
    private TextView soldCountView;
    private ImageView picView;
    private String requestJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.goods_fragment_information, null);
        imageLoader = new ImageLoader(this.getActivity());
        buyButton = (TextView) view.findViewById(R.id.tv_info_buy);
        // The host must be GoodsFragmentActivity; its id is set before this view exists.
        goodsId = ((GoodsFragmentActivity) getActivity()).getGoodsId();
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrderSubmitsActivity.class);
                // Reads the field when clicked, so it passes whatever id the fragment holds at
                // that moment.
                intent.putExtra("ID", goodsId);
                startActivity(intent);
            }
        });

        nameView = (TextView) view.findViewById(R.id.tv_name_goodsinformation);
        descriptionView = (TextView) view.findViewById(R.id.tv_sendDescription_goodsinformation);
        contentView = (TextView) view.findViewById(R.id.tv_Content_goodsinformation);
        priceView = (TextView) view.findViewById(R.id.tv_price_goodsinformation);
        picView = (ImageView) view.findViewById(R.id.iv_pic_goodsinformation);
        discussCountView = (TextView) view.findViewById(R.id.tv_goodsDiscussCnt);
        soldCountView = (TextView) view.findViewById(R.id.tv_goodSoldsCnt);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("goodsId", goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestJson = jsonObj.toString();
        // The reply can arrive after the fragment has left its activity, which showInfo checks
        // before touching any views.
        new LoadInfoTask().execute();

        return view;
    }

    private class LoadInfoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestInfo();
        }

        protected String requestInfo() {
            return HttpClientUtil.postRequest(requestJson, "GOODS_INFO");
        }

        @Override
        protected void onPostExecute(String json) {
            onInfoLoaded(json);
        }

        protected void onInfoLoaded(String json) {
            showInfo(json);
        }
    }

    private void showInfo(String json) {
        // A null activity means the fragment is detached; getActivity().getResources() and
        // getResources() below would fail without this check.
        if (NetworkChecker.checkNetworkAndToast(json, true) || getActivity() == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            int retcode = jsonObj.getInt("retStatus");
            String retMsg = jsonObj.getString("retMsg");
            // Read before the status check, so a reply without content throws and leaves the page
            // blank.
            JSONObject contentObj = jsonObj.getJSONObject("content");
            if(retcode == 0) {
                nameView.setText(contentObj.getString("goodsName"));
                priceView.setText(contentObj.getString("goodsPrice2"));
                descriptionView.setText(contentObj.getString("sendDescription"));
                contentView.setText(contentObj.getString("goodsBrief"));
                discussCountView.setText(contentObj.getString("goodsDiscussCnt"));
                soldCountView.setText(contentObj.getString("goodsSoldCnt"));
                // Shows the loading drawable until the first image URL is loaded.
                imageLoader.displayImage(contentObj.getString("goodsImageUrl0"), picView, this.getActivity().getResources().getDrawable(R.drawable.ll_loading_outside));
                // getInt accepts a number or a numeric string; any other value throws
                // JSONException, which leaves the fields set above in place and the button active.
                if(contentObj.getInt("goodsCnt0") == 0) {
                    // With the listener removed, an out-of-stock item cannot start an order.
                    buyButton.setOnClickListener(null);
                    buyButton.setText(R.string.str_btn_qh);
                    Resources res = getResources();
                    buyButton.setBackground(res.getDrawable(R.drawable.btn_lineblue_purchase_disable));
                    buyButton.setTextColor(res.getColor(R.color.cl_white));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
