/*
 * Lets a user ask for after-sales service on the goods of one order, with the order ID taken from
 * the "ID" intent extra. OrderInfoTask posts that ID to VIP_ORDER_INFO, and showOrderInfo fills
 * the goods views, the quoted goodsIds/goodsPrices arrays and maxCount. The user then picks
 * exchange or return, a count from 1 to maxCount and an optional remark. ReturnSubmitTask builds
 * its request from the loaded arrays plus the chosen count and posts it to VIP_ORDER_RETURN, and
 * handleReturnResult closes the page on status 0. Both tasks build their bodies in onPreExecute on
 * the UI thread, so they read view state at launch time.
 */
package com.elvimex.icheck.order;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.Goods;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.NetworkChecker;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderServiceReturnActivity extends Activity {
	private LinearLayout backLayout;
	private TextView titleView;
	private ImageLoader imageLoader;
	
	private ImageView goodsImageView;
	private TextView goodsNameView;
	private TextView goodsPriceView;
	private TextView goodsCountView;
	private TextView maxCountView;
	private TextView submitButton;
	private TextView decreaseButton;
	private TextView increaseButton;
	private TextView countView;
	
	private EditText remarkInput;
	private CheckBox exchangeBox;
	
	private CheckBox returnBox;
	/**
	 * Upper bound for the count stepper. It stays 0 until showOrderInfo parses goodsCnt0, so
	 * before the order loads the plus button does nothing.
	 */
	private int maxCount;
	/**
	 * One-element arrays whose items are already wrapped in double quotes by quoteItems, so
	 * Arrays.toString yields a JSON array literal. goodsCounts is null until the order loads, and
	 * the submit handler checks for that.
	 */
	String [] goodsIds,goodsPrices,goodsCounts;
	private String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_service_return);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleView = (TextView) findViewById(R.id.tv_title_header);
        titleView.setText(R.string.str_sqsh);
        
        remarkInput = (EditText)findViewById(R.id.et_tuihuoshuoming);
        goodsImageView = (ImageView)findViewById(R.id.iv_pig_return);
        goodsNameView = (TextView)findViewById(R.id.tv_name_return);
        goodsPriceView = (TextView)findViewById(R.id.tv_danjia_return);
        goodsCountView = (TextView)findViewById(R.id.tv_shuliang_return);
        submitButton = (TextView)findViewById(R.id.tv_btn_tuihuo);
        
        exchangeBox = (CheckBox)findViewById(R.id.cb_huanhuo);
        returnBox = (CheckBox)findViewById(R.id.cb_tuihuo);
        
        backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
        imageLoader = new ImageLoader(this);
        
		Intent intent = getIntent();
		if (intent != null) {
			// The order ID is sent in both requests.
			orderId = intent.getStringExtra("ID");			
			new OrderInfoTask().execute();
		}
		
		// Together with the listener below, this keeps the two boxes exclusive: checking one
		// clears the other, and clicking the checked one re-checks it. Once either is chosen,
		// exactly one stays checked.
		exchangeBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(exchangeBox.isChecked()){
					returnBox.setChecked(false);
				}else{
					exchangeBox.setChecked(true);
				}
				
			}
		});
		
		returnBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(returnBox.isChecked()){
					exchangeBox.setChecked(false);
				}else{
					returnBox.setChecked(true);
				}				
			}
		});
        
		countView = (TextView)findViewById(R.id.tv_tuihuoshuliang);
		maxCountView = (TextView)findViewById(R.id.tv_zuidashuliang);
		increaseButton = (TextView)findViewById(R.id.tv_jiahao_return);
		decreaseButton = (TextView)findViewById(R.id.tv_jianhao_return);
		
		increaseButton.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				// The count is parsed back from the view on each click. Raising it stops at
				// maxCount, so with maxCount 3 the clicks go 1, 2, 3 and then hold.
				int count = Integer.valueOf(countView.getText().toString());
				if (count < maxCount) {
					count++;
					countView.setText(count+"");
				}				
			}
		});
		
		decreaseButton.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				int count = Integer.valueOf(countView.getText().toString());
				// The lower bound is 1, so the stepper never produces a zero count.
				if (count > 1) {
					count--;
					countView.setText(count+"");
				}				
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			
				// The checks run in order: a remark over 100 characters, then no service type
				// chosen. The request is sent only when both pass and the goods have loaded.
				if(remarkInput.getText().toString().length()>100){
					Toast.makeText(OrderServiceReturnActivity.this, R.string.str_tip_describe_less, Toast.LENGTH_SHORT).show();
				}else if(!exchangeBox.isChecked() && !returnBox.isChecked()){
					Toast.makeText(OrderServiceReturnActivity.this, R.string.str_tip_aftersales_type, Toast.LENGTH_SHORT).show();
				}else if(goodsCounts != null){
					// Sent only once the order's goods have loaded; the request is built from them.
					new ReturnSubmitTask().execute();
				}
			}
			
		});
		
	}
	
	/**
	 * Loads the order. onPreExecute shows the loading dialog and builds {"orderId": ...},
	 * doInBackground posts it, and onResult dismisses the dialog before parsing, so the dialog
	 * closes whatever the reply.
	 */
	private class OrderInfoTask extends AsyncTask<Void, Void, String> {
		CustomProgressDialog progressDialog ;
		private String requestBody;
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
			progressDialog = new CustomProgressDialog(OrderServiceReturnActivity.this,getString(R.string.str_order_loading));
			progressDialog.show();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("orderId", orderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestBody = jsonObj.toString();
		}
		protected String requestServer(Void... params) {
			return HttpClientUtil.postRequest(requestBody, "VIP_ORDER_INFO");
		}
		protected void onResult(String result) {
			progressDialog.dismiss();
			showOrderInfo(result);			
		}
	}
	
	private class ReturnSubmitTask extends AsyncTask<Void, Void, String> {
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
			JSONObject jsonObj = new JSONObject();
			JSONArray jsonIds,jsonPrices,jsonCounts;
			// returnType is "1" for exchange and "0" for return. The box listeners keep only one
			// checked, and the submit handler refuses when neither is.
			String type = "";
			if(exchangeBox.isChecked()){
				type = "1";
			}
			if(returnBox.isChecked()){
				type = "0";
			}
			// Slot 0 is overwritten with the current count before quoting, so a repeat submit
			// quotes only the fresh value. For example, count 2 gets quote characters around it,
			// and Arrays.toString then gives ["2"], a one-string JSON array. goodsIds and
			// goodsPrices were quoted once at load and are not quoted again here.
			goodsCounts[0] = countView.getText().toString();
			goodsCounts = quoteItems(goodsCounts);
			
			try {
				jsonIds = new JSONArray(Arrays.toString(goodsIds));
				jsonPrices = new JSONArray(Arrays.toString(goodsPrices));
				jsonCounts = new JSONArray(Arrays.toString(goodsCounts));
				jsonObj.put("orderId", orderId);
				jsonObj.put("returnType", type);
				jsonObj.put("goodsId",jsonIds);
				jsonObj.put("goodsPrice2", jsonPrices);
				jsonObj.put("goodsCnt1", jsonCounts);
				jsonObj.put("createRemark", remarkInput.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If a JSONException is thrown partway, the fields put before it are still sent.
			requestBody = jsonObj.toString();
		}

		protected String requestServer(Void... params) {
			return HttpClientUtil.postRequest(requestBody, "VIP_ORDER_RETURN");
		}

		protected void onResult(String result) {
			handleReturnResult(result);
		}
	}
	
	private void showOrderInfo(String result){
		// When NetworkChecker.checkNetworkAndToast returns true, the reply is not parsed.
		if (NetworkChecker.checkNetworkAndToast(result,true)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			int retStatus = json.getInt("retStatus");
			String retMsg = json.getString("retMsg");
			// content is read before retStatus is checked, so a reply without it lands in the
			// JSONException catch. A non-zero status leaves the views as they were.
			JSONObject content = json.getJSONObject("content");
			if(retStatus == 0){
				String recordId = content.getString("recordId");
				String orderCode = content.getString("orderCode");
				String orderStatus = content.getString("orderStatus");
				JSONArray goodsList = content.getJSONArray("goodsList");
				
				// Each pass creates fresh one-element arrays, so with several goods in the list
				// the page shows and submits the last one.
				for (int j = 0; j < goodsList.length(); j++) {
					Goods goods = new Goods();
					JSONObject goodsJson = goodsList.getJSONObject(j);
					goods.setGoodsCnt0(goodsJson.getString("goodsCnt0"));
					goods.setGoodsName(goodsJson.getString("goodsName"));
					goods.setGoodsPrice2(goodsJson.getString("goodsPrice2"));
					goods.setGoodsId(goodsJson.getString("goodsId"));
					
					goodsIds = new String[1];
					goodsPrices = new String[1];
					goodsCounts = new String[1];
					goodsIds[0] = goods.getGoodsId()+"";
					goodsPrices[0] = goods.getGoodsPrice2();
					// Quoting here prepares the values for the Arrays.toString-to-JSONArray
					// conversion in ReturnSubmitTask.
					goodsIds = quoteItems(goodsIds);
					goodsPrices = quoteItems(goodsPrices);
					goodsImageView = (ImageView) findViewById(R.id.iv_pig_return);
					imageLoader.displayImage(goods.getGoodsImageUrl0(), goodsImageView,getResources().getDrawable(R.drawable.ll_loading_outside));
					goodsNameView.setText(goods.getGoodsName());
					goodsPriceView.setText(goods.getGoodsPrice2());
					goodsCountView.setText(goods.getGoodsCnt0());
					// goodsCnt0 becomes the most that can be chosen in the stepper.
					maxCount =Integer.valueOf(goods.getGoodsCnt0());
					maxCountView.setText(getString(R.string.str_submit_number)+goods.getGoodsCnt0()+getString(R.string.str_ge));
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void handleReturnResult(String result){
		if (NetworkChecker.checkNetworkAndToast(result,true)) {
			return;
		}
		
		try {
			JSONObject json = new JSONObject(result);
			int retStatus = json.getInt("retStatus");
			// Only status 0 shows the waiting-for-review toast and closes the page. Any other
			// status leaves the user on the form.
			if(retStatus == 0){
				Toast.makeText(OrderServiceReturnActivity.this, R.string.str_tip_waiting_review, Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps each element in double quotes in place and returns the same array. An element 12
	 * becomes 12 with quote characters around it, so Arrays.toString gives ["12"], which JSONArray
	 * parses as one string. Calling it twice on the same array quotes the values twice.
	 */
	public String[] quoteItems(String[] array){
		for (int i = 0; i < array.length; i++) {
			array[i] = "\""+array[i]+"\"";
		}
		
		return array;
	}

}
