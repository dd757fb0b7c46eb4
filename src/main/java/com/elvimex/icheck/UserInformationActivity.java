/*
 * Shows the personal-info menu, which opens the basic-info, password, invitation, address and
 * experience screens and shows the real-name status and a prompt for stored anonymous analyses.
 * onResume starts two AsyncTasks. AuthInfoTask fetches the auth status and AnonymousCountTask
 * fetches the count of anonymous analyses. Each makes a blocking ApiClient call on a background
 * thread and hands the response to a show method on the UI thread. A local broadcast on the action
 * "com.elvimex.icheck.userset" triggers another count fetch; its receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.elvimex.icheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvimex.icheck.addr.AddressManagementActivity;
import com.elvimex.icheck.Dialog.BindingDialog;
import com.elvimex.icheck.entity.AuthInfoResult;
import com.elvimex.icheck.entity.BaseActivity;
import com.elvimex.icheck.h5WebView.view.WebViewH5Activity;
import com.elvimex.icheck.myExp.MyExpFragmentActivity;
import com.elvimex.icheck.util.ApiClient;
import com.elvimex.icheck.util.ResponseChecker;
import com.elvimex.icheck.util.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 个人信息 
 */  
public class UserInformationActivity extends BaseActivity{
	LinearLayout backLayout;//返回
	TextView titleText;//标题
	private LinearLayout rootLayout;//主布局
	private LinearLayout basicInfoLayout;//个人基本信息
	private LinearLayout passwordLayout;//修改密码
	private LinearLayout authLayout;//实名认证
	private LinearLayout addressLayout;//收货地址
	private LinearLayout inviteLayout;//会员邀请
	private LinearLayout expLayout;//我的体验
	private TextView remindText;//绑定提示
	private LinearLayout bindingLayout;//绑定布局
	private TextView bindingButton;//绑定按钮
	private LocalBroadcastManager broadcastManager;//广播管理器
	private Receiver receiver;//本地广播
	private TextView authStatusText;//认证状态
	
	//****************************************************************************************
    //                                           外部接口函数                                  |
    //****************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_information);
		expLayout=(LinearLayout)findViewById(R.id.ll_wodetiyan_user);
		authStatusText=(TextView)findViewById(R.id.tv_renzhengzhuant_user);
		bindingLayout=(LinearLayout)findViewById(R.id.ll_user_binding);//绑定布局
        basicInfoLayout=(LinearLayout)findViewById(R.id.ll_jibenxinxi_user);
        rootLayout=(LinearLayout)findViewById(R.id.ll_all_user);//主布局
		bindingButton=(TextView)findViewById(R.id.tv_binding_btn);//绑定按钮
		remindText=(TextView)findViewById(R.id.tv_remind_content);//绑定提示
		addressLayout=(LinearLayout)findViewById(R.id.ll_shouhuodizhi_user);//收货信息
		passwordLayout=(LinearLayout)findViewById(R.id.ll_xiugaimima_user);//修改密码
		authLayout=(LinearLayout)findViewById(R.id.ll_shimingrenzheng_user);//实名认证
		inviteLayout=(LinearLayout)findViewById(R.id.ll_yaoqing_user);//邀请
		
