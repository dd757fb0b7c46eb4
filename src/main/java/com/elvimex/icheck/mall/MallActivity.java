/*
 * Lists goods of type "1001" in a pull-to-refresh list. onCreate builds one request body with
 * every location field set to "0", registers the refresh listener and starts the first
 * LoadGoodsListTask. Each task posts the body under "GOODS_LIST" in the background. showGoodsList
 * then parses the reply on the UI thread into goodsList and binds a new adapter. A refresh
 * replaces goodsList with an empty list before loading, so its results replace the old ones
 * instead of being added to them.
 */
package com.elvimex.icheck.mall;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.elvimex.icheck.R;
import com.elvimex.icheck.adapter.GoodsAdapter;
import com.elvimex.icheck.adapter.NoDataAdapter;
import com.elvimex.icheck.entity.Goods;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallActivity extends Activity {
    private LinearLayout backLayout;
    private TextView titleView;

    private PullToRefreshListView listView;

	private String requestJson;
    private List<Goods> goodsList;
    /**
     * Set to 1 on each pull; nothing in this class reads it.
     */
    private int refreshing;

    private int currentPage;
    /**
     * Filled from each reply.
     */
    private int pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall);

        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleView = (TextView) findViewById(R.id.tv_title_header);
        titleView.setText(R.string.str_me_zjmall);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The body is built once and reused, so every load, first or refreshed, sends the same
        // request with no page number.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("goodsType", "1001");
            jsonObj.put("vipLng", "0");
            jsonObj.put("vipLat", "0");
            jsonObj.put("currProv", "0");
            jsonObj.put("currCity", "0");
            jsonObj.put("currDist", "0");
            jsonObj.put("currSubd", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestJson = jsonObj.toString();

        listView = (PullToRefreshListView) findViewById(R.id.PlistView_Mall);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the abbreviated date and time of this pull as the last-updated label.
                String label = DateUtils.formatDateTime(MallActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshing = 1;
                // A fresh list makes showGoodsList build the new results into an empty list.
                goodsList = new ArrayList<Goods>();
                new LoadGoodsListTask().execute();
            }
        });

        new LoadGoodsListTask().execute();
    }

    private class LoadGoodsListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestGoodsList();
        }

        protected String requestGoodsList() {
            return HttpClientUtil.postRequest(requestJson, "GOODS_LIST");
        }

        @Override
        protected void onPostExecute(String json) {
            onGoodsListLoaded(json);
        }

        protected void onGoodsListLoaded(String json) {
            showGoodsList(json);
        }
    }

    private void showGoodsList(String json) {
        // On a network problem a message adapter replaces the list, and onRefreshComplete stops
        // the pull indicator.
        if (NetworkChecker.checkNetworkAndToast(json, false)) {
            NoDataAdapter adapter = new NoDataAdapter(MallActivity.this, getResources().getString(R.string.str_networkerr));
            listView.getRefreshableView().setAdapter(adapter);
            listView.onRefreshComplete();
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(json);
            String retStatus = jsonObj.getString("retStatus");
            String retMsg = jsonObj.getString("retMsg");
            // pageSize and currentPage are used below to choose the scroll position.
            currentPage = jsonObj.getInt("currentPage");
            int pageSize = jsonObj.getInt("pageSize");
            pageCount = jsonObj.getInt("pageCount");
            JSONArray jsonArray = jsonObj.getJSONArray("content");
            // Null only on the first load; a refresh has already set an empty list.
            if (goodsList == null) {
                goodsList = new ArrayList<Goods>();
            }
            JSONObject goodsInfo;
            Goods goods;
            for (int i = 0; i < jsonArray.length(); i++) {
                goods = new Goods();
                goodsInfo = jsonArray.getJSONObject(i);
                goods.setRecordId(goodsInfo.getString("recordId"));
                goods.setGoodsImageUrl0(goodsInfo.getString("goodsImageUrl0"));
                goods.setGoodsCnt0(goodsInfo.getString("goodsCnt0"));
                goods.setGoodsName(goodsInfo.getString("goodsName"));
                goods.setGoodsPrice2(goodsInfo.getString("goodsPrice2"));
                goods.setGoodsPrice0(goodsInfo.getString("goodsPrice0"));
                goodsList.add(goods);
            }
            // Zero items, whether from an empty page or a refresh that returned nothing, shows the
            // "no data" message instead.
            if (goodsList.size() == 0) {
                NoDataAdapter adapter = new NoDataAdapter(MallActivity.this, getResources().getString(R.string.str_zanwushuju));
                listView.getRefreshableView().setAdapter(adapter);
                listView.onRefreshComplete();
            } else {
                GoodsAdapter goodsAdapter = new GoodsAdapter(MallActivity.this, goodsList);
                listView.getRefreshableView().setAdapter(goodsAdapter);
                listView.onRefreshComplete();
                // Scrolls to the first row of the reply's page, 1px from the top, e.g. currentPage
                // 2 with pageSize 10 gives position 11, and page 1 gives position 1.
                listView.getRefreshableView().setSelectionFromTop((currentPage-1)*pageSize+1, 1);
            }
        } catch (JSONException e) {
            // A malformed reply is only logged and leaves the list as it was.
            e.printStackTrace();
        }
    }
}
