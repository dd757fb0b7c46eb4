/*
 * Shows the user's orders in a pull-to-refresh list, five per page, by posting a JSON page request
 * to "VIP_RETURN_LIST" in a background task and parsing the reply on the UI thread. A pull resets
 * to page 1 with a fresh list, becoming visible does the same while still on page 1, and reaching
 * the last row asks for the next page when the server reported more. The fields currentPage,
 * orders, loading, loadingMore and totalPages are shared by these listeners, the task and
 * showOrders. loading is set when a task starts and cleared when showOrders finishes, which keeps
 * a second task from starting meanwhile.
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
import com.pulltorefresh.library.PullToRefreshListView;
import com.elvimex.icheck.R;
import com.elvimex.icheck.adapter.NoDataAdapter;
import com.elvimex.icheck.adapter.OrderServiceAdapter;
import com.elvimex.icheck.entity.Goods;
import com.elvimex.icheck.entity.Order;
import com.elvimex.icheck.util.DateFormatter;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends Fragment {
	private PullToRefreshListView orderList;

	private OrderServiceAdapter adapter;
	/**
	 * Page number sent with the next request; incremented just before a load-more task and set
	 * back to 1 on a pull or after a network error.
	 */
	private int currentPage = 1;
	/**
	 * Built in onPreExecute on the UI thread and read by doInBackground, so each task fixes its
	 * page number when it starts.
	 */
	private String requestBody;

	/**
	 * Orders collected across pages; each reply appends to it, and it is the list handed to the
	 * OrderServiceAdapter when that adapter is created.
	 */
	private ArrayList<Order> orders;
	/**
	 * Tells showOrders to keep the current adapter and only notify it, instead of replacing the
	 * list with page-1 rows.
	 */
	private boolean loadingMore = false;
	private boolean loading = false;
	/**
	 * Taken from the reply's "pageCount"; 0 until a reply arrives, so no next page is requested
	 * before the first load.
	 */
	private int totalPages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.order_fragment_all, null);
		orderList = (PullToRefreshListView) view
				.findViewById(R.id.plistview_order_all);
		orderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull while a page is loading is left to that load, which ends the refresh; a
				// second task would add its page to the same new list.
				if (loading) {
					return;
				}
				currentPage = 1;
				orders = new ArrayList<Order>();
				new LoadOrdersTask().execute();
			}
		});

		orderList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Example: totalPages 3 and currentPage 2 requests page 3; once currentPage is 3
				// the condition fails and nothing more is loaded.
				if (!loading && totalPages > currentPage) {
					currentPage++;
					loadingMore = true;
					new LoadOrdersTask().execute();
				}
			}
		});
		return view;
	}

	private class LoadOrdersTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// Set here on the UI thread, before the background work, so listeners checking loading
			// see it at once.
			loading = true;
			JSONObject json = new JSONObject();
			try {
				json.put("currentPage", currentPage);
				// Page size is fixed at 5 here; pageCount in the reply is counted against this
				// size.
				json.put("pageSize", 5);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestBody = json.toString();
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestOrders(params);
		}

		@Override
		protected void onPostExecute(String result) {

			deliverResult(result);
		}

		protected String requestOrders(Void... params) {
			return HttpClientUtil.postRequest(requestBody, "VIP_RETURN_LIST");
		}

		protected void deliverResult(String result) {
			showOrders(result);
		}

	}

	/**
	 * Runs on the UI thread from onPostExecute with the raw reply text, and always ends by
	 * completing the refresh and clearing loading on its non-error paths.
	 */
	private void showOrders(String result) {
		// The user has left the screen: there is no list to show the answer in.
		if (!isAdded()) {
			return;
		}
		if (NetworkChecker.checkNetworkAndToast(result, false)) {
			NoDataAdapter adapter = new NoDataAdapter(getActivity(),
					getString(R.string.str_networkerr));
			orderList.getRefreshableView().setAdapter(adapter);
			orderList.onRefreshComplete();
			loading = false;
			// The error row replaces the list, so paging starts over at page one.
			currentPage = 1;
			totalPages = 0;
			loadingMore = false;
		} else {

			JSONObject json;
			try {
				json = new JSONObject(result);
				String retStatus = json.getString("retStatus");
				String retMsg = json.getString("retMsg");
				JSONArray content = json.getJSONArray("content");
				// Stored before the items are parsed, so a later failure in the loop still leaves
				// the new page count in place.
				totalPages = json.getInt("pageCount");
				// Guards a reply arriving before any listener has created the list.
				if (orders == null) {
					orders = new ArrayList<Order>();
				}
				for (int i = 0; i < content.length(); i++) {
					Order order = new Order();
					JSONObject orderJson = content.getJSONObject(i);
					order.setOrderCode(orderJson.getString("orderCode"));
					order.setRecordId(orderJson.getString("recordId"));
					order.setTotalPrice(orderJson.getString("totalPrice"));
					order.setAuditStatus(orderJson.getString("auditStatus"));
					 // createTime arrives as a string holding a nested JSON object; its long
					 // "time" field is what gets formatted.
					 JSONObject createTime = new JSONObject(orderJson.getString("createTime"));
					 long time = createTime.getLong("time");
					 order.setSdate(DateFormatter.formatDate(time,"yyyy-MM-dd HH:mm:ss"));
					JSONArray items = orderJson.getJSONArray("goodsList");

					List<Goods> goodsList = new ArrayList<Goods>();
					for (int j = 0; j < items.length(); j++) {
						Goods goods = new Goods();
						JSONObject good = items.getJSONObject(j);
						goods.setGoodsId(good.getString("goodsId"));
						// The server's keys with suffix 1 are stored through setters named with
						// suffix 0 or none; keep this mapping when changing fields.
						goods.setGoodsName(good.getString("goodsName1"));
						goods.setGoodsCode0(good.getString("goodsCode0"));
						goods.setGoodsPrice0(good.getString("goodsPrice1"));
						goods.setGoodsPrice2(good.getString("goodsPrice2"));
						goods.setGoodsCnt0(good.getString("goodsCnt1"));
						goods.setGoodsImageUrl0(good.getString("goodsImageUrl0"));
						goods.setRecordId(good.getString("recordId"));
						goodsList.add(goods);
					}
					order.setGoodsList(goodsList);
					orders.add(order);
				}

				// Only a first-page reply can reach zero here, since load-more requires earlier
				// rows; the user then sees a no-data row.
				if (orders.size() == 0) {
					NoDataAdapter adapter = new NoDataAdapter(getActivity(),
							getString(R.string.str_zanwushuju));
					orderList.getRefreshableView().setAdapter(adapter);
					orderList.onRefreshComplete();
					loading = false;
				} else {

					// Page-1 loads get a new adapter over the whole list; load-more just refreshes
					// the existing one, which already has the list.
					if (!loadingMore) {
						adapter = new OrderServiceAdapter(getActivity(), orders);
						orderList.getRefreshableView().setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
						loadingMore = false;
					}
					orderList.onRefreshComplete();
					loading = false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that can't be read ends like a failed request (the transport's "").
				showOrders("");
			}

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			// Reloads only while still on page 1, so switching back to this tab after paging does
			// not discard loaded pages.
			// A load still running is not started again: both would fill the same list.
			if (currentPage == 1 && !loading) {
				orders = new ArrayList<Order>();
				new LoadOrdersTask().execute();
			}

		}

	}

}
