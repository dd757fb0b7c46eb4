/*
 * Shows the app's about screen: a fixed version label, plus company details, a website link, phone
 * contacts and an optional update row, all filled from a server reply. onCreate binds the views
 * and starts AboutInfoTask. That task's reply is parsed twice: an outer About object whose content
 * string is itself JSON for About_tel. The update row, once shown and tapped, runs AppUpdateTask,
 * and handleUpdateResponse hands the download URL to the shared AppUpdater. With several phone
 * groups, the parsed About_tel is passed to TelActivity through the AppState singleton.
 */
package com.elvimex.icheck.About;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.About;
import com.elvimex.icheck.entity.About_tel;
import com.elvimex.icheck.entity.UpdataResult;
import com.elvimex.icheck.util.AppState;
import com.elvimex.icheck.util.AppUpdater;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于activity
 */
public class AboutActivity extends Activity {
	private LinearLayout titleBack;
	private TextView titleHeader;
	private TextView coAddrView, coNameView, websiteView;
    private LinearLayout telContainer, emailContainer;
    private TextView appVersionView;
	private ImageView emailArrow, telArrow;
    private LinearLayout updateContainer;
    private TextView telView, emailView, newText;
    private ImageView newImage;

    /**
     * Built at field-initialisation time with this activity; handleUpdateResponse sets its
     * downloadUrl and asks it to show the update dialog.
     */
    private AppUpdater updateNotifier = new AppUpdater(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

        emailView = findViewById(R.id.tv_about_emll);
        telView = findViewById(R.id.tv_about_tel);
        emailArrow = findViewById(R.id.img_about_emil_jiantou);
        telArrow = findViewById(R.id.img_about_tel_jiantou);
        updateContainer = findViewById(R.id.ll_about_updata);
        newText = findViewById(R.id.tv_about_new);
        newImage = findViewById(R.id.img_about_new);
        appVersionView = findViewById(R.id.tv_about_appVersion);
        emailContainer = findViewById(R.id.ll_about_conEmail);
        telContainer = findViewById(R.id.ll_about_conTel);
        websiteView = findViewById(R.id.tv_about_website);
        coAddrView = findViewById(R.id.tv_about_coAddr);
        coNameView = findViewById(R.id.tv_about_coName);

		titleBack = findViewById(R.id.ll_title_back);
        titleHeader = findViewById(R.id.tv_title_header);
		titleHeader.setText(R.string.str_aboutzj);
		titleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The label takes getVersionName, which ignores its context and returns a constant, so the
		// label changes only when that string is edited.
		appVersionView.setText("ZJ-URAN-Android V " + getVersionName(this));

        // Runs off the UI thread; the views below stay empty until showAboutInfo receives the
        // reply.
        new AboutInfoTask().execute();

	}

    private String getVersionName(Context context) {
		/* 获取versionname，类似1.0这样 */
		return "1.0.15";
	}

    /**
     * Posts an empty JSON object under the APP_UPDATE key in the background, then passes the raw
     * reply to handleUpdateResponse on the UI thread.
     */
    private class AppUpdateTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return requestUpdateInfo(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            onUpdateResult(result);
        }

        protected String requestUpdateInfo(Void... voids) {
            return HttpClientUtil.postRequest("{}", "APP_UPDATE");
        }

        protected void onUpdateResult(String result) {
            handleUpdateResponse(result);
        }

    }

    /**
     * Parses the reply only when the network check returns false. Any failure while parsing or
     * reading fields lands in the empty catch, leaving the screen unchanged.
     */
    private void handleUpdateResponse(String response) {
        if (!NetworkChecker.checkNetworkAndToast(response, false)) {
            try {
                UpdataResult updataResult = new Gson().fromJson(response,
                        UpdataResult.class);
                // Status 0 means an update exists: the URL is stored on updateNotifier before the
                // dialog is shown, so the dialog opens with it already set.
                if (updataResult.getRetStatus() == 0) {
                    updateNotifier.downloadUrl = updataResult.getContent().getUrl();
                    updateNotifier.showUpdateDialog(getString(R.string.str_dianjigengxin));
                }
                // Status 101 only shows the server's message; any other status is ignored.
                if(updataResult.getRetStatus()==101){
                    Toast.makeText(AboutActivity.this,updataResult.getRetMsg(),Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {

            }
        }

    }

    private class AboutInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... voids) {
            return requestAboutInfo(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            processResponse(result);
        }

        /**
         * Asks for the aboutUs4Json content with version "0". If building the JSON fails, the
         * trace is printed and whatever parameters were added are still sent.
         */
        protected String requestAboutInfo(Void... voids) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("contType", "aboutUs4Json");
                parameters.put("version", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return HttpClientUtil.postRequest(parameters.toString(), "BASEDATA_CONTENT_INFO");
        }

        protected void processResponse(String response) {
            showAboutInfo(response);
        }

        /**
         * Gson returns null for a null or empty reply, so the early return covers a failed request
         * as well as a reply without content.
         */
        private void showAboutInfo(String response){
            Gson gson = new Gson();
            final About about = gson.fromJson(response, About.class);
            if (about == null || about.getContent() == null) {
                return;
            }
            final About_tel aboutTel = gson.fromJson(about.getContent().getContent(), About_tel.class);
            // Views are filled only when the outer status is 101; any other status leaves them at
            // their layout defaults.
            if(about.getRetStatus()==101) {
                // Only entries whose os is "Android" count. Their lastVer is parsed as an integer
                // and compared with 10015: "10016" shows the update row and wires it to
                // AppUpdateTask, while "10015" or lower hides it. A non-numeric lastVer throws
                // NumberFormatException here.
                for(int j = 0; j< aboutTel.getAppVersion().size(); j++) {
                    if(aboutTel.getAppVersion().get(j).getOs().equals("Android")) {
                        if(Integer.valueOf(aboutTel.getAppVersion().get(j).getLastVer())>10015){
                            updateContainer.setVisibility(View.VISIBLE);
                            updateContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new AppUpdateTask().execute();
                                }
                            });
                        }else {
                            updateContainer.setVisibility(View.GONE);
                        }
                    }
                }
                websiteView.setText(aboutTel.getWebsite());
                coAddrView.setText(aboutTel.getCoAddr());
                coNameView.setText(aboutTel.getCoName());
                websiteView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri addr = Uri.parse("http://" + aboutTel.getWebsite());
                        intent.setData(addr);
                        startActivity(intent);
                    }
                });
                // With exactly one contact group, its first number is shown and dialled directly,
                // and the arrow is hidden. Zero groups or several fall to the else branch.
                if (aboutTel.getConTel().size() == 1) {
                    telArrow.setVisibility(View.GONE);
                    telView.setText(aboutTel.getConTel().get(0).getTel().get(0).getTel());
                    telContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + aboutTel.getConTel().get(0).getTel().get(0).getTel()));
                            startActivity(intent);
                        }
                    });
                } else {
                    telContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The data must be stored in AppState before TelActivity starts,
                            // because TelActivity reads it from there in onCreate instead of from
                            // the intent.
                            AppState.getInstance().setAboutTel(aboutTel);
                            Intent toIntent = new Intent(AboutActivity.this, TelActivity.class);
                            startActivity(toIntent);
                        }
                    });

                }
            }
        }
    }
}
