/*
 * Shows a paged, pull-to-refresh list of analysis records from the ANALYSIS_LIST request. Each
 * TrendTask builds a request for currentPage, with a fixed page size and today as the end date,
 * posts it off the main thread and passes the reply to handleTrendResponse. That method appends
 * the records to trendItems and shows the list, an empty-state layout or a network-error row.
 * Pulling down or showing the tab reloads from page 1, and reaching the last row loads the next
 * page while pages remain. The listeners and the tasks share currentPage, trendItems, totalPages
 * and onUpdate.
 */
package com.elvimex.icheck;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.pulltorefresh.library.PullToRefreshListView;
import com.elvimex.icheck.adapter.NoDataAdapter;
import com.elvimex.icheck.adapter.TrendAdapter;
import com.elvimex.icheck.entity.TrendData;
import com.elvimex.icheck.entity.TrendData.ContentBean;
import com.elvimex.icheck.util.DateFormatter;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendFragment extends Fragment
{
	private TrendAdapter trendAdapter;
	private int currentPage = 1;
	/**
	 * Rows requested per page, sent as pageSize in every request.
	 */
	private int pageSize = 7;
	private PullToRefreshListView trendList;
	private List<ContentBean> trendItems;
	/**
	 * Page count from the latest parsed reply. It is 0 until then, so scrolling to the end cannot
	 * ask for more pages before the first reply.
	 */
	private int totalPages = 0;
	/**
	 * True while a next-page load is pending. It makes the reply redraw the existing adapter
	 * instead of setting a new one.
	 */
	private boolean onUpdate = false;
	/**
	 * Holds the body of the most recent request built by any task.
	 */
	private String requestBody;
	private LinearLayout emptyLayout;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.home_fragment_trend, null);
		trendList = (PullToRefreshListView) v.findViewById(R.id.listView_trend);
		emptyLayout = (LinearLayout) v.findViewById(R.id.ll_ondata_trend);
		trendItems = new ArrayList<ContentBean>();
		new TrendTask().execute();
		trendList.setOnRefreshListener(new OnRefreshListener<ListView>()
		{
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				currentPage =1;
				trendItems = new ArrayList<ContentBean>();
				new TrendTask().execute();
			}
		});
		trendList.setOnLastItemVisibleListener(new OnLastItemVisibleListener()
		{
			public void onLastItemVisible()
			{
				// With totalPages 3 and currentPage 1, this loads page 2 and then page 3. At page
				// 3 the test fails and no request is made.
				if (totalPages > currentPage)
				{
					++currentPage;
					onUpdate = true;
					new TrendTask().execute();
				}
			}
		});
		return v;
	}

	private void handleTrendResponse(String result)
	{

	if(isAdded()){
			
		// A true result from the checker means the request failed, and the list then shows a
		// single error row instead of records.
		if(NetworkChecker.checkNetworkAndToast(result,false)){
			NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity(), getResources().getString(R.string.str_networkerr));
			trendList.getRefreshableView().setAdapter(noDataAdapter);
			// The message adapter replaced the list's, so the next reply sets a new adapter.
			onUpdate = false;
	 		trendList.onRefreshComplete();
	 		trendList.setVisibility(View.VISIBLE);
	 	    emptyLayout.setVisibility(View.GONE);
		}else{
			try
			{
				Gson gson = new Gson();
				TrendData analysisData = gson.fromJson(result, TrendData.class);
				// Each reply's records are appended to trendItems, which a page-1 reply has
				// already replaced with an empty list.
				if (trendItems == null)
				{
					trendItems = new ArrayList<ContentBean>();
					trendItems = analysisData.getContent();
				} else
				{
					trendItems.addAll(analysisData.getContent());
				}
				// No records after appending hides the list and shows the empty-state layout
				// instead.
				if (trendItems.size() == 0)
				{
					trendList.onRefreshComplete();
					trendList.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				} else
				{
					trendList.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					// A first page or a refresh gets a new adapter over trendItems. Later pages
					// only redraw the adapter already set.
					if (!onUpdate)
					{
						trendAdapter = new TrendAdapter(getActivity(), trendItems);
						trendList.getRefreshableView().setAdapter(trendAdapter);
					} else
					{
						trendAdapter.notifyDataSetChanged();
						onUpdate = false;
					}
					
					totalPages = analysisData.getPageCount();
					trendList.onRefreshComplete();
				}

			} catch (Exception e)
			{
				// A parse failure is only printed. onRefreshComplete is skipped, so a
				// pull-to-refresh in progress is not ended here.
				e.printStackTrace();
			}
		}
				
	}

	}

	private class TrendTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * The page this task asked for, copied from currentPage while the request is built. The
		 * reply is then matched to its own page even if currentPage has moved on.
		 */
		private int page;

		protected void onPreExecute()
		{
		}

		protected String doInBackground(Void... params)
		{
			JSONObject jsonObj = new JSONObject();
			try
			{
				jsonObj.put("startDate", "2016-01-01");
				// The end of the requested date range is today, formatted as yyyy-MM-dd.
				jsonObj.put("endDate", DateFormatter.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
				jsonObj.put("pageSize", pageSize);
				page = currentPage;
				jsonObj.put("currentPage", page);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			requestBody = jsonObj.toString();
			return HttpClientUtil.postRequest(requestBody, "ANALYSIS_LIST");
		}

		protected void onPostExecute(String result)
		{
			// A page-1 reply starts the list again, so two loads of page 1 list it once.
			if (page == 1)
				trendItems = new ArrayList<ContentBean>();
			handleTrendResponse(result);
		}
	}

	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			// The list reloads from page 1 each time the page becomes visible; onCreateView starts a
			// load as well.
			currentPage = 1;
			trendItems = new ArrayList<ContentBean>();
			new TrendTask().execute();
		}
	}
}
