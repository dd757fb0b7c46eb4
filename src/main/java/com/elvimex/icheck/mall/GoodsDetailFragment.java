/*
 * Fetches one goods record for the id held by the hosting GoodsFragmentActivity and shows its HTML
 * description in a WebView. onCreateView builds a JSON body holding goodsId and starts
 * LoadDetailTask. The task posts that body under "GOODS_INFO" off the main thread and hands the
 * response back on the UI thread to showDetails, which parses it. The fragment only works inside
 * GoodsFragmentActivity, because it casts its host to that type.
 */
package com.elvimex.icheck.mall;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailFragment extends Fragment {
    private WebView webView;

    private String goodsId;
    String requestJson;

    @Override
    public View onCreateView( LayoutInflater inflater,
            ViewGroup container,  Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.goods_fragment_details, null);
        // The host sets goodsId in InitViewPager before the pager adapter is attached, so the id
        // is already known when this view is created.
        goodsId = ((GoodsFragmentActivity) getActivity()).getGoodsId();
        webView = (WebView) view.findViewById(R.id.wb_gooddetail);
        webView.getSettings();

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("goodsId", goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestJson = jsonObj.toString();
        // A new request starts each time the view is created, so recreating the view fetches the
        // record again.
        new LoadDetailTask().execute();

        return view;
    }

    private class LoadDetailTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestDetail();
        }

        protected String requestDetail() {
            // Uses the same request as the info page; only the goodsContent field of the reply is
            // used here.
            return HttpClientUtil.postRequest(requestJson, "GOODS_INFO");
        }

        @Override
        protected void onPostExecute(String json) {
            onDetailLoaded(json);
        }

        protected void onDetailLoaded(String json) {
            showDetails(json);
        }
    }

   private void showDetails(String json) {
        // When checkNetworkAndToast returns true, the response is not parsed and the WebView stays
        // empty.
        if (NetworkChecker.checkNetworkAndToast(json, true)) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(json);
            int retcode = jsonObj.getInt("retStatus");
            String retMsg = jsonObj.getString("retMsg");
            // content is read before the status check, so a reply without it throws JSONException,
            // which is only logged below.
            JSONObject contentObj = jsonObj.getJSONObject("content");
            if (retcode == 0) {
                String goodsContent = contentObj.getString("goodsContent");
                if (goodsContent != null) {
                    // The HTML is loaded as UTF-8 text with no base URL or history URL.
                    webView.loadDataWithBaseURL(null, goodsContent, "text/html", "utf-8", null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
