/*
 * Shows the member's points. On creation a background task asks the server for the VIP points
 * list. The response then sets the unused total and fills the list with incoming entries. Two tab
 * buttons swap the list between incoming and outgoing entries and recolour the labels and
 * underline bars. Both tabs read from the one parsed response, so switching never fetches again.
 */
package com.elvimex.icheck.other;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvimex.icheck.R;
import com.elvimex.icheck.adapter.PointsListAdapter;
import com.elvimex.icheck.entity.BaseActivity;
import com.elvimex.icheck.entity.Body;
import com.elvimex.icheck.entity.PrintsResult;
import com.elvimex.icheck.util.ResponseChecker;
import com.elvimex.icheck.util.ApiClient;

public class MyPointsActivity extends BaseActivity {

	private View viewShouru, viewZhichu;
	private ListView listView;
	private TextView zongjifengTv, shouruTv, zhichuTv;

	private TextView titleView;

	private LinearLayout backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_points);
		viewZhichu = this.findViewById(R.id.viewZhichu_line);
		viewShouru = this.findViewById(R.id.viewShouru_line);
		listView = (ListView) this.findViewById(R.id.LvPoints);
		zhichuTv = (TextView) this.findViewById(R.id.tvZhichuBtn);
		shouruTv = (TextView) this.findViewById(R.id.tvShouruBtn);
		zongjifengTv = (TextView) this.findViewById(R.id.tvZongjifeng);

		backButton = (LinearLayout) this.findViewById(R.id.ll_title_back);
		titleView = (TextView) this.findViewById(R.id.tv_title_header);
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MyPointsActivity.this.finish();
			}
			
		});
		
		titleView.setText("我的积分");


		// Started once per creation; the screen stays unfilled until the result comes back in
		// onPostExecute.
		new LoadPointsTask().execute();
	}

	private void showPoints(String result) {

		// Returns early when the checker reports an error, leaving the total, list and tabs
		// untouched.
		if(ResponseChecker.hasError(result,true))return;
		Gson gson = new Gson();
		// Final so the click listeners below can keep reading the same parsed content.
		final PrintsResult res = gson.fromJson(result, PrintsResult.class);

		// Only a status of 0 fills the screen and wires the tabs, so on any other status the tab
		// buttons do nothing.
		if (res.getRetStatus() == 0) {
			zongjifengTv.setText(res.getContent().getUnusedPoints());

		// Income is shown first; the boolean passed to the adapter is false for income and true
		// for spending.
		PointsListAdapter listAdapter = new PointsListAdapter(this, res.getContent().getVipPointsInList(), false);
		listView.setAdapter(listAdapter);
		// 支出
		zhichuTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click builds a new adapter over the stored list, then highlights the
				// spending label and bar and greys the income pair.
				PointsListAdapter adapter = new PointsListAdapter(MyPointsActivity.this, res.getContent().getVipPointsOutList(), true);
				listView.setAdapter(adapter);
				zhichuTv.setTextColor(getResources().getColor(R.color.cl_theme));
				viewZhichu.setBackgroundColor(getResources().getColor(R.color.cl_theme));
				shouruTv.setTextColor(getResources().getColor(R.color.cl_black));
				viewShouru.setBackgroundColor(getResources().getColor(R.color.di_grayline));
			}
		});
		// 收入
		shouruTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PointsListAdapter adapter = new PointsListAdapter(MyPointsActivity.this, res.getContent().getVipPointsInList(), false);
				listView.setAdapter(adapter);
				zhichuTv.setTextColor(getResources().getColor(R.color.cl_black));
				viewZhichu.setBackgroundColor(getResources().getColor(R.color.di_grayline));
				shouruTv.setTextColor(getResources().getColor(R.color.cl_theme));
				viewShouru.setBackgroundColor(getResources().getColor(R.color.cl_theme));
			}
		});
		}
	}

	private class LoadPointsTask extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			Body requestbody = new Body();
			// Runs off the UI thread; the body wraps a fixed product code, and the second argument
			// names the VIP_POINTS_LIST call.
			return ApiClient.request(requestbody.SetDataAndtoString("{\"puCode\":\"ZICHECK-VIP\"}"),"VIP_POINTS_LIST");
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so showPoints can update views directly.
			displayResult(result);
		}

		protected void displayResult(String result) {
			showPoints(result);
		}
	}

}
