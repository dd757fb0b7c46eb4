/*
 * Lets the user pick one saved address and return it to the calling screen. Loading works like the
 * address management list: each onResume and each pull clears the list and posts "{}" under
 * USER_ADDR_LIST behind a progress dialog, and showAddresses chooses an error row, a no-data row,
 * or AddressAdapter2 over the parsed entries. An empty reply also shows a toast asking the user to
 * add an address. Tapping a row reads the contact, phone and full-address text from the row's
 * views and returns them with result code 5. The add button opens AddressDetailsActivity, and
 * returning reloads through onResume.
 */
package com.elvimex.icheck.addr;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.R;
import com.elvimex.icheck.adapter.AddressAdapter2;
import com.elvimex.icheck.adapter.NoDataAdapter;
import com.elvimex.icheck.entity.Addr;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetAddr extends Activity {

    LinearLayout backButton;
    TextView titleView;
    TextView addButton;
    /**
     * Replaced with a fresh list before every load, so entries are not appended twice.
     */
    List<Addr> addresses;
    private PullToRefreshListView listView;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on return from AddressDetailsActivity, so a newly added address appears
        // without a pull.
        addresses = new ArrayList<Addr>();
        new LoadSetAddrListTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.set_addr);

        addButton = (TextView) this.findViewById(R.id.tv_menu_header);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(R.string.str_xinzeng);

        backButton = (LinearLayout) this.findViewById(R.id.ll_title_back);
        titleView = (TextView) this.findViewById(R.id.tv_title_header);
        titleView.setText(R.string.str_dizhixuanze);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The click listener is set again further down, and that later assignment is the one in
        // effect. Both open the same screen.
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetAddr.this, AddressDetailsActivity.class);
                SetAddr.this.startActivity(intent);
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.plistview_setaddrlist_check);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(SetAddr.this,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                addresses = new ArrayList<Addr>();
                new LoadSetAddrListTask().execute();
            }
        });


        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetAddr.this, AddressDetailsActivity.class);
                SetAddr.this.startActivity(intent);
            }
        });
    }

    private class LoadSetAddrListTask extends AsyncTask<Void, Void, String> {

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
            // A new dialog is made for each load and dismissed in onResult.
            progressDialog = new CustomProgressDialog(SetAddr.this,getString(R.string.str_dataloading));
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
            listView.onRefreshComplete();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(s);
                jsonObject.getString("retStatus");
                jsonObject.getString("retMsg");
                JSONArray jsonArray = jsonObject.getJSONArray("content");
                if(addresses == null){
                    addresses = new ArrayList<Addr>();
                }
                // With an empty array, the toast appears in addition to the no-data row set below.
                if(jsonArray.length() < 1){
                    Toast.makeText(SetAddr.this,R.string.str_tip_addressadd,Toast.LENGTH_SHORT).show();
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
                if(addresses.size() == 0){
                    NoDataAdapter dataAdapter = new NoDataAdapter(this,getResources().getString(R.string.str_zanwushuju));
                    listView.getRefreshableView().setAdapter(dataAdapter);
                    listView.onRefreshComplete();
                } else {
                    AddressAdapter2 addressAdapter = new AddressAdapter2(this,addresses);
                    listView.getRefreshableView().setAdapter(addressAdapter);
                    listView.onRefreshComplete();
                    // Set only when at least one address exists. It is set again on every
                    // successful load, replacing the previous listener.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The values come from the tapped row's text views, not from the
                            // addresses list, so the result carries exactly what AddressAdapter2
                            // displayed.
                            TextView contacts = (TextView)view.findViewById(R.id.tv_contacts_addr);
                            TextView phoneNumber = (TextView)view.findViewById(R.id.tv_phone_addr);
                            TextView addressDes = (TextView)view.findViewById(R.id.tv_allAddr_addr);
                            // A row without the contacts view is ignored, and the screen stays
                            // open.
                            if(contacts != null){
                                Intent intent = new Intent();
                                intent.putExtra("contact",contacts.getText());
                                intent.putExtra("phone",phoneNumber.getText());
                                intent.putExtra("alladdr",addressDes.getText());
                                // The three values go back as CharSequence extras under contact,
                                // phone and alladdr, with result code 5.
                                SetAddr.this.setResult(5,intent);
                                finish();
                            }
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that can't be read ends like a failed request (the transport's "").
                showAddresses("");
            }
        }

    }
}
