/*
 * Places an order for one goods item whose ID arrives as the "ID" intent extra. GoodsInfoTask
 * loads the name, unit price, stock limit and recordId, and onResume loads the default address
 * through AddressListTask unless an address is already shown. An address can also be picked in
 * SetAddr, which returns it to onActivityResult with result code 5. The count stepper keeps the
 * count between 1 and maxCount and recomputes the total with BigDecimal. OrderCreateTask sends the
 * shown values to VIP_ORDER, and on success the page opens OrderDetailsActivity and finishes.
 */
package com.elvimex.icheck.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.R;
import com.elvimex.icheck.addr.AddressDetailsActivity;
import com.elvimex.icheck.addr.SetAddr;
import com.elvimex.icheck.entity.Addr;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSubmitsActivity extends Activity {
	private LinearLayout backLayout;
	private TextView titleView,countView;
	private TextView goodsNameView;
	private TextView goodsPriceView;
	private TextView totalPriceView;
	private TextView submitButton;
	private TextView decreaseButton;
	private TextView increaseButton;
	/**
	 * goodsId is the intent's ID, used only to fetch goods info. recordId comes from that reply
	 * and is what OrderCreateTask sends under the key goodsId.
	 */
	private String goodsId,recordId;
	/**
	 * Shared by GoodsInfoTask and OrderCreateTask. Each stores a new dialog here, and its result
	 * handler dismisses whatever the field holds at that moment.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * Stays 0 until showGoodsInfo parses goodsCnt0, so the plus button does nothing before then.
	 */
	private int maxCount;
	
	private LinearLayout addressLayout;
	private TextView contactView,addressView,phoneView;
	
	/**
	 * The body for GOODS_INFO, built in onCreate before the task starts because doInBackground
	 * reads it.
	 */
	private String goodsInfoRequest;
	/**
	 * The unit price as a decimal string from Double.valueOf, so "30" from the server becomes
	 * "30.0". It is null until goods info loads, and both stepper handlers feed it to BigDecimal.
	 */
	String goodsPrice;

	static Activity currentActivity = null; // 当前Activity实例。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_submits);
		currentActivity = this; // 静态变量记录当前实例。	
    	//设置标题
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleView = (TextView) findViewById(R.id.tv_title_header);
        titleView.setText(R.string.str_btn_djdd);
        
        backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
    	//地址信息

    	contactView = (TextView)findViewById(R.id.tv_name_ordersub);
    	addressView = (TextView)findViewById(R.id.tv_alladdr_ordersub);
    	phoneView = (TextView)findViewById(R.id.tv_phone_ordersub);
    	countView = (TextView)findViewById(R.id.tv_shuliang_sub);
    	
    	submitButton = (TextView)findViewById(R.id.tv_subbtn_sub);
    	decreaseButton = (TextView)findViewById(R.id.tv_jianhao_sub);
    	increaseButton = (TextView)findViewById(R.id.tv_jiahao_sub);
    	goodsNameView = (TextView)findViewById(R.id.tv_goodName_submit);
    	goodsPriceView = (TextView)findViewById(R.id.tv_goodprice_submit);
    	totalPriceView = (TextView)findViewById(R.id.tv_allprice_sub);
    	addressLayout = (LinearLayout)findViewById(R.id.ll_setaddr_sub);
    	
    	// Opens SetAddr for a result. onActivityResult handles only result code 5 and does not
    	// check the request code.
    	addressLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OrderSubmitsActivity.this, SetAddr.class);
				startActivityForResult(intent, 0);				
			}
		});
    	
    	Intent intent = getIntent();
    	if(intent != null){
    		goodsId = intent.getStringExtra("ID");
    		
        	JSONObject jsonObj = new JSONObject();
        	try {
				jsonObj.put("goodsId", goodsId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	goodsInfoRequest = jsonObj.toString();    		
    		new GoodsInfoTask().execute();
    	}
    	
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ordering needs contact, address and phone all filled, either from the default
				// address or from SetAddr.
				if(contactView.getText().equals("")||addressView.getText().equals("")||phoneView.getText().equals("")){
					
					Toast.makeText(OrderSubmitsActivity.this, R.string.str_tip_set_info, Toast.LENGTH_SHORT).show();
				}else{
					new OrderCreateTask().execute();
				}				
			}
		});
    	
		decreaseButton.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				int count = Integer.valueOf(countView.getText().toString());
				if (count > 1) {
					count--;
					countView.setText(count+"");
					// total = count × unit price in decimal, e.g. 3 × 29.9 gives "89.7". The
					// count only moves once showGoodsInfo has set maxCount and goodsPrice.
					totalPriceView.setText(""+new java.math.BigDecimal(goodsPrice).multiply(new java.math.BigDecimal(count))+"");
				}	
			}
		});
		
		increaseButton.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				int count = Integer.valueOf(countView.getText().toString());
				if (count < maxCount) {
					count++;
					countView.setText(count+"");
					// With goodsPrice "30.0", raising the count to 2 shows "60.0". The count stops
					// at maxCount.
					totalPriceView.setText(""+new java.math.BigDecimal(goodsPrice).multiply(new java.math.BigDecimal(count))+"");
				}				
			}
		});
		// The starting count, which both step handlers parse. The first total shown is the unit
		// price set by showGoodsInfo.
		countView.setText("1");
		
	}
	
    @Override
    protected void onResume(){
        super.onResume();
        // Loads the default address only while none is shown, so an address chosen in SetAddr
        // (set in onActivityResult, just before this) is kept.
        if (addressView.getText().length() == 0) {
            new AddressListTask().execute(); 
        }
    }
    
    /**
     * 传递地址信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {    	
        super.onActivityResult(requestCode, resultCode, intent);
        // Fields from SetAddr replace the shown address. Any exception here, such as from a null
        // intent, is caught and the views keep their old text.
        if(resultCode == 5){

        	try{
	        	contactView.setText(intent.getStringExtra("contact"));
	        	addressView.setText(intent.getStringExtra("alladdr"));
	        	phoneView.setText(intent.getStringExtra("phone"));

        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
    
    }
	
	/**
	 * Creates the order from what the page shows at submit time. It posts to VIP_ORDER and passes
	 * the reply to handleOrderResult.
	 */
	private class OrderCreateTask extends AsyncTask<Void, Void, String> {
		String requestBody;
		@Override
		protected String doInBackground(Void... params) {
			return requestServer(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			onResult(result);
		}
		@Override
		protected void onPreExecute() {
			// Each value is wrapped in quotes by hand so Arrays.toString gives a one-string JSON
			// array, such as ["2"] for count 2. This is the same form quoteItems builds on the
			// return screen.
			String[] goodsIds = new String[1];
			goodsIds[0] = "\""+recordId+"\"";
			String[] goodsPrices = new String[1];
			goodsPrices[0] = "\""+goodsPriceView.getText().toString()+"\"";
			String[] goodsCnt0s = new String[1];
			goodsCnt0s[0] = "\""+countView.getText().toString()+"\"";
			JSONObject jsonObj = new JSONObject();
			try {
				JSONArray jsonIds = new JSONArray(Arrays.toString(goodsIds));
				JSONArray jsonPrices = new JSONArray(Arrays.toString(goodsPrices));
				JSONArray jsonCnt0s = new JSONArray(Arrays.toString(goodsCnt0s));
				// Delivery fields and totalPrice are read from the views, so the total is the last
				// value the stepper or showGoodsInfo wrote.
				jsonObj.put("deliveryCont", contactView.getText());
				jsonObj.put("deliveryAdds", addressView.getText());
				jsonObj.put("deliveryPhone", phoneView.getText());
				jsonObj.put("totalPrice", totalPriceView.getText());
				jsonObj.put("goodsId", jsonIds);
				jsonObj.put("goodsPrice", jsonPrices);
				jsonObj.put("goodsCnt0", jsonCnt0s);
				// If a JSONException is thrown before this line, requestBody stays null for the
				// post.
				requestBody = jsonObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog is shown after the body is built, and handleOrderResult dismisses it.
			progressDialog = new CustomProgressDialog(OrderSubmitsActivity.this,getString(R.string.str_create_order));
			progressDialog.show();	
		}

		protected String requestServer(Void... params) {
			return HttpClientUtil.postRequest(requestBody, "VIP_ORDER");
		}

		protected void onResult(String result) {
			handleOrderResult(result);
		}
	}
	
	/**
	 * Fetches the user's addresses with an empty JSON body. It is started from onResume only while
	 * no address is shown.
	 */
	private class AddressListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return requestServer(params);
		}
		@Override
		protected void onPostExecute(String result) {
			onResult(result);
		}
		@Override
		protected void onPreExecute() {
			
		}
		protected String requestServer(Void... params) {
			return HttpClientUtil.postRequest("{}", "USER_ADDR_LIST");
		}
		protected void onResult(String result) {
			showDefaultAddress(result);
		}
	}
	
	private class GoodsInfoTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return requestServer(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onResult(result);
		}
		@Override
		protected void onPreExecute() {
			progressDialog = new CustomProgressDialog(OrderSubmitsActivity.this,getString(R.string.str_dataloading));
			progressDialog.show();
					
		}
		protected String requestServer(Void... params) {
			return HttpClientUtil.postRequest(goodsInfoRequest, "GOODS_INFO");
		}
		protected void onResult(String result) {
			progressDialog.dismiss();
			showGoodsInfo(result);
		}
	}
	
	private void showGoodsInfo(String result){
		// When NetworkChecker.checkNetworkAndToast returns true, the reply is not parsed.
		// Otherwise content is read without checking retStatus, and a missing key lands in the
		// catch.
		if (NetworkChecker.checkNetworkAndToast(result,true)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			int retStatus = json.getInt("retStatus");
			String retMsg = json.getString("retMsg");
			JSONObject content = json.getJSONObject("content");
			recordId = content.getString("recordId");
			maxCount = content.getInt("goodsCnt0");
			String goodsName = content.getString("goodsName");
			goodsPrice = Double.valueOf(content.getString("goodsPrice2"))+"";
			goodsNameView.setText(goodsName);
			goodsPriceView.setText(goodsPrice);
			// The total starts equal to the unit price, matching the initial count of 1.
			totalPriceView.setText(goodsPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void showDefaultAddress(String result){
		if (NetworkChecker.checkNetworkAndToast(result,true)) {
			return;
		}
		try{
			JSONObject json = new JSONObject(result);
			JSONArray jsonArray = json.getJSONArray("content");
			// An empty list opens the no-address dialog instead of filling the views.
			if(jsonArray.length()<1){			
				showNoAddressDialog();				
			}else{
				// Every entry with defaultFlag true fills the views, so the last one flagged wins.
				// With none flagged, the views stay empty and submit is refused.
				for (int i = 0; i < jsonArray.length(); i++) {
					Addr addr = new Addr();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					boolean isDefault = jsonObject.getBoolean("defaultFlag");
					if(isDefault == true){
						addr.setDist(jsonObject.getString("dist"));
						addr.setProv(jsonObject.getString("prov"));
						addr.setStat(jsonObject.getString("stat"));
						addr.setSubdist(jsonObject.getString("subdist"));
						addr.setAddrs(jsonObject.getString("addrs"));
						addr.setContacts(jsonObject.getString("contacts"));
						addr.setPhone(jsonObject.getString("phone"));
						addr.setRecordId(jsonObject.getString("recordId"));				
						// prov, stat, dist, subdist and addrs are joined in that order with no
						// separators.
						String alladdrs = addr.getProv()+addr.getStat()+addr.getDist()+addr.getSubdist()+addr.getAddrs();
						contactView.setText(addr.getContacts());
						addressView.setText(alladdrs);
						phoneView.setText(addr.getPhone());
					}
				}
				
			}	
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	private void handleOrderResult(String result){		
		// Dismissed before the network check so the dialog closes on every reply.
		progressDialog.dismiss();
		if (NetworkChecker.checkNetworkAndToast(result,true)) {
			return;
		}	
		try{
			JSONObject json = new JSONObject(result);
			int retStatus = json.getInt("retStatus");
			String retMsg = json.getString("retMsg");
			
			if(retStatus == 0){
				
				// orderCode and orderId are read from the top level of the reply, not from
				// content, and passed on to OrderDetailsActivity.
				String orderCode = json.getString("orderCode");
				String orderId = json.getString("orderId");
				
				Intent intent = new Intent(OrderSubmitsActivity.this, OrderDetailsActivity.class);
				intent.putExtra("orderCode", orderCode);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				finish();
			}else{				
				// Any non-zero status shows the server's retMsg through the static instance and
				// keeps the page open.
				Toast.makeText(currentActivity, retMsg, Toast.LENGTH_SHORT).show();
			}	
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * The positive button opens AddressDetailsActivity without finishing this page. On return,
	 * onResume sees an empty address and reloads the list. The negative button and any cancel,
	 * such as Back, finish the page.
	 */
	public void showNoAddressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderSubmitsActivity.this);
		builder.setTitle(R.string.str_tishi);
		builder.setMessage(R.string.str_meiyoushezhidizhi);
		builder.setPositiveButton(getString(R.string.str_queding),new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(OrderSubmitsActivity.this, AddressDetailsActivity.class);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(getString(R.string.str_quxiaogengxin),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}
}
