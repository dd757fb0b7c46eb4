/*
 * Builds the home screen's check panel with three entry points: starting a scan, opening the check
 * guide and entering the mall. A scan needs a non-empty card list in AppState. That list is first
 * read from a JSON string cached in private preferences, and only when the cache is missing or
 * empty does CardFetchTask post a HEALTH_CARD_PARAM request. handleCardList turns the response
 * into CardData objects, writes them back under the same preference key, publishes them to
 * AppState and opens CaptureActivity, so later taps skip the network. The mall entry depends on a
 * stored session id.
 */
package com.elvimex.icheck;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.CaptureActivity;
import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.entity.CardData;
import com.elvimex.icheck.mall.MallActivity;
import com.elvimex.icheck.util.AppState;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.PrefKeys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页的检测模块界面
 */
public class CheckHomeFragment extends Fragment {
    LinearLayout checkLayout;            // 检测布局
    TextView strategyText;              //检测宝典的
    private SharedPreferences prefs;
    private TextView mallText;          // 微商城

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.home_fragment_check, null);
        checkLayout = (LinearLayout) view.findViewById(R.id.ll_check); // 开始检测
        checkLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {// 用于进行开始检测
                // "CardString" is the same key handleCardList writes, so after one successful
                // download later taps go straight to the scanner without a request.
                SharedPreferences cardPrefs = getActivity().getSharedPreferences(PrefKeys.cardTypeKey, Context.MODE_PRIVATE);
                String cardString = cardPrefs.getString("CardString", "");
                if (!cardString.equals("")) {
                    List<CardData> cards = CardData.jsonToCardList(cardString);
                    // A cached string that parses to zero cards is handled like no cache at all
                    // and starts a fresh download, so this path never puts an empty list into
                    // AppState.
                    if (cards.size() > 0) {
                        // The list is set in AppState before CaptureActivity starts, the same
                        // order handleCardList uses.
                        AppState.getInstance().setCardList(cards);
                        Intent intent = new Intent(getActivity(),
                                CaptureActivity.class);
                        CheckHomeFragment.this.startActivity(intent);
                    } else {
                        new CardFetchTask().execute();
                    }
                } else {
                    new CardFetchTask().execute();
                }
            }
        });

        //检测宝典的功能
        strategyText = (TextView) view.findViewById(R.id.tv_CheckStrategy);
        strategyText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CheckStrategyActivity.class);
                CheckHomeFragment.this.startActivity(intent);
            }
        });

        mallText = (TextView) view.findViewById(R.id.tv_mail_main);
        mallText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = getActivity().getSharedPreferences(
                        PrefKeys.prefsLoginInfo, Context.MODE_PRIVATE);
                // A missing or empty session id opens LoginActivity instead of the mall; with no
                // stored login the default "" is returned, so the user lands on the login screen.
                String sessionId = prefs != null ? prefs.getString(
                        PrefKeys.sessionIdKey, "") : "";
                if (sessionId.equals("")) {
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    CheckHomeFragment.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            MallActivity.class);
                    CheckHomeFragment.this.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Downloads the card list off the main thread. onPreExecute builds the body and shows a
     * progress dialog, doInBackground posts it, and onPostExecute hands the raw response to
     * handleCardList. As an inner class it keeps a reference to the fragment for its whole run.
     */
    public class CardFetchTask extends AsyncTask<Void, Void, String> {
        String requestBody;
        CustomProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            JSONObject request = new JSONObject();
            try {
                // The body always carries an updateTime field with no value; it is built here on
                // the main thread before the background step reads requestBody.
                request.put("updateTime", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestBody = request.toString();
            progressDialog = new CustomProgressDialog(getActivity(),
                    getString(R.string.str_please_wait));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpClientUtil.postRequest(requestBody,
                    "HEALTH_CARD_PARAM");
        }

        @Override
        protected void onPostExecute(String result) {
            // The user may have left the screen while the cards were loading.
            if (!isAdded()) return;
            progressDialog.dismiss();
            handleCardList(result);
        }
    }

    /**
     * Turns a HEALTH_CARD_PARAM response into the card list. Nothing more happens when
     * NetworkChecker reports on the response, when retStatus is not the string "0", or when
     * content is an empty array. A JSONException, such as a missing retStatus or content field,
     * shows an error toast instead.
     */
    private void handleCardList(String json) {
        if (NetworkChecker.checkNetworkAndToast(json, true)) {
            return;
        } else {
            try {
                JSONObject object = new JSONObject(json);
                if (object.getString("retStatus").equals("0")) {
                    JSONArray arr = object.getJSONArray("content");
                    List<CardData> cards = new ArrayList<CardData>();
                    // Each element is written back to text and re-parsed with Gson so Gson can map
                    // it onto CardData; getJSONObject already yields an object, so the
                    // isJsonObject check always passes here.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject cardJson = arr.getJSONObject(i);
                        String cardText = cardJson.toString();
                        JsonParser parser = new JsonParser();
                        JsonElement el = parser.parse(cardText);
                        JsonObject cardObject = null;
                        if (el.isJsonObject()) {
                            cardObject = el.getAsJsonObject();
                        }
                        Gson gson = new Gson();
                        CardData cardData = gson.fromJson(cardObject,
                                CardData.class);
                        cards.add(cardData);
                    }
                    // For example, content with three elements gives three CardData objects, which
                    // are cached as one JSON string, stored in AppState and followed by the
                    // scanner; with zero elements the cache is left as it was.
                    if (arr.length() > 0) {
                        SharedPreferences cardPrefs = getActivity()
                                .getSharedPreferences(PrefKeys.cardTypeKey,
                                        Context.MODE_PRIVATE);
                        Editor editor = cardPrefs.edit();
                        Gson gson = new Gson();
                        String cardString = gson.toJson(cards);
                        editor.putString("CardString", cardString);
                        // apply() writes to disk asynchronously, but AppState is set right away,
                        // so the scanner starts without waiting for the write.
                        editor.apply();
                        AppState.getInstance().setCardList(cards);
                        Intent intent = new Intent(getActivity(),
                                CaptureActivity.class);
                        this.startActivity(intent);
                    }

                }
            } catch (JSONException e) {
                e.getMessage();
                Toast.makeText(getActivity(), R.string.str_tip_zhijianerr, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
