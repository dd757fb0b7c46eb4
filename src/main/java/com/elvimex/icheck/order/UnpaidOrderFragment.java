/*
 * Shows the user's orders requested with orderStatus NOPAY as a pull-to-refresh list, five per
 * page, through an OrderAdapter2 built with the "Pay" key. A LoadOrdersTask is started by the tab
 * becoming visible, a pull, reaching the last row, or reload(). The task sets the shared loading
 * flag and request body before posting VIP_ORDER_LIST, then hands the reply to handleResponse on
 * the main thread. handleResponse copies the reply's page numbers into currentPage and pageCount,
 * appends the orders, and picks between a new adapter and a redraw of the old one by loadingMore.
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
import com.elvimex.icheck.adapter.OrderAdapter2;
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

public class UnpaidOrderFragment extends Fragment {

	/**
	 * Written in onPreExecute on the main thread and read in doInBackground on the worker.
	 */
	private String requestBody;
	private List<Order> orders;
	/**
	 * Its inner ListView holds either the order adapter or a one-row NoDataAdapter.
	 */
	private PullToRefreshListView orderList;
	/**
	 * Page to request. It starts at 1, is stepped by the scroll handler, and is overwritten by
	 * each good reply.
	 */
	private int currentPage = 1;
	/**
	 * Page total from the last good reply. The default 0, also restored after an error, blocks
	 * paging.
	 */
	private int pageCount;
	private OrderAdapter2 adapter;
	/**
	 * Tells handleResponse that the reply is an extra page to append under the current adapter.
	 */
	private boolean loadingMore = false;
	/**
	 * Set in onPreExecute and cleared by handleResponse. Checked by the pull, scroll and
	 * visibility handlers.
	 */
	private boolean loading = false;
	/**
	 * This fragment, assigned in onCreateView and passed to OrderAdapter2.
	 */
	private UnpaidOrderFragment fragment;

	public UnpaidOrderFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.order_fragment_all, null);
		fragment = this;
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
						// Do work to refresh the list here.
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
							// Example: pageCount 2 at page 1 requests page 2; once the reply
							// reports page 2, the test fails and paging stops.
							if ((currentPage < pageCount)) {
								currentPage++;
								// Makes handleResponse redraw the existing adapter instead of
								// building a new one.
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
		// A true result from checkNetworkAndToast, called with false, routes the reply to the
		// network-error row.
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
			// A reply lacking any key read below, or an order or goods entry lacking one, throws
			// JSONException into the catch.
			JSONObject result = new JSONObject(response);
			String status = result.getString("retStatus");
			String errMsg = result.getString("retMsg");
			// The reported page replaces the requested one and drives the next scroll check.
			currentPage = result.getInt("currentPage");
			int pageSize = result.getInt("pageSize");
			pageCount = result.getInt("pageCount");
			JSONArray content = result.getJSONArray("content");
			// The handlers normally supply a new list; this only covers the case where none
			// exists.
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
				JSONArray productList = order_obj.getJSONArray("goodsList");
				List<Goods> goodsList = new ArrayList<Goods>();
				for (int j = 0; j < productList.length(); j++) {
					Goods goods = new Goods();
					JSONObject product = productList.getJSONObject(j);
					goods.setGoodsId(product.getString("goodsId"));
					goods.setGoodsName(product.getString("goodsName"));
					goods.setGoodsCode0(product.getString("goodsCode0"));
					// The goods' first price is read from goodsPrice1 in the reply.
					goods.setGoodsPrice0(product.getString("goodsPrice1"));
					goods.setGoodsPrice2(product.getString("goodsPrice2"));
					goods.setGoodsCnt0(product.getString("goodsCnt0"));
					goods.setGoodsImageUrl0(product.getString("goodsImageUrl0"));
					goods.setRecordId(product.getString("recordId"));
					goodsList.add(goods);
				}
				order.setGoodsList(goodsList);
				// Appended after any rows from earlier pages.
				this.orders.add(order);
			}
			// Empty here means no rows at all across pages, not just an empty page.
			if (orders.size() == 0) {
				NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity(),getResources().getString(R.string.str_zanwushuju));
				orderList.getRefreshableView().setAdapter(noDataAdapter);
				orderList.onRefreshComplete();
				loading = false;
				return;
			}
			// Page-one loads build a new adapter on this list. Next-page loads only ask the
			// existing adapter, built on the same list object, to redraw.
			if (!this.loadingMore) {
				adapter = new OrderAdapter2(getActivity(), orders, "Pay",fragment);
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
			// Loads only on page one, so revisiting the tab after paging does not reload.
			// A load still running is not started again: both would fill the same list.
			if (currentPage == 1 && !loading) {
				orders = new ArrayList<Order>();
				new LoadOrdersTask().execute();
			}
		}
	}

	/**
	 * Clears the list and starts again at page one.
	 */
	public void reload() {
		// Unlike the pull handler, this starts a task without checking loading.
		currentPage = 1;
		orders = new ArrayList<Order>();
		new LoadOrdersTask().execute();
	}

	private class LoadOrdersTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// execute() runs this synchronously, so loading is raised before the caller's handler
			// returns.
			loading = true;
			JSONObject data = new JSONObject();
			try {
				data.put("currentPage", currentPage);
				// Only this orderStatus value distinguishes this list's request from the other
				// order lists.
				data.put("orderStatus", "NOPAY");
				data.put("pageSize", 5);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestBody = data.toString();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The network post runs on the worker thread, and its returned string becomes the
			// onPostExecute argument.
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
