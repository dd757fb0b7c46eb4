/*
 * Shows the user's orders of every status as a pull-to-refresh list, filled five at a time by the
 * VIP_ORDER_LIST request sent with an empty orderStatus. A load starts when the tab becomes
 * visible, on a pull, on reaching the last row, or through reload(). Each load runs a
 * LoadOrdersTask: its onPreExecute raises the shared loading flag and captures currentPage, and
 * its reply goes to handleResponse on the main thread. handleResponse takes the paging numbers
 * from the reply, appends the orders to the shared list, and either installs a new OrderAdapter2
 * or asks the current one to redraw, depending on loadingMore.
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

public class AllOrderFragment extends Fragment {

	private List<Order> orders;
	private PullToRefreshListView orderList;
	/**
	 * Page to request next. It starts at 1, the scroll handler steps it up, and then it is
	 * replaced by the page number the reply reports.
	 */
	private int currentPage = 1;
	/**
	 * Total pages from the last good reply. It is 0 before any reply and after an error, so the
	 * scroll handler's currentPage < pageCount test cannot pass until a good reply arrives.
	 */
	private int pageCount;
	private OrderAdapter2 adapter;
	/**
	 * True while a next-page task is out, so that handleResponse keeps the current adapter instead
	 * of building a new one.
	 */
	private boolean loadingMore = false;
	/**
	 * Set in onPreExecute and cleared when handleResponse shows a result. The pull, scroll and
	 * visibility handlers check it before starting a task.
	 */
	private boolean loading = false;
	/**
	 * This fragment, kept for the OrderAdapter2 constructor. It is assigned in onCreateView.
	 */
	private AllOrderFragment fragment;

	public AllOrderFragment() {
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
						// Starting from a new list drops the rows already shown once the reply
						// comes back.
						currentPage = 1;
						orders = new ArrayList<Order>();
						new LoadOrdersTask().execute();
					}
				});

		orderList
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// execute() runs onPreExecute at once on this thread, so loading is
						// already true when the next scroll event arrives.
						if (!loading) {
							// Example with pageCount 3: at page 1 this asks for page 2, at page 2
							// for page 3, and at page 3 the test fails and nothing more loads.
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

	/**
	 * Starts over with an empty list at page one.
	 */
	public void reload() {
		// Unlike the pull handler, this does not check loading before starting a task.
		currentPage = 1;
		orders = new ArrayList<Order>();
		new LoadOrdersTask().execute();
	}

	private void handleResponse(String response) {
		// The user has left the screen: there is no list to show the answer in.
		if (!isAdded()) {
			return;
		}
		// checkNetworkAndToast is called with false as its second argument. When it returns true,
		// the reply counts as failed and an error row takes the list's place.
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
			// Each get call below throws JSONException when its key is missing or has the wrong
			// type. So the reply must carry retStatus, retMsg, currentPage, pageSize, pageCount
			// and content, and every order must carry each key read; any miss ends in the catch.
			JSONObject result = new JSONObject(response);
			String status = result.getString("retStatus");
			String errMsg = result.getString("retMsg");
			// The server's page number replaces the one that was asked for, and the scroll handler
			// compares it with pageCount.
			currentPage = result.getInt("currentPage");
			int pageSize = result.getInt("pageSize");
			pageCount = result.getInt("pageCount");
			JSONArray content = result.getJSONArray("content");
			// The pull, visibility and reload paths each supply a new list, so this only fills in
			// when none has been made yet.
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
				order.setIsDiscussed(order_obj.getString("isDiscussed2"));
				JSONArray productList = order_obj.getJSONArray("goodsList");
				List<Goods> goodsList = new ArrayList<Goods>();
				for (int j = 0; j < productList.length(); j++) {
					Goods goods = new Goods();
					JSONObject product = productList.getJSONObject(j);
					goods.setGoodsId(product.getString("goodsId"));
					goods.setGoodsName(product.getString("goodsName"));
					goods.setGoodsCode0(product.getString("goodsCode0"));
					// The goods' first price is read from the goodsPrice1 key.
					goods.setGoodsPrice0(product.getString("goodsPrice1"));
					goods.setGoodsPrice2(product.getString("goodsPrice2"));
					goods.setGoodsCnt0(product.getString("goodsCnt0"));
					goods.setGoodsImageUrl0(product.getString("goodsImageUrl0"));
					goods.setRecordId(product.getString("recordId"));
					goodsList.add(goods);
				}
				order.setGoodsList(goodsList);
				// Orders are appended, so a next-page load lands after the rows already held.
				orders.add(order);
			}
			// This tests the whole list, not just this page. An empty later page keeps the earlier
			// rows; only a list that is still empty shows the no-data row.
			if (orders.size() == 0) {
				NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity(),
						getString(R.string.str_zanwushuju));
				orderList.getRefreshableView().setAdapter(noDataAdapter);
				orderList.onRefreshComplete();
				loading = false;
				return;
			}
			// A first-page load builds an adapter over the current list. A next-page load only
			// asks the existing adapter, built over this same list object, to redraw.
			if (!this.loadingMore) {
				adapter = new OrderAdapter2(getActivity(), orders, "All",
						fragment);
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

	private class LoadOrdersTask extends AsyncTask<Void, Void, String> {
		private String requestBody;

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the request, so the page number is read there, before
			// the worker starts.
			loading = true;
			JSONObject data = new JSONObject();
			try {
				data.put("currentPage", currentPage);
				data.put("orderStatus", "");
				// Five orders per page; the reply's pageCount is counted against this size.
				data.put("pageSize", 5);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.requestBody = data.toString();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The network call runs on the worker thread, and the string it returns is passed to
			// onPostExecute.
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

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Loads only while still on page one, so coming back to the tab after paging keeps the
			// pages already shown.
			// A load still running is not started again: both would fill the same list.
			if (currentPage == 1 && !loading) {
				orders = new ArrayList<Order>();
				new LoadOrdersTask().execute();
			}
		}
	}
}