		backLayout = (LinearLayout) this.findViewById(R.id.ll_title_back); //返回
        titleText = (TextView) this.findViewById(R.id.tv_title_header);
        titleText.setText("个人信息");
        backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserInformationActivity.this.finish();
			}
        });
        
        basicInfoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(UserInformationActivity.this,UserBasicInfo.class);
				startActivity(i);
			}
		});
        //修改密码
        passwordLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(UserInformationActivity.this,EditPassword.class);
				startActivity(intent);
			}
		});
        //邀请
        inviteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The invitation page opens in a web view at the server base URL plus
				// "/vip/vip_invite.html", with the title passed under the key "TITEL".
				String url = ServerConfig.getBaseUrl()+"/vip/vip_invite.html";//请求地址
				Intent intent=new Intent(UserInformationActivity.this,WebViewH5Activity.class);
		        intent.putExtra("TITEL", "会员邀请");
		        intent.putExtra("URL", url);
		        startActivity(intent);
			}
		});
        //收货地址
        addressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserInformationActivity.this,AddressManagementActivity.class);
				startActivity(intent);
			}
		});
        expLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(UserInformationActivity.this,MyExpFragmentActivity.class);
				startActivity(i);
			}
		});
       
    	//注册广播接收者,引用LocalBroadcastManager，这是定义在v4 package下的一个帮助类。
    	//广播接收者+发送广播
    	broadcastManager=LocalBroadcastManager.getInstance(this);//广播管理器
        // Only broadcasts with this action reach the receiver, and LocalBroadcastManager delivers
        // them only within this app's process.
        IntentFilter intentFilter=new IntentFilter("com.elvimex.icheck.userset");
        receiver=new Receiver();
    	broadcastManager.registerReceiver(receiver, intentFilter);
	}
	
	//****************************************************************************************
    //                                        私有方法函数                                     |
    //****************************************************************************************
	private void showAnonymousCount(String result){
		// On a reported error, or a non-zero retStatus below, the binding bar keeps whatever
		// visibility it already had.
		if(ResponseChecker.hasError(result, false)) return;//异常处理
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.getInt("retStatus") == 0){
            	// Declared final so the click listener can capture it; each successful response
            	// installs a new listener holding the latest count, e.g. a count of 3 opens
            	// BindingDialog with 3.
            	final int anonymousCount = jsonObject.getInt("anonymousCnt");//暂存分析数
            	if (anonymousCount > 0) {//有暂存分析显示
            		remindText.setText(getString(R.string.str_banding_data));
            		bindingLayout.setVisibility(View.VISIBLE);
            		bindingButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new BindingDialog(UserInformationActivity.this, anonymousCount,"").show();
						}
					});
            	}else{
            		bindingLayout.setVisibility(View.GONE);//隐藏数据
            	}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * 获取暂存分析数的任务。会员信息模块
	 */
	private class AnonymousCountTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs off the UI thread, so the blocking ApiClient call in fetchAnonymousCount is allowed
		 * here.
		 */
		@Override
		protected String doInBackground(Void... params) {
			return fetchAnonymousCount(params);
		}

		/**
		 * Runs on the UI thread, where the show method may change views.
		 */
		@Override
		protected void onPostExecute(String result) {
			deliverAnonymousCount(result);
		}
	}

	/**
	 * Blocking request with an empty JSON body; the params are passed in but never read.
	 */
	protected String fetchAnonymousCount(Void... params) {
		String url = "COUNT_ANONYMOUS_ANALYSIS_INFO";
		String json = "{}";
		return ApiClient.request(json, url);
	}

	protected void deliverAnonymousCount(String result) {
		showAnonymousCount(result);
	}
	
	// ****************************************************************************************
	// 实名认证状态
	// ****************************************************************************************
	
	private class AuthInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchAuthInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			deliverAuthInfo(result);
		}
	}

	/**
	 * Works like fetchAnonymousCount: a blocking call with an empty body, made only from
	 * AuthInfoTask's background method.
	 */
	protected String fetchAuthInfo(Void... params) {
		String url = "VIP_REALNAME_AUTH_INFO";
		String json = "{}";
		return ApiClient.request(json, url);
	}

	protected void deliverAuthInfo(String result) {
		showAuthStatus(result);
	}
	
	/**
	 * response is final because the click listener passes the raw text to UserAuthenticate in the
	 * "response" extra.
	 */
	private void showAuthStatus(final String response){
		if(ResponseChecker.hasError(response, true)) return;//异常处理
		
		AuthInfoResult authResult = new Gson().fromJson(response, AuthInfoResult.class);
		// Status 0 shows the server's status title; any other status shows the fixed 未认证 label.
		if(authResult.getRetStatus()==0){
			authStatusText.setText(authResult.getContent().getStatusTitle());
		}else{
			authStatusText.setText("未认证");
		}
		// The listener is set only after a response passes ResponseChecker, so until then a tap on
		// the auth row does nothing; each resume replaces it with one holding the newest response.
		authLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserInformationActivity.this,UserAuthenticate.class);
				intent.putExtra("response", response);
				startActivity(intent);
			}
		});
	}
	
	// ****************************************************************************************
	// 广播
	// ****************************************************************************************
	
	/**
	 * 本地广播
	 */
	public class Receiver extends BroadcastReceiver {
		/**
		 * Each broadcast starts a new count fetch; the broadcast's extras are not read.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			new AnonymousCountTask().execute();//请求暂存分析数
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; Receiver is an inner class and holds a reference
		// to this activity, so the manager would keep that reference without this call.
		broadcastManager.unregisterReceiver(receiver);//注销广播接收者
	}
	
	/**
	 * Runs every time the screen comes back to the front, so changes made in screens opened from
	 * here, such as the auth flow, show up without a broadcast.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new AuthInfoTask().execute();//实名认证状态
		new AnonymousCountTask().execute();//请求暂存分析数
	}
	

}
