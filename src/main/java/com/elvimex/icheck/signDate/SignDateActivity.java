/*
 * Shows a sign-in calendar screen. onCreate binds the views, sets the title and month label, then
 * starts LoadSignDateTask, which sends the tag value as a "VIP_SIGN" request off the main thread.
 * Back on the UI thread, the task parses the reply into SignDateResult and fills the week and date
 * grids plus the points and streak texts. The task writes into view fields set in onCreate, so
 * those must be bound before it is executed.
 */
package com.elvimex.icheck.signDate;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.SignDateResult;
import com.elvimex.icheck.util.ResponseChecker;
import com.elvimex.icheck.util.AppConfig;
import com.elvimex.icheck.util.DateUtil;
import com.elvimex.icheck.util.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SignDateActivity extends Activity {


    private TextView titleView; // 标题
    private LinearLayout backLayout; // 返回
    private InnerGridView weekGrid; // 星期
    private InnerGridView dateGrid; // 日期
    private TextView yearView; // 年月
    private TextView continuousView;
    private TextView pointsView;
    /**
     * Stays null until a response parses successfully.
     */
    private SignDateAdapter dateAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_date);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleView = (TextView) findViewById(R.id.tv_title_header);
        titleView.setText("签到");
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pointsView = (TextView) findViewById(R.id.tv_zongjifeng);
        continuousView = (TextView) findViewById(R.id.tv_lianxu);
        yearView = (TextView) findViewById(R.id.tvYear);
        weekGrid = (InnerGridView) findViewById(R.id.gvWeek);
        dateGrid = (InnerGridView) findViewById(R.id.gvDate);
        yearView.setText(DateUtil.getYearMonthText());
        // Started last, after every view the result handler writes to has been found.
        new LoadSignDateTask().execute();
    }


    private class LoadSignDateTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... unused) {
            JSONObject jsonObject = new JSONObject();
            try {
                // If this put fails, the request still goes out with an empty JSON object.
                jsonObject.put("tagValue", AppConfig.getTagValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs on a background thread; the returned string reaches onPostExecute on the UI
            // thread.
            return ApiClient.request(jsonObject.toString(), "VIP_SIGN");
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        private void showResult(String response) {
            // On an error reply the screen keeps its initial state.
            if (ResponseChecker.hasError(response, false)) {
                return;
            }
            try {
                // Any parse or null failure from here on is swallowed, so the grids and texts may
                // be left partly filled.
                SignDateResult result = new Gson().fromJson(response, SignDateResult.class);
                weekGrid.setAdapter(new WeekAdapter(SignDateActivity.this));
                dateAdapter = new SignDateAdapter(SignDateActivity.this, result);
                dateGrid.setAdapter(dateAdapter);
                pointsView.setText("当前总积分:" + result.getVipInfo().getUnusedPoints());
                // Only the day count is wrapped in a font tag, so Html.fromHtml colors just that
                // number, e.g. 5 in "您已连续签到 5 天".
                String day = "<font color=\'#60c3ad\'>" + result.getVipInfo().getSignDays() + "</font>";
                String text = "您已连续签到 " + day + " 天";
                continuousView.setText(Html.fromHtml(text));
            } catch (Exception e) {

            }
        }
    }
}
