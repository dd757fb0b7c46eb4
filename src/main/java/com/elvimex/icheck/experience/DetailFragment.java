/*
 * Shows the second detail page of a trial item. It sends its own GOODS_INFO request, the same one
 * the first page sends, and renders the content's goodsContent HTML in a WebView. The goods id
 * comes from the host ExpFragmentActivity when the view is created.
 */
package com.elvimex.icheck.experience;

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

/**
 * 体验品详情的第二页：在 WebView 中显示商品的 HTML 介绍（goodsContent）。
 */
public class DetailFragment extends Fragment {
    private WebView webView;

    private String goodsId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_exp_detail, null);
        goodsId = ((ExpFragmentActivity) getActivity()).getGoodsId();
        webView = (WebView) view.findViewById(R.id.wv_exp_detail);

        new LoadDetailTask().execute();
        return view;
    }

    private class LoadDetailTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("goodsId", goodsId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs on the background thread. The reply string then goes to showDetail on the main
            // thread.
            return HttpClientUtil.postRequest(jsonObj.toString(), "GOODS_INFO");
        }

        @Override
        protected void onPostExecute(String json) {
            showDetail(json);
        }
    }

    private void showDetail(String json) {
        if (NetworkChecker.checkNetworkAndToast(json, true)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            // A non-zero status, or a missing content or goodsContent key, leaves the WebView
            // blank. A missing key throws, and the exception is caught below.
            if (jsonObj.getInt("retStatus") == 0) {
                String goodsContent = jsonObj.getJSONObject("content").getString("goodsContent");
                // With a null base URL, relative links and image paths in the HTML have nothing to
                // resolve against. The string itself is rendered as UTF-8 HTML.
                webView.loadDataWithBaseURL(null, goodsContent, "text/html", "utf-8", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
