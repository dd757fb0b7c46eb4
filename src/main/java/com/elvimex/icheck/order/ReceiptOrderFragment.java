/*
 * Shows the user's orders requested with orderStatus PAYED as a pull-to-refresh list, paged five
 * at a time through an OrderAdapter2 built with the "Receipt" key. Showing the tab, pulling down,
 * or scrolling to the last row launches a LoadOrdersTask. That task sets loading, builds its
 * request into the shared requestBody field, posts it as VIP_ORDER_LIST, and passes the reply to
 * handleResponse. handleResponse updates currentPage and pageCount from the reply and appends the
 * parsed orders. A first page installs a new adapter and later pages refresh the existing one.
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

public class ReceiptOrderFragment extends Fragment {
	/**
	 * Filled by onPreExecute on the main thread and read by doInBackground on the worker.
	 */
	private String requestBody;
	private List<Order> orders;
	/**
	 * The pull-to-refresh list; its inner ListView receives whichever adapter handleResponse
	 * picks.
	 */
	private PullToRefreshListView orderList;
	/**
	 * Starts at 1; the reply's currentPage overwrites it after each good load.
	 */
	private int currentPage = 1;
	/**
	 * 0 until the first good reply and again after an error, which keeps the scroll handler from
	 * paging.
	 */
	private int pageCount;
	private OrderAdapter2 adapter;
	/**
	 * Set by the scroll handler and cleared by handleResponse once the extra page is shown or
	 * fails.
	 */
	private boolean loadingMore = false;
	/**
	 * Raised in onPreExecute and lowered by handleResponse. The three handlers check it before
	 * starting a task.
	 */
	private boolean loading = false;
	/**
	 * This fragment, handed to OrderAdapter2 and assigned in onCreateView.
	 */
	private ReceiptOrderFragment fragment;

	public ReceiptOrderFragment() {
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
						// A new list at page one means the rows already shown are dropped once the
						// reply is handled.
						currentPage = 1;
						orders = new ArrayList<Order>();
						new LoadOrdersTask().execute();
					}
				});

		orderList
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

						// execute() runs onPreExecute before returning, so loading is already set
						// when the next event checks it.
						if (!loading) {
							// Example: with pageCount 4 and currentPage 4 nothing loads; with
							// currentPage 3 page 4 is requested.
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
		// The second argument to checkNetworkAndToast is false. A true result sends the reply down
		// the network-error path.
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
			// Every key read below must be present with the right type. Otherwise JSONException is
			// thrown and the catch takes over.
			JSONObject result = new JSONObject(response);
			String status = result.getString("retStatus");
			String errMsg = result.getString("retMsg");
			// The page the server reports becomes the base for the next scroll request.
			currentPage = result.getInt("currentPage");
			int pageSize = result.getInt("pageSize");
			pageCount = result.getInt("pageCount");
			JSONArray content = result.getJSONArray("content");
			// The handlers create the list before each fresh load; this covers a reply arriving
			// before any has.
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
					// goodsPrice1 from the reply fills the goods' first price.
					goods.setGoodsPrice0(product.getString("goodsPrice1"));
					goods.setGoodsPrice2(product.getString("goodsPrice2"));
					goods.setGoodsCnt0(product.getString("goodsCnt0"));
					goods.setGoodsImageUrl0(product.getString("goodsImageUrl0"));
					goods.setRecordId(product.getString("recordId"));
					goodsList.add(goods);
				}
				order.setGoodsList(goodsList);
				// Appends to the rows already held, which is how later pages extend the list.
				this.orders.add(order);
			}
			// The test is on the whole list, so an empty next page keeps what is shown.
			if (orders.size() == 0) {
				NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity(),getString(R.string.str_zanwushuju));
				orderList.getRefreshableView().setAdapter(noDataAdapter);
				orderList.onRefreshComplete();
				loading = false;
				return;
			}
			// Page-one loads get a new adapter over this list. Scroll loads only ask the existing
			// adapter, built over the same list object, to redraw.
			if (!this.loadingMore) {
				adapter = new OrderAdapter2(getActivity(), orders,"Receipt",fragment);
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
			// Loads only on page one, so returning to the tab after paging keeps what was loaded.
			// A load still running is not started again: both would fill the same list.
			if (currentPage == 1 && !loading) {
				orders = new ArrayList<Order>();
				new LoadOrdersTask().execute();
			}
		}
	}

	private class LoadOrdersTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			loading = true;
			JSONObject data = new JSONObject();
			try {
				data.put("currentPage", currentPage);
				// The orderStatus value is the only request field that differs from the other
				// order lists.
				data.put("orderStatus", "PAYED");
				// Five orders per page.
				data.put("pageSize", 5);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestBody = data.toString();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The blocking post runs on the worker thread; its result reaches onPostExecute on the
			// main thread.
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
