/*
 * Builds the "me" tab: a header with the signed-in user's avatar and name, and a column of entries
 * that open other screens. The session token is read from the login preferences whenever the tab
 * resumes or becomes visible, and an empty token means signed out. With a token, UserInfoTask
 * posts a VIP_INFO request off the main thread and hands the reply to updateUserInfo, which fills
 * the header or resets it to the signed-out look. Settings, orders and mall check the token at
 * click time and send a signed-out user to LoginActivity, passing the intended screen in the
 * "FORM" extra.
 */
package com.elvimex.icheck;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.About.AboutActivity;
import com.elvimex.icheck.entity.EditPhone;
import com.elvimex.icheck.mall.MallActivity;
import com.elvimex.icheck.order.OrderFragmentActivity;
import com.elvimex.icheck.util.AvatarCache;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.PrefKeys;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment
{
	private ImageView avatarView;
	private TextView usernameView;
	private LinearLayout loginLayout;
	private LinearLayout healthConsultLayout;
	private LinearLayout orderLayout;
	private LinearLayout mallLayout;
	private LinearLayout healthArchiveLayout;
	private LinearLayout strategyLayout;
	private LinearLayout aboutLayout;
	/**
	 * An empty string means no session. It stays empty until onResume or setUserVisibleHint reads
	 * the stored session id, so any tap before then takes the signed-out branch.
	 */
	private String userToken = "";
	private SharedPreferences prefs;
	private ImageLoader imageLoader;
	private LinearLayout mgmtLayout;
	private LinearLayout meSettingLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.home_fragment_me, null);
		imageLoader = new ImageLoader(getActivity());
		usernameView = (TextView) v.findViewById(R.id.tv_username);
		avatarView = (ImageView) v.findViewById(R.id.iv_login);
		// The same preference file holds the session id under PrefKeys.sessionIdKey, which is read
		// later as the login state.
		prefs = getActivity().getSharedPreferences(PrefKeys.prefsLoginInfo, Context.MODE_PRIVATE);
		meSettingLayout = (LinearLayout) v.findViewById(R.id.ll_me_set);
		mgmtLayout = (LinearLayout) v.findViewById(R.id.ll_me_mag);
		loginLayout = (LinearLayout) v.findViewById(R.id.ll_log_me);
		loginLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A signed-in user tapping the header gets no action; only a signed-out user is
				// taken to login.
				if(userToken.equals("")){
				Intent intent = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(intent);
				}
			}
		});
		
		meSettingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(userToken.equals("")){
					 //跳转至登录界面
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					// The extra names the screen that was wanted, for LoginActivity to read. The
					// three gated entries pass "UserSetting", "OrderFragmentActivity" and
					// "MallActivity".
					intent.putExtra("FORM", "UserSetting");
					startActivity(intent);
				}else{
					//跳转到设置界面
					Intent intent = new Intent(getActivity(),UserSetting.class);
					startActivity(intent);
				}
			}
		});
		
		mgmtLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到账号管理界面
				Intent intent = new Intent(getActivity(),AccountManagement.class);
				startActivity(intent);
			}
		});
		
		healthConsultLayout = (LinearLayout) v.findViewById(R.id.ll_jiankangzhixun);
		healthConsultLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        HealthInformation.class);
                startActivity(intent);
			}
		});
		
		orderLayout = (LinearLayout) v.findViewById(R.id.ll_order_me);
		orderLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userToken.equals("")){
					 //跳转至登录界面
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("FORM", "OrderFragmentActivity");
					startActivity(intent);
					
				}else{
					//跳转到我的商城订单
					Intent intent = new Intent(getActivity(),OrderFragmentActivity.class);
					startActivity(intent);
				}
			}
		});
		
		mallLayout = (LinearLayout) v.findViewById(R.id.ll_mail_me);
		mallLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userToken.equals("")){
					 //跳转至登录界面
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("FORM", "MallActivity");
					startActivity(intent);
					
				}else{
					//跳转到商城界面
					Intent intent = new Intent(getActivity(),MallActivity.class);
					startActivity(intent);
				}
			}
		});
		
		healthArchiveLayout = (LinearLayout) v.findViewById(R.id.ll_jiankangdangan_me);
		healthArchiveLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This entry only shows the not-open message and starts no screen.
				Toast.makeText(getActivity(), R.string.str_tip_not_open, Toast.LENGTH_SHORT).show();
			}
		});
		
		strategyLayout = (LinearLayout) v.findViewById(R.id.ll_me_gn);
		strategyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到功能攻略页面
				Intent intent = new Intent(getActivity(),CheckStrategyActivity.class);
				startActivity(intent);
			}
		});
		
		aboutLayout = (LinearLayout) v.findViewById(R.id.ll_about_me);
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到关于页面
				Intent intent = new Intent(getActivity(),AboutActivity.class);
				startActivity(intent);
			}
		});
		return v;
	}

	/**
	 * Runs on the main thread with the VIP_INFO reply. retStatus 0 fills the avatar and name from
	 * "content". Status 2001 resets the header to the signed-out look with no toast, and any other
	 * status shows retMsg as a long toast. A missing key makes getString throw JSONException,
	 * which is printed, and the update stops at that point, so the header can be left partly
	 * filled.
	 */
	private void updateUserInfo(String result) {
		// The task can finish after the fragment has left its activity, and getResources and the
		// toast need it attached.
		if (!isAdded()) return;

		// The reply is parsed only when the checker returns false; a true result means the checker
		// has already dealt with a failed request.
		if(!NetworkChecker.checkNetworkAndToast(result,true)){
		try {
			JSONObject jsonObject = new JSONObject(result);
			int retStatus = jsonObject.getInt("retStatus");
			String retMsg = jsonObject.getString("retMsg");
			switch (retStatus) {
			case 0:
				if (isAdded()) {
					JSONObject contentJSON = jsonObject.getJSONObject("content");
					// An empty headUrl keeps the default picture, and the name is still set below.
					if (contentJSON.getString("headUrl").equals("")) {
						avatarView.setImageDrawable(getResources().getDrawable(R.drawable.user_img));
					} else {
						imageLoader.displayImage(
								contentJSON.getString("headUrl"), avatarView,
								getResources().getDrawable(R.drawable.user_img));
						usernameView.setText(contentJSON.getString("nickName"));
						Bitmap bitmap = imageLoader.getCachedBitmap(contentJSON
								.getString("headUrl").replaceAll("[^\\w]", ""));
						if (bitmap != null) {
							try {
								AvatarCache.saveAvatar(contentJSON.getString("phone"), bitmap);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// This overwrites the nickname set above. An empty nickname falls back to the
					// phone number as returned by EditPhone.editPhone.
					if(contentJSON.getString("nickName").equals("")){
						usernameView.setText(EditPhone.editPhone(contentJSON.getString("phone")));
				     } else {
						usernameView.setText(contentJSON.getString("nickName"));	

					}
				}
				break;
			default:
				if(retStatus != 2001){
					Toast.makeText(getActivity(), retMsg, Toast.LENGTH_LONG).show();
				}
				if(retStatus == 2001){
					avatarView.setImageResource(R.drawable.user_img);
					usernameView.setText(R.string.str_not_login);
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	}

	/**
	 * The request body is always the empty object "{}", and all user data comes from the reply.
	 * onPreExecute adds nothing to the base behaviour.
	 */
	private class UserInfoTask extends AsyncTask<Void, Void, String> {
	 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String requestJson = "{}";
			String type = "VIP_INFO";
			return HttpClientUtil.postRequest(requestJson, type);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			updateUserInfo(result);
		}
	}

	/**
	 * This can be called before onCreateView, when the views are still null; it then does nothing and
	 * onResume shows the login state.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && usernameView != null) {
			if (prefs != null) {
				// The token is read again on every show, so a login or logout done in another
				// screen is picked up.
				userToken = prefs.getString(PrefKeys.sessionIdKey, "");
			}
			if(userToken.equals("")){
				usernameView.setText(R.string.str_not_login);
				avatarView.setImageDrawable(getResources().getDrawable(R.drawable.user_img));
			}else{
				if (getActivity()!=null) {
					// updateUserInfo checks isAdded again when the reply arrives, since the
					// fragment may have detached by then.
					new UserInfoTask().execute();
				}
			}
		}
	}

	@Override
	public void onResume() {
		// onResume and setUserVisibleHint can each start a request. Each reply rewrites the same
		// header, so the last one to arrive decides what is shown.
		super.onResume();

			if (prefs != null) {
				userToken = prefs.getString(PrefKeys.sessionIdKey, "");
			}
        // onCreateView runs before onResume, so the views used in the signed-out branch are
        // already bound.
        if(isAdded()){
            if(!userToken.equals("")){
                if (isAdded()) {
                    new UserInfoTask().execute();
                }
            }else{
                usernameView.setText(R.string.str_not_login);
                avatarView.setImageDrawable(getResources().getDrawable(R.drawable.user_img));
            }
        }

	}
}
