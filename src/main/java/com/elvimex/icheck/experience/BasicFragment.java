/*
 * Fills the first detail page of a trial item. When its view is created it takes the goods id from
 * the host ExpFragmentActivity and starts a background GOODS_INFO request. It then fills the name,
 * price, brief, delivery text and picture from the reply. The host must be an ExpFragmentActivity
 * that already holds the id, or the casts fail.
 */
package com.elvimex.icheck.experience;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体验品详情的第一页：名称、价格、简介、配送说明和图片，名称同时作为页面标题。
 */
public class BasicFragment extends Fragment {
    private String goodsId;
    private ImageLoader imageLoader;

    private TextView nameView;
    private TextView priceView;
    private TextView briefView;
    private TextView sendView;
    private ImageView picView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_exp_basic, null);
        imageLoader = new ImageLoader(this.getActivity());
        // The id is read once here, so the background task always sends the id that was current
        // when the view was created.
        goodsId = ((ExpFragmentActivity) getActivity()).getGoodsId();

        nameView = (TextView) view.findViewById(R.id.tv_name_exp_basic);
        priceView = (TextView) view.findViewById(R.id.tv_price_exp_basic);
        briefView = (TextView) view.findViewById(R.id.tv_brief_exp_basic);
        sendView = (TextView) view.findViewById(R.id.tv_send_exp_basic);
        picView = (ImageView) view.findViewById(R.id.iv_pic_exp_basic);

        new LoadBasicTask().execute();
        return view;
    }

    /**
     * Builds the request body and posts it off the main thread. The raw reply string is handed to
     * showBasic on the main thread.
     */
    private class LoadBasicTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("goodsId", goodsId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return HttpClientUtil.postRequest(jsonObj.toString(), "GOODS_INFO");
        }

        @Override
        protected void onPostExecute(String json) {
            showBasic(json);
        }
    }

    private void showBasic(String json) {
        // The reply comes back after a network round trip, so the fragment may have been detached
        // by then. Without an activity, both the title update and getResources would fail. The
        // method also stops whenever the network check returns true.
        if (NetworkChecker.checkNetworkAndToast(json, true) || getActivity() == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            int retcode = jsonObj.getInt("retStatus");
            // Only retStatus 0 fills the views. Any other status leaves them as they were
            // inflated.
            if (retcode == 0) {
                JSONObject contentObj = jsonObj.getJSONObject("content");
                String name = contentObj.getString("goodsName");
                nameView.setText(name);
                ((ExpFragmentActivity) getActivity()).showTitle(name);
                priceView.setText(contentObj.getString("goodsPrice2"));
                // optString gives an empty string when the brief or delivery text is missing. The
                // getString calls throw instead, which skips every view after them.
                briefView.setText(contentObj.optString("goodsBrief"));
                sendView.setText(contentObj.optString("sendDescription"));
                imageLoader.displayImage(contentObj.getString("goodsImageUrl0"), picView,
                        getResources().getDrawable(R.drawable.ll_loading_outside));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
