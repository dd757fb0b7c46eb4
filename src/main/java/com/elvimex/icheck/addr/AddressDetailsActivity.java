/*
 * Edits one delivery address: a new one, or one handed in as the "addr" extra. onCreate fills the
 * form from the passed address and prepares a delete body holding only its recordId. The area row
 * opens WeizhiActivity, and onActivityResult writes the picked province, city, district and
 * subdistrict into the same address object. Save checks the fields in a fixed order, builds a JSON
 * body into requestBody, and SaveAddressTask posts it under USER_ADDR_ADD. Delete posts
 * recordIdJson under USER_ADDR_DELETE. Both replies are read for retStatus and retMsg: status 0
 * shows the message and closes the screen, and any other status only shows the message.
 */
package com.elvimex.icheck.addr;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.Addr;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressDetailsActivity extends Activity {

    LinearLayout backButton;
    TextView titleView;
    TextView saveButton;
    /**
     * Either the address passed in or one created by the area picker. Save treats a null value as
     * no area chosen.
     */
    Addr address = null;
    /**
     * The last result from the area picker; only its four area parts are read.
     */
    Addr pickedAddress;

    private LinearLayout areaLayout;
    private TextView areaText;
    private EditText contactsEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private LinearLayout deleteLayout;
    /**
     * Written by the save click on the UI thread and read by SaveAddressTask on its worker thread.
     */
    private String requestBody;
    /**
     * Starts as "" and becomes {"recordId":...} only when an existing address is being edited.
     */
    private String recordIdJson = "";
    /**
     * Blocks a second save while one is running. It is set in onPreExecute and cleared when the
     * reply comes back.
     */
    private boolean submitting = false;
    private CheckBox defaultCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.address_details);

        // The header's menu text view is reused as the save button.
        saveButton = (TextView) this.findViewById(R.id.tv_menu_header);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.str_btn_baocun);

        backButton = (LinearLayout) this.findViewById(R.id.ll_title_back);
        titleView = (TextView) this.findViewById(R.id.tv_title_header);
        titleView.setText(R.string.str_dizhixiangqing);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        areaLayout = (LinearLayout) this.findViewById(R.id.ll_xuanzhedizhi_addr);
        areaText = (TextView) this.findViewById(R.id.tv_quyu_addr);
        contactsEdit = (EditText) this.findViewById(R.id.et_Contacts_addr_details);
        phoneEdit = (EditText) this.findViewById(R.id.et_Phone_addr_details);
        addressEdit = (EditText) this.findViewById(R.id.et_addr_addr_details);
        deleteLayout = (LinearLayout) this.findViewById(R.id.ll_delete_address_details);
        defaultCheck = (CheckBox) this.findViewById(R.id.cb_defaultFlag);

        Intent intent = this.getIntent();
        if(intent != null){
            // Null when the screen is opened from an add button, since both list screens start it
            // without extras.
            address = (Addr) intent.getSerializableExtra("addr");
        }

        // Edit mode. The delete row is shown only here, so a delete always posts the JSON body
        // built below.
        if(address != null){
            deleteLayout.setVisibility(View.VISIBLE);
            contactsEdit.setText(address.getContacts());
            phoneEdit.setText(address.getPhone());
            // The parts are joined with no separator; for example "A", "B", "C", "D" show as
            // "ABCD".
            areaText.setText(address.getProv()+address.getStat()+address.getDist()+address.getSubdist());
            addressEdit.setText(address.getAddrs());
            recordIdJson = address.getRecordId();
            defaultCheck.setChecked(address.getIsdefault());
            // recordIdJson first holds the raw id and is then replaced by the JSON wrapper that
            // the delete request posts.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("recordId",recordIdJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            recordIdJson = jsonObject.toString();
        }

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Appending "" turns the Editable into a String.
                String contactsStr = contactsEdit.getText() + "";
                String phoneStr =  phoneEdit.getText() + "";
                String addressStr =  addressEdit.getText() + "";
                // The checks stop at the first failure and show its toast. Name must be 1-10
                // characters, phone exactly 11 characters (only the length is checked), an area
                // must be chosen, and the street address must be 1-50 characters.
                if (contactsStr.equals("")) {
                    Toast.makeText(AddressDetailsActivity.this,R.string.str_tip_input_name,Toast.LENGTH_SHORT).show();
                } else if (contactsStr.length() > 10) {
                    Toast.makeText(AddressDetailsActivity.this,R.string.str_tip_namelimit,Toast.LENGTH_SHORT).show();
                } else if(phoneStr.equals("")){
                    Toast.makeText(AddressDetailsActivity.this,R.string.str_tip_input_phone,Toast.LENGTH_SHORT).show();
                } else if(phoneStr.length() != 11){
                    Toast.makeText(AddressDetailsActivity.this,R.string.str_tip_correctphone,Toast.LENGTH_SHORT).show();
                } else if(address == null){
                    Toast.makeText(AddressDetailsActivity.this,R.string.str_tip_selectarea,Toast.LENGTH_SHORT).show();
                } else if(addressStr.equals("")) {
                    Toast.makeText(AddressDetailsActivity.this,R.string.str_tip_address_detail,Toast.LENGTH_SHORT).show();
                } else if(addressStr.length() > 50){
                    Toast.makeText(AddressDetailsActivity.this,R.string.str_tip_addresslimit,Toast.LENGTH_SHORT).show();
                } else {

                    // The flag is sent as the string "true" or "false", not as a JSON boolean.
                    String defaultFlag = "false";
                    if(defaultCheck.isChecked()){
                        defaultFlag = "true";
                    }
                    // An edited address carries its recordId in the body. A new one leaves the key
                    // out, and both go to the same USER_ADDR_ADD request.
                    String recordId = null;
                    if(address != null){
                        recordId = address.getRecordId();
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        if(recordId != null){
                            jsonObject.put("recordId",recordId);
                        }
                        // The sex field is always sent as "S".
                        jsonObject.put("sex", "S");
                        jsonObject.put("name", contactsStr);
                        jsonObject.put("phone", phoneStr);
                        jsonObject.put("prov", address.getProv());
                        // The stat part is sent under the key "city".
                        jsonObject.put("city",address.getStat());
                        jsonObject.put("dist",address.getDist());
                        jsonObject.put("subdist",address.getSubdist());
                        jsonObject.put("addr",addressStr);
                        jsonObject.put("defaultFlag",defaultFlag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Stored on the field because the task reads it when it runs.
                    requestBody = jsonObject.toString();
                    // While a save is in flight, further taps rebuild the body but start no second
                    // request.
                    if(!submitting){
                        new SaveAddressTask().execute();
                    }
                }
            }
        });


     deleteLayout.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
             // Each tap starts its own delete request.
             new DeleteAddressTask().execute();
         }
     });

     areaLayout.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
             Intent intent = new Intent(AddressDetailsActivity.this, WeizhiActivity.class);
             // Request code 0. The reply is recognised in onActivityResult by result code 5, not
             // by the request code.
             AddressDetailsActivity.this.startActivityForResult(intent, 0);
         }
     });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code 5: an area was picked in WeizhiActivity
        if(resultCode == 5){
            pickedAddress = (Addr) data.getSerializableExtra("newaddr");
            String prov = pickedAddress.getProv();
            String stat = pickedAddress.getStat();
            String dist = pickedAddress.getDist();
            String subdist = pickedAddress.getSubdist();

            // Built the same way as in onCreate, with no separators between parts.
            String areaStr = "";
            // For a new address, a blank Addr is created so the save check passes. The parts are
            // cleared first, so levels the picker did not reach are saved empty.
            if(address == null){
                address = new Addr();
            }
            address.setProv("");
            address.setStat("");
            address.setDist("");
            address.setSubdist("");
            if(prov != null){
                areaStr += prov;
                address.setProv(prov);
            }
            if(stat != null){
                areaStr += stat;
                address.setStat(stat);
            }
            if(dist != null){
                areaStr += dist;
                address.setDist(dist);
            }
            if(subdist != null){
                areaStr += subdist;
                address.setSubdist(subdist);
            }
            areaText.setText(areaStr);
        }
    }

    /**
     * Posts the delete on a worker thread, then hands the reply to handleDeleteResult on the UI
     * thread.
     */
    private class DeleteAddressTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onResult(s);
        }

        /**
         * Left empty: no progress dialog and no guard for delete.
         */
        @Override
        protected void onPreExecute() {

        }

        protected String sendRequest(Void... params) {
            return HttpClientUtil
                    .postRequest(recordIdJson, "USER_ADDR_DELETE");
        }

        protected void onResult(String s) {
            handleDeleteResult(s);
        }
    }

    private void handleDeleteResult(String s){
        // A true result marks a failed request, and nothing more is done here.
        if (!NetworkChecker.checkNetworkAndToast(s, true)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // getInt and getString throw when a key is missing or has the wrong type. The
                // JSONException is only logged, and the screen stays open.
                int retCode  = jsonObject.getInt("retStatus");
                String retMsg = jsonObject.getString("retMsg");
                // Status 0 closes the screen. The list screens reload in onResume, so the deleted
                // entry drops out there.
                if(retCode == 0){
                    Toast.makeText(AddressDetailsActivity.this,retMsg,Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddressDetailsActivity.this,retMsg,Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts requestBody on a worker thread, then hands the reply to handleSaveResult on the UI
     * thread.
     */
    private class SaveAddressTask extends AsyncTask<Void, Void, String> {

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
            // Runs on the UI thread before the background work starts, so the flag is set before
            // the next click can be handled.
            submitting = true;
        }

        protected String sendRequest(Void... params) {
            return HttpClientUtil
                    .postRequest(requestBody, "USER_ADDR_ADD");
        }

        protected void onResult(String s) {
            handleSaveResult(s);
        }
    }

    private void handleSaveResult(String s) {
        // Cleared on every reply, a network error included, so the user can retry.
        submitting = false;
        if (!NetworkChecker.checkNetworkAndToast(s, true)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int retCode  = jsonObject.getInt("retStatus");
                String retMsg = jsonObject.getString("retMsg");
                // On success the screen closes, and the list screen below reloads in onResume.
                if(retCode == 0){
                    Toast.makeText(AddressDetailsActivity.this,retMsg,Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddressDetailsActivity.this,retMsg,Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
