/*
 * Shows the user's saved addresses in a pull-to-refresh list. Each onResume and each pull clears
 * the list and starts LoadAddressListTask. The task shows a progress dialog, posts "{}" under
 * USER_ADDR_LIST, and passes the reply to showAddresses. That method sets one of three adapters: a
 * network-error row, a no-data row, or AddressAdapter over the parsed addresses. Every path ends
 * with onRefreshComplete. The add button opens AddressDetailsActivity with no extras, and
 * returning reloads the list through onResume.
 */
package com.elvimex.icheck.addr;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.R;
import com.elvimex.icheck.adapter.AddressAdapter;
import com.elvimex.icheck.adapter.NoDataAdapter;
import com.elvimex.icheck.entity.Addr;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagementActivity extends Activity {

    LinearLayout backButton;
    TextView titleView;
    TextView addButton;
    /**
     * Replaced with a fresh list before every load, so a reload does not append to old entries.
     */
    List<Addr> addresses;
    private PullToRefreshListView listView;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on return from the details screen, so the first
        // load and the reload after an edit both start here.
        addresses = new ArrayList<Addr>();
        new LoadAddressListTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.address_management);

        addButton = (TextView) this.findViewById(R.id.tv_menu_header);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(R.string.str_xinzeng);

        backButton = (LinearLayout) this.findViewById(R.id.ll_title_back);
        titleView = (TextView) this.findViewById(R.id.tv_title_header);
        titleView.setText(R.string.str_dizhiguanli);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.plistview_addrlist_check);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(AddressManagementActivity.this,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                addresses = new ArrayList<Addr>();
                new LoadAddressListTask().execute();
            }
        });


        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressManagementActivity.this, AddressDetailsActivity.class);
                AddressManagementActivity.this.startActivity(intent);
            }
        });
    }

    private class LoadAddressListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onResult(s);
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is made for each load and dismissed in onResult before the list is
            // drawn.
            progressDialog = new CustomProgressDialog(AddressManagementActivity.this,getString(R.string.str_dataloading));
            progressDialog.show();
        }

        protected String sendRequest(Void... params) {
            return HttpClientUtil
                    .postRequest("{}", "USER_ADDR_LIST");
        }

        protected void onResult(String s) {
            progressDialog.dismiss();
            showAddresses(s);
        }
    }

    private void showAddresses(String s) {

        // A true result marks a failed request; the list then shows one network-error row.
        if (NetworkChecker.checkNetworkAndToast(s, false)) {
            NoDataAdapter dataAdapter = new NoDataAdapter(this,getResources().getString(R.string.str_networkerr));
            listView.getRefreshableView().setAdapter(dataAdapter);
            // Called on every path, so a pull's spinner stops whether or not the load came from a
            // pull.
            listView.onRefreshComplete();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // The values are unused, but getString throws if either key is missing. A missing
                // key jumps to the catch, which shows the error row.
                jsonObject.getString("retStatus");
                jsonObject.getString("retMsg");
                JSONArray jsonArray = jsonObject.getJSONArray("content");
                if(addresses == null){
                    addresses = new ArrayList<Addr>();
                }
                // Each element must carry all nine keys, with defaultFlag as a boolean. One bad
                // element throws, and the whole list falls back to the error row.
                for(int i = 0; i < jsonArray.length(); i ++){
                    Addr addr = new Addr();
                    JSONObject addrJson = jsonArray.getJSONObject(i);
                    addr.setDist(addrJson.getString("dist"));
                    addr.setProv(addrJson.getString("prov"));
                    addr.setStat(addrJson.getString("stat"));
                    addr.setSubdist(addrJson.getString("subdist"));
                    addr.setAddrs(addrJson.getString("addrs"));
                    addr.setContacts(addrJson.getString("contacts"));
                    addr.setPhone(addrJson.getString("phone"));
                    addr.setIsdefault(addrJson.getBoolean("defaultFlag"));
                    addr.setRecordId(addrJson.getString("recordId"));
                    addresses.add(addr);
                }
                // An empty content array leaves the list empty, so a single no-data row is shown.
                if(addresses.size() == 0){
                    NoDataAdapter dataAdapter = new NoDataAdapter(this,getResources().getString(R.string.str_zanwushuju));
                    listView.getRefreshableView().setAdapter(dataAdapter);
                    listView.onRefreshComplete();
                } else {
                    AddressAdapter addressAdapter = new AddressAdapter(this,addresses);
                    listView.getRefreshableView().setAdapter(addressAdapter);
                    listView.onRefreshComplete();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that can't be read ends like a failed request (the transport's "").
                showAddresses("");
            }
        }

    }
}
