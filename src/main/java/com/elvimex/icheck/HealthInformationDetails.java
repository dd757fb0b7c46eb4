/*
 * Shows one health news record. On creation it reads the record id from the launching intent,
 * fetches the record with DetailTask, and fills the like counter, the view counter and a WebView
 * with the returned HTML. The like button sends a LIKE operation through LikeTask and replaces the
 * like counter with the count the server returns. Both tasks build their JSON into the shared
 * requestBody field on the UI thread in onPreExecute, and doInBackground then posts it. Both hand
 * their responses to methods that parse only when NetworkChecker returns false.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthInformationDetails extends Activity {
    private LinearLayout backLayout;
    private TextView titleView;
    private WebView webView;
    private TextView likeCountView;
    private  TextView viewedCountView;
    private TextView likeButton;
    private String requestBody;
    private Long recordId;
    /**
     * Cleared when a like request starts and set again when its response is handled, so taps
     * during a pending request send nothing.
     */
    private boolean canLike = true;


    protected void onCreate(Bundle savedInstanceState) {
        /** Called when the activity is first created. */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_information_details);
        backLayout=(LinearLayout) findViewById(R.id.ll_title_back);
        titleView=(TextView)findViewById(R.id.tv_title_header);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               finish();
            }


        });
        likeCountView=(TextView)findViewById(R.id.tv_dz_healthdetail);
        viewedCountView=(TextView)findViewById(R.id.tv_viewed_healthdetail);
        likeButton = (TextView) findViewById(R.id.tv_DZ_btn);
        likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // execute only queues the task, so no reply can come back and set the flag before
                // it is cleared on the next line; one like request is in flight at a time.
                if (canLike) {
                    new LikeTask().execute();
                    canLike = false;
                }
            }
        });
        Intent intent = getIntent();
        if (intent!=null) {
            // A missing extra yields 0 as the id; without an intent, recordId stays null.
            recordId = intent.getLongExtra("ID", 0);
        }
        webView= (WebView)findViewById(R.id.webview_healthdetail);

        new DetailTask().execute();
    }



    private class DetailTask extends AsyncTask<Void, Void, String> {

        /**
         * Runs on the UI thread before doInBackground, so requestBody is written before the
         * background post reads it.
         */
        protected void onPreExecute() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("recordId", recordId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestBody = obj.toString();
        }

        protected String doInBackground(Void... params) {
            return HttpClientUtil.postRequest(requestBody, "NEWS_INFO");
        }

        protected void onPostExecute(String response) {
            loadDetail(response);
        }
    }

    /**
     * getString throws if dzCount, viewedCount or strContent is missing; because every read
     * happens before any view is updated, a bad reply shows the error toast and changes nothing on
     * screen.
     */
    private void loadDetail(String response) {
        if (!NetworkChecker.checkNetworkAndToast(response, true)) {
            try {
                JSONObject resultObj = new JSONObject(response);
                resultObj.optString("retStatus");
                resultObj.optString("retMsg");

                JSONObject contentObj = resultObj.getJSONObject("content");
                contentObj.optString("title");
                contentObj.optString("subTitle");
                contentObj.optString("sdate");
                String dzCount = contentObj.getString("dzCount");
                String viewedCount = contentObj.getString("viewedCount");
                contentObj.optString("collectedCount");
                contentObj.optString("dzFlag");
                contentObj.optString("collectedFlag");
                String strContent = contentObj.getString("strContent");

                likeCountView.setText(dzCount);
                viewedCountView.setText(viewedCount);
                // The server's HTML string is rendered directly as UTF-8 text/html, with no base
                // or history URL.
                webView.loadDataWithBaseURL(null, strContent, "text/html", "utf-8", null);


            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(HealthInformationDetails.this, R.string.str_tip_zhijianerr, Toast.LENGTH_SHORT).show();
            }

        }

    }

    private class LikeTask extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("recordId", recordId);
                obj.put("operate","LIKE");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestBody = obj.toString();

        }

        protected String doInBackground(Void... params) {
            return HttpClientUtil.postRequest(requestBody, "NEWS_DZ");
        }

        protected void onPostExecute(String response) {
            handleLikeResult(response);
        }


    }

    private void handleLikeResult(String response) {
        // Set again before any check, so a failed or malformed reply still allows another attempt.
        canLike = true;
        if (!NetworkChecker.checkNetworkAndToast(response, true)) {

            try {
                JSONObject resultObj = new JSONObject(response);

                String status = resultObj.getString("retStatus");
                String msg = resultObj.getString("retMsg");
                Toast.makeText(HealthInformationDetails.this, msg, Toast.LENGTH_SHORT).show();
                // The message is toasted whatever the status; only the string status "0" lets the
                // returned dz value replace the shown count.
                if (status.equals("0")) {
                    String dz = resultObj.getString("dz");
                    likeCountView.setText(dz);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
