/*
 * Shows a paged, pull-to-refresh list of messages of type 1. Each OrderMessageListTask copies
 * msgType, pageSize and currentPage into requestJson on the UI thread, posts it as MESSAGE_LIST in
 * the background, and passes the reply to handleResponse. handleResponse appends the parsed
 * entries to messages and rebuilds the adapter. Pulling to refresh resets the page to 1 and
 * empties the list before requesting; reaching the last row requests another page only while the
 * server's pageCount is above currentPage. Failed or empty results replace the list with a
 * single-text NoDataAdapter.
 */
package com.elvimex.icheck.Message;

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
import com.elvimex.icheck.adapter.MessageAdapter;
import com.elvimex.icheck.adapter.NoDataAdapter;
import com.elvimex.icheck.entity.Message;
import com.elvimex.icheck.util.DateFormatter;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单消息
 * 
 */
public class OrderMessageFragment extends Fragment {

	/* 消息列表 */
	private List<Message> messages;
	/* pageSize */
	private int pageSize = 7;
	/* currentpage */
	private int currentPage = 1;
	/* totalPages */
	private int totalPages;
	/* 订单类型 */
	final private int msgType = 1;
	/* 数据请求 */
	private String requestJson;
	/* listview */
	private PullToRefreshListView listView;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.message_fragment_order, null);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.plistview_message_order);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Both are reset before the task starts: onPreExecute reads currentPage into the
				// request, and the new list keeps page 1 from being appended after old rows.
				currentPage = 1;
				messages = new ArrayList<Message>();
				new OrderMessageListTask().execute();
			}
		});
		// 加载监听
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Both counters come from the last reply; before any reply totalPages is 0 and no
				// load happens, while pageCount 4 on page 3 allows one more request for page 4.
				if (totalPages > currentPage) {
					currentPage++;
					new OrderMessageListTask().execute();
				}
			}
		});

		// First load when the view is created, for whatever page currentPage holds.
		new OrderMessageListTask().execute();
		return view;

	}

	/*
	 * 处理返回数据
	 */
	private void handleResponse(String data) {
		// A true result from the checker counts as failure: the network-error text replaces the
		// list and the refresh indicator is stopped.
		if (NetworkChecker.checkNetworkAndToast(data, false)) {

			NoDataAdapter adapter = new NoDataAdapter(getActivity(),
					getResources().getString(R.string.str_networkerr));
			listView.getRefreshableView().setAdapter(adapter);
			listView.onRefreshComplete();

		} else {
			try {
				JSONObject json = new JSONObject(data);

				// Read and discarded; a reply missing either key throws and ends in the
				// network-error branch.
				json.getString("retStatus");
				json.getString("retMsg");
				currentPage = json.getInt("currentPage");
				// Shadows the field, so the scroll position below uses the page size the server
				// reports.
				int pageSize = json.getInt("pageSize");
				totalPages = json.getInt("pageCount");
				JSONArray contents = json.getJSONArray("content");

				if (messages == null) {
					messages = new ArrayList<Message>();
				}
				for (int i = 0; i < contents.length(); i++) {
					Message msgItem = new Message();
					JSONObject content = contents.getJSONObject(i);
					long id = content.getLong("id");
					long createTime = new JSONObject(
							content.getString("createTime")).getLong("time");
					int status = content.getInt("status");
					String title = content.getString("title");

					msgItem.setId(id);
					msgItem.setSdate(DateFormatter.formatDate(createTime,
							"yyyy-MM-dd"));
					msgItem.setStatus(status);
					msgItem.setTitle(title);
					messages.add(msgItem);
				}

				// Checks the whole accumulated list, so an empty later page keeps the rows already
				// loaded.
				if (messages.size() == 0) {
					NoDataAdapter adapter = new NoDataAdapter(getActivity(),
							getResources().getString(R.string.str_zanwushuju));
					listView.getRefreshableView().setAdapter(adapter);
					listView.onRefreshComplete();
				} else {
					// adapter
					MessageAdapter adapter = new MessageAdapter(getActivity(),
							messages);
					listView.getRefreshableView().setAdapter(adapter);
					listView.onRefreshComplete();
					// Scrolls to the first row of the page just loaded: page 2 with pageSize 7
					// gives (2-1)*7+1 = 8, placed 1 pixel below the top.
					listView.getRefreshableView().setSelectionFromTop(
							(currentPage - 1) * pageSize + 1, 1);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				NoDataAdapter adapter = new NoDataAdapter(getActivity(),
						getResources().getString(R.string.str_networkerr));
				listView.getRefreshableView().setAdapter(adapter);
				listView.onRefreshComplete();
			}
		}
	}

	/*
	 * 获取消息
	 */
	private class OrderMessageListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestMessages(params);
		}

		@Override
		protected void onPostExecute(String result) {
			// A reply arriving after the fragment is detached is ignored, because handleResponse
			// uses getActivity() and getResources().
			if (!isAdded()) {
				return;
			}
			deliverResult(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the page number set just before
			// execute() is the one sent.
			JSONObject json = new JSONObject();
			try {
				json.put("msgType", msgType);
				json.put("pageSize", pageSize);
				json.put("currentPage", currentPage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestJson = json.toString();
		}

		protected String requestMessages(Void... params) {
			return HttpClientUtil.postRequest(requestJson, "MESSAGE_LIST");
		}

		protected void deliverResult(String data) {
			handleResponse(data);
		}
	}
}
