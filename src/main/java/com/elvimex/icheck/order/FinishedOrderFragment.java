/*
 * Lists the user's orders requested with orderStatus FINISH, five per page, in a pull-to-refresh
 * list backed by an OrderAdapter. Becoming visible, pulling down or reaching the last row starts a
 * LoadOrdersTask. Its onPreExecute raises loading and writes the request body into a fragment
 * field, doInBackground posts that body as VIP_ORDER_LIST, and onPostExecute hands the reply to
 * handleResponse. handleResponse takes the paging numbers from the reply, adds the orders to the
 * shared list, and shows them either through a new adapter or by refreshing the old one. Orders
 * here also carry the reply's returnFlag.
 */
package com.elvimex.icheck.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.pulltorefresh.library.PullToRefreshListView;
import com.elvimex.icheck.R;
import com.elvimex.icheck.adapter.NoDataAdapter;
import com.elvimex.icheck.adapter.OrderAdapter;
import com.elvimex.icheck.entity.Goods;
import com.elvimex.icheck.entity.Order;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.OrderStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishedOrderFragment extends Fragment {
	/**
	 * Request JSON. Each task's onPreExecute writes it on the main thread, and that task's
	 * doInBackground reads it.
	 */
	private String requestBody;
	/**
	 * Rows gathered across pages. It is replaced by a new list before each page-one load.
	 */
	private ArrayList<Order> orders;
	private PullToRefreshListView orderList;
	/**
	 * Last page number asked for or reported by a reply (1 before any). The scroll handler
	 * requests the page after it.
	 */
	private int currentPage = 1;
	/**
	 * Page total from the reply. It is 0 before one arrives and after an error, which stops
	 * paging.
	 */
	private int pageCount;
	private OrderAdapter adapter;
	/**
	 * Marks an outstanding next-page load, so handleResponse refreshes the adapter instead of
	 * replacing it.
	 */
	private boolean loadingMore = false;
	/**
	 * Guards the pull, scroll and visibility handlers against starting a task while one is out.
	 */
	private boolean loading = false;

	public FinishedOrderFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.order_fragment_all, null);
		orderList = (PullToRefreshListView) view
				.findViewById(R.id.plistview_order_all);

		orderList
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull while a page is loading is left to that load, which ends the refresh;
						// a second task would add its page to the same new list.
						if (loading) {
							return;
						}
						// Page one into a new list, so the reply fills the list again instead of
						// extending it.
						currentPage = 1;
						orders = new ArrayList<Order>();
						new LoadOrdersTask().execute();
					}
				});

		orderList
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (!loading) {
							// Example: after a reply with currentPage 2 and pageCount 2, this test
							// fails and no request goes out.
							if ((currentPage < pageCount)) {
								currentPage++;
								loadingMore = true;
								new LoadOrdersTask().execute();
							}
						}
					}
				});
		return view;
	}

	private void handleResponse(String response) {
		// The user has left the screen: there is no list to show the answer in.
		if (!isAdded()) {
			return;
		}
		// A true result from checkNetworkAndToast means the reply is treated as failed and shown
		// as the network-error row.
		if (NetworkChecker.checkNetworkAndToast(response, false)) {
			NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity(),
					getResources().getString(R.string.str_networkerr));
			orderList.getRefreshableView().setAdapter(noDataAdapter);
			orderList.onRefreshComplete();
			loading = false;
			// The error row replaces the list, so paging starts over at page one.
			currentPage = 1;
			pageCount = 0;
			loadingMore = false;
			return;
		}
		try {
			// The reply must hold every top-level key read below, and each order and goods entry
			// must hold its keys. A missing one throws JSONException and lands in the catch.
			JSONObject result = new JSONObject(response);
			String status = result.getString("retStatus");
			String errMsg = result.getString("retMsg");
			currentPage = result.getInt("currentPage");
			int pageSize = result.getInt("pageSize");
			pageCount = result.getInt("pageCount");
			JSONArray content = result.getJSONArray("content");
			if (orders == null)
				orders = new ArrayList<Order>();
			for (int i = 0; i < content.length(); i++) {
				Order order = new Order();
				JSONObject order_obj = content.getJSONObject(i);
				order.setOrderCode(order_obj.getString("orderCode")); // 编号
				order.setRecordId(order_obj.getString("recordId")); // ID
				order.setOrderStatus(OrderStatus.statusText(order_obj
						.getString("orderStatus")));// 状态
				order.setTotalPrice(order_obj.getString("totalPrice")); // 总价
				// A reply order without returnFlag throws here as well.
				order.setReturnFlag(order_obj.getString("returnFlag")); //退货标识
				order.setIsDiscussed(order_obj.getString("isDiscussed2"));
				JSONArray productList = order_obj.getJSONArray("goodsList");
				List<Goods> goodsList = new ArrayList<Goods>();
				for (int j = 0; j < productList.length(); j++) {
					Goods goods = new Goods();
					JSONObject product = productList.getJSONObject(j);
					goods.setGoodsId(product.getString("goodsId"));
					goods.setGoodsName(product.getString("goodsName"));
					goods.setGoodsCode0(product.getString("goodsCode0"));
					// The first price comes from the reply's goodsPrice1 key, the second from
					// goodsPrice2.
					goods.setGoodsPrice0(product.getString("goodsPrice1"));
					goods.setGoodsPrice2(product.getString("goodsPrice2"));
					goods.setGoodsCnt0(product.getString("goodsCnt0"));
					goods.setGoodsImageUrl0(product.getString("goodsImageUrl0"));
					goods.setRecordId(product.getString("recordId"));
					goodsList.add(goods);
				}
				order.setGoodsList(goodsList);
				orders.add(order);
			}
			// Counts every page held, so only an empty list as a whole shows the no-data row.
			if (orders.size() == 0) {
				NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity(),getString(R.string.str_zanwushuju));
				orderList.getRefreshableView().setAdapter(noDataAdapter);
				orderList.onRefreshComplete();
				loading = false;
				return;
			}
			// A fresh load gets a new adapter over the list. A next-page load keeps the adapter
			// already built over this list and just asks it to redraw.
			if (!this.loadingMore) {
				adapter = new OrderAdapter(getActivity(), orders);
				orderList.getRefreshableView().setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
				loadingMore = false;
			}
			orderList.onRefreshComplete();
			loading = false;
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that can't be read ends like a failed request (the transport's "").
			handleResponse("");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Loads only while still on page one, so switching back after paging keeps the loaded
			// pages.
			// A load still running is not started again: both would fill the same list.
			if (currentPage == 1 && !loading) {
				orders = new ArrayList<Order>();
				new LoadOrdersTask().execute();
				System.out.println("3");
			}
		} else {
			System.out.println("4");
		}
	}

	private class LoadOrdersTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// execute() calls this synchronously, so loading is true before the caller's handler
			// returns.
			loading = true;
			JSONObject data = new JSONObject();
			try {
				data.put("currentPage", currentPage);
				// Only this filter value sets this list's request apart from the other order
				// lists; page number and size are sent the same way.
				data.put("orderStatus", "FINISH");
				data.put("pageSize", 5);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestBody = data.toString();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread and returns the raw reply string for onPostExecute.
			return HttpClientUtil.postRequest(requestBody, "VIP_ORDER_LIST");
		}

		@Override
		protected void onPostExecute(String response) {
			showResult(response);
		}

		protected void showResult(String response) {
			handleResponse(response);
		}
	}
}
