/*
 * Lists the user's trial applications for one status in a pull-to-refresh list. Creating the view,
 * or pulling, resets to page 1 and reloads. Reaching the last row loads the next page while pageNo
 * is below totalPage. Each LoadTryListTask posts status, page and page size to VIP_TRY_LIST.
 * showTries then appends the parsed rows to the tries list, which the adapter reads directly.
 */
package com.elvimex.icheck.myExp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.elvimex.icheck.R;
import com.elvimex.icheck.adapter.NoDataAdapter;
import com.elvimex.icheck.entity.VIP_TRY_LIST_Result;
import com.elvimex.icheck.util.DateFormatter;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的体验：按申请状态列出用户的体验品申请（VIP_TRY_LIST），每页 10 条。
 * 下拉刷新重新加载第一页，滑到底部加载下一页。三个标签页只是请求的 status 不同。
 */
public abstract class ExpListFragment extends Fragment {

    private static final int ROWS_PER_PAGE = 10;

    private PullToRefreshListView listView;
    /**
     * TryAdapter shares this list by reference: rows appended here appear after
     * notifyDataSetChanged. A reset swaps in a new list, so the adapter has to be rebuilt around
     * it.
     */
    private List<VIP_TRY_LIST_Result.ContentBean> tries = new ArrayList<VIP_TRY_LIST_Result.ContentBean>();
    private TryAdapter adapter;
    private int pageNo = 1;
    /**
     * This is zero until the first reply arrives, which stops the scroll listener from asking for
     * page 2 before the page count is known.
     */
    private int totalPage;
    /**
     * True while a task is running. The scroll listener checks it so that repeated last-row events
     * do not fire the same next-page request twice.
     */
    private boolean loading = false;

    /** 请求的申请状态：HAND 申请中，SUCCESS 申请成功，FAILED 申请失败 */
    protected abstract String getStatus();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_exp_list, null);
        listView = (PullToRefreshListView) view.findViewById(R.id.plistview_my_exp);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Back to page 1 with a fresh list. Setting adapter to null makes showTries build
                // a new TryAdapter around the new list, because the old adapter still points at
                // the old one.
                pageNo = 1;
                tries = new ArrayList<VIP_TRY_LIST_Result.ContentBean>();
                adapter = null;
                new LoadTryListTask().execute();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: with totalPage 3 and page 2 shown, pageNo becomes 3 and page 3 loads.
                // After that, 3 < 3 fails and no more requests go out.
                if (!loading && pageNo < totalPage) {
                    pageNo++;
                    new LoadTryListTask().execute();
                }
            }
        });
        // This repeats the refresh reset because a fragment keeps its fields when its view is
        // rebuilt. Without it, the new rows would be appended to the old ones.
        pageNo = 1;
        tries = new ArrayList<VIP_TRY_LIST_Result.ContentBean>();
        adapter = null;
        new LoadTryListTask().execute();
        return view;
    }

    private class LoadTryListTask extends AsyncTask<Void, Void, String> {
        private int requestPage;

        @Override
        protected void onPreExecute() {
            loading = true;
            // The page is captured on the main thread before the request runs, so doInBackground
            // never reads pageNo while a listener may be changing it.
            requestPage = pageNo;
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject body = new JSONObject();
            try {
                body.put("status", ExpListFragment.this.getStatus());
                body.put("pageNo", requestPage);
                body.put("rowsPerPage", ROWS_PER_PAGE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return HttpClientUtil.postRequest(body.toString(), "VIP_TRY_LIST");
        }

        @Override
        protected void onPostExecute(String result) {
            // The flag is cleared whatever the outcome, so an error does not block later scroll
            // loads.
            loading = false;
            showTries(result);
        }
    }

    private void showTries(String result) {
        // The reply may arrive after the fragment has been detached, and the list calls and
        // resources below need an activity.
        if (getActivity() == null) {
            return;
        }
        // Stops the pull spinner for refreshes and page loads alike, before any early return.
        listView.onRefreshComplete();
        if (NetworkChecker.checkNetworkAndToast(result, false)) {
            // If the network check fails, the whole list is replaced by a single error row.
            listView.getRefreshableView().setAdapter(new NoDataAdapter(getActivity(),
                    getResources().getString(R.string.str_networkerr)));
            return;
        }
        try {
            VIP_TRY_LIST_Result tryList = new Gson().fromJson(result, VIP_TRY_LIST_Result.class);
            // A null parse or a non-zero status returns without touching the list, so rows already
            // shown stay.
            if (tryList == null || tryList.getRetStatus() != 0) {
                return;
            }
            totalPage = tryList.getTotalPage();
            if (tryList.getContent() != null) {
                tries.addAll(tryList.getContent());
            }
            // There are three cases. No rows at all shows the empty message. The first rows after
            // a reset create and attach the adapter. Later pages only notify the existing adapter.
            if (tries.size() == 0) {
                listView.getRefreshableView().setAdapter(new NoDataAdapter(getActivity(),
                        getResources().getString(R.string.str_zanwushuju)));
            } else if (adapter == null) {
                adapter = new TryAdapter(getActivity(), tries);
                listView.getRefreshableView().setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 一条体验申请：商品图片和名称、状态、申请时间，已发货的显示快递信息。 */
    private static class TryAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ImageLoader imageLoader;
        private List<VIP_TRY_LIST_Result.ContentBean> tries;

        TryAdapter(Context context, List<VIP_TRY_LIST_Result.ContentBean> tries) {
            this.context = context;
            this.tries = tries;
            inflater = LayoutInflater.from(context);
            imageLoader = new ImageLoader(context);
        }

        @Override
        public int getCount() {
            return tries.size();
        }

        @Override
        public Object getItem(int position) {
            return tries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View recycling: a new row stores its child views in a ViewHolder tag, and a reused
            // row reads them back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_my_exp, null);
                holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic_my_exp_item);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name_my_exp_item);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status_my_exp_item);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time_my_exp_item);
                holder.expressView = (TextView) convertView.findViewById(R.id.tv_express_my_exp_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VIP_TRY_LIST_Result.ContentBean item = tries.get(position);
            VIP_TRY_LIST_Result.ContentBean.GoodsInfoBean goods = item.getGoodsInfo();
            // A missing goodsInfo shows an empty name and passes a null image URL to the loader.
            holder.nameView.setText(goods == null ? "" : goods.getGoodsName());
            holder.statusView.setText(item.getStatusTitle());
            holder.timeView.setText(item.getCreateTime() == null ? "" :
                    DateFormatter.formatDate(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
            String expressNo = item.getExpressNo();
            // The express line is set visible or gone on every bind, because a recycled row keeps
            // the visibility of its last item. Example: company "X" with number "123" shows "X
            // 123". With no company it shows only "123".
            if (expressNo != null && !expressNo.isEmpty()) {
                holder.expressView.setVisibility(View.VISIBLE);
                holder.expressView.setText((item.getExpressCoName() == null ? "" : item.getExpressCoName() + " ") + expressNo);
            } else {
                holder.expressView.setVisibility(View.GONE);
            }
            imageLoader.displayImage(goods == null ? null : goods.getGoodsImageUrl0(), holder.picView,
                    context.getResources().getDrawable(R.drawable.ll_loading_outside));
            return convertView;
        }

        class ViewHolder {
            ImageView picView;
            TextView nameView;
            TextView statusView;
            TextView timeView;
            TextView expressView;
        }
    }
}
