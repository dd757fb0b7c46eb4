/*
 * Shows a paged list of health articles with pull-to-refresh and load-more on scroll. onResume and
 * a pull both reset to page 1 with a fresh list, and reaching the last row asks for the next page
 * while totalPages is larger. Each FetchHealthInfoTask builds requestJson from currentPage in
 * onPreExecute and sends it as a NEWS_LIST request. handleResponse then appends the parsed items
 * to healthInfos and shows them. The paths share isLoading, isLoadMore and currentPage, and a
 * failed request rolls them back.
 */
package com.elvimex.icheck;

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
import com.elvimex.icheck.adapter.HealthInfoAdapter;
import com.elvimex.icheck.adapter.NoDataAdapter;
import com.elvimex.icheck.entity.HealthInfo;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthInformation extends Activity{
	private TextView titleView;
	private LinearLayout backLayout;
	private PullToRefreshListView listView;
	/**
	 * Items asked for per page; currentPage counts from 1.
	 */
	int pageSize=7;
	int currentPage=1;
	/**
	 * Page count from the last reply; 0 until one arrives, so no further page is asked for before
	 * that.
	 */
	private int totalPages;
	private List<HealthInfo> healthInfos;
	private HealthInfoAdapter healthInfoAdapter;
	private String requestJson;
	private boolean isLoadMore=false;
	/**
	 * Set on each resume to force one more redraw after the next successful reply.
	 */
	private boolean needsRefresh =false;
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate on first start as well, so the first page is loaded here; each
		// return to the screen reloads from page 1.
		needsRefresh=true;
		currentPage=1;
		healthInfos =new ArrayList<HealthInfo>();
		new FetchHealthInfoTask().execute();
	}
	private boolean isLoading=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_information);
		backLayout=(LinearLayout) findViewById(R.id.ll_title_back);
		titleView=(TextView) findViewById(R.id.tv_title_header);
		titleView.setText(R.string.str_healthinfo);
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HealthInformation.this.finish();
			}
		});
		listView=(PullToRefreshListView) findViewById(R.id.PlistView_HealthInfo);
	    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label= DateUtils.formatDateTime(HealthInformation.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				currentPage=1;
				healthInfos=new ArrayList<HealthInfo>();
				new FetchHealthInfoTask().execute();
			}
		});
	    listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// isLoading blocks a second page request while one is in flight. handleResponse
				// clears it when the reply arrives.
				if(!isLoading){
					isLoading=true;
					if (totalPages>currentPage) {
						currentPage++;
						isLoadMore=true;
						new FetchHealthInfoTask().execute();
					}
				}
			}
		});
	}
	
	private class FetchHealthInfoTask extends AsyncTask<Void, Integer, String> {
		protected String doInBackground(Void... params) {
			return HttpClientUtil.postRequest(requestJson, "NEWS_LIST");
		}
		
		protected void onPreExecute() {
			// Built on the main thread just before the background call, so it uses the page number
			// current at that moment.
			JSONObject json=new JSONObject();
			try {
				json.put("columnId", "16042015141400012");
				json.put("pageSize", pageSize);
				json.put("currentPage", currentPage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestJson=json.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}
	}
	
	private void handleResponse(String response){
		if (NetworkChecker.checkNetworkAndToast(response,false)) {
			NoDataAdapter nodataAdapter = new NoDataAdapter(HealthInformation.this, getResources().getString(R.string.str_networkerr));
			listView.getRefreshableView().setAdapter(nodataAdapter);
			listView.onRefreshComplete();
			// A failed next page is asked for again on the next scroll to the end.
			if (isLoadMore) {
				currentPage--;
				isLoadMore=false;
			}
			isLoading=false;
		}else {
		try{
			JSONObject json = new JSONObject(response);
			// A missing key throws JSONException, which the catch below treats as a failed
			// request.
			String retStatus = json.getString("retStatus");
			String retMsg = json.getString("retMsg");
			// The server's page size, not the local pageSize, sets the scroll position below.
			int count = json.getInt("pageSize");
			totalPages= json.getInt("pageCount");
			JSONArray jsonArray = json.getJSONArray("content");
			// Refresh and resume start a new list; load-more keeps the old one, so the new page is
			// appended.
			if (healthInfos == null) {
				healthInfos =new ArrayList<HealthInfo>();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				HealthInfo  healthInfo =new HealthInfo();
				JSONObject object = jsonArray.getJSONObject(i);
				//赋值    
				healthInfo.setId(object.getLong("id"));
				healthInfo.setTitle(object.getString("title"));
				healthInfo.setPicUrl(object.getString("picUrl"));
				healthInfo.setSdate(object.getString("sdate"));
				healthInfo.setDzCount(object.getInt("dzCount"));
				healthInfo.setViewedCount(object.getInt("viewedCount"));
				healthInfo.setCollectedCount(object.getInt("collectedCount"));
				healthInfos.add(healthInfo);
			}
			if (healthInfos.size()==0) {
				NoDataAdapter nodataAdapter = new NoDataAdapter(HealthInformation.this,getResources().getString(R.string.str_zanwushuju));
				listView.getRefreshableView().setAdapter(nodataAdapter);
				listView.onRefreshComplete();
			}else {
				healthInfoAdapter=new HealthInfoAdapter(HealthInformation.this, healthInfos);
				listView.getRefreshableView().setAdapter(healthInfoAdapter);
				listView.onRefreshComplete();
				// Scrolls to where the just-loaded page begins: with 7 per page and page 3, the
				// position is 7*(3-1)+1 = 15, placed 1 pixel below the top.
				listView.getRefreshableView().setSelectionFromTop(count*(currentPage-1)+1, 1);
				// A first page gets one more new adapter over the same list; a further page keeps
				// the adapter just set and only redraws it.
				if (!isLoadMore) {
					healthInfoAdapter=new HealthInfoAdapter(HealthInformation.this, healthInfos);
					listView.getRefreshableView().setAdapter(healthInfoAdapter);
				}else {
					healthInfoAdapter.notifyDataSetChanged();
					isLoadMore=false;
				}
				if (needsRefresh) {
					 healthInfoAdapter.notifyDataSetChanged();
					 needsRefresh=false;
				}
				listView.onRefreshComplete();
				isLoading=false;
			}
		}
		catch(JSONException e){
			isLoading=false;
			e.printStackTrace();
			// A reply that can't be read ends like a failed request (the transport's "").
			handleResponse("");
		}
		}
	}
	
}
