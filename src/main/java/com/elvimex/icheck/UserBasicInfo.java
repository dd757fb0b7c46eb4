/*
 * Lets the user view and edit their own profile: nickname, sex, birthday and avatar, plus a masked
 * phone number, registration time and invitation code that are shown but not edited here. onCreate
 * wires the views and calls loadUserInfo, whose response passes through deliverUserInfo into
 * showUserInfo to fill the screen. Each edit puts a one-key JSON object into pendingJson and calls
 * saveUserInfo. When onSaveResult sees a zero retStatus it reloads the profile without a dialog,
 * so after a successful save the screen shows the values returned by the server. Both requests
 * share the progressDialog field and add their Disposable to the activity's composite.
 */
package com.elvimex.icheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.entity.BaseActivity;
import com.elvimex.icheck.entity.UserInfoResult;
import com.elvimex.icheck.other.CropPictureActivity;
import com.elvimex.icheck.other.YearActity;
import com.elvimex.icheck.util.ApiClient2;
import com.elvimex.icheck.util.DateUtil;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.PhoneMasker;
import com.elvimex.icheck.util.ResponseChecker;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 个人信息-基本信息 
 */  
public class UserBasicInfo extends BaseActivity{
	LinearLayout backLayout;//返回
	TextView titleText;//标题
	private LinearLayout rootLayout;//主布局
	private TextView nicknameText;//昵称-显示text
	private LinearLayout yearLayout;//生日布局 
	private LinearLayout nameLayout;//昵称布局
	private LinearLayout sexLayout;//性别布局
	private LinearLayout headLayout;//头像布局
	private ImageView headImage;//头像
	private TextView sexText;//性别-显示text
	private TextView phoneText;//手机号
	private TextView birthdayText;//生日
	private EditText nicknameEdit;//昵称-编辑框
	private TextView saveNameButton;//昵称-保存按钮
	private RadioGroup sexGroup;//性别-选择器
	private RadioButton manRadio,womanRadio;//男、女
	private TextView remindText;//绑定提示
	private LinearLayout bindingLayout;//绑定布局
	private TextView bindingButton;//绑定按钮
	/**
	 * Holds whichever dialog was created last, by the first load or by a save; the reload after a
	 * save creates none, so deliverUserInfo then finds the save dialog already dismissed and does
	 * nothing.
	 */
	private CustomProgressDialog progressDialog;//进度提示框
	private ImageLoader imageLoader;//异步网络加载图片工具类
	/**
	 * Raw, unmasked number from the last successful load; it is null until then, and the avatar
	 * click opens the crop screen only once it is set.
	 */
	private String phone;//手机号
	/**
	 * Request body for the next saveUserInfo call; each edit handler overwrites it with a
	 * single-key object just before calling, e.g. {"sex":"2"} or {"nickName":"Tom"}.
	 */
	private String pendingJson;//待发送json
	private TextView regTimeText,codeText;//会员注册时间、注册邀请码
	
	/**
	 * Set in onCreate to the most recently created instance; cleared in onDestroy if still that one.
	 */
	public static UserBasicInfo currentInstance;//本界面的实例对象
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_basic_info);
        imageLoader = new ImageLoader(this);//异步网络加载图片工具类
        currentInstance = this;
        
        rootLayout = (LinearLayout) this.findViewById(R.id.ll_all_user);//主布局
        backLayout = (LinearLayout) this.findViewById(R.id.ll_title_back); 
        titleText = (TextView) this.findViewById(R.id.tv_title_header);
        titleText.setText("基本信息");
        backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserBasicInfo.this.finish();
			}
        });
        
        remindText=(TextView)findViewById(R.id.tv_remind_content);//绑定提示
        bindingLayout=(LinearLayout)findViewById(R.id.ll_user_binding);//绑定布局
        bindingButton=(TextView)findViewById(R.id.tv_binding_btn);//绑定按钮
        
        regTimeText=(TextView)findViewById(R.id.tv_regtime);//会员注册时间
        codeText=(TextView)findViewById(R.id.tv_code);//注册邀请码
        
        yearLayout=(LinearLayout)findViewById(R.id.ll_year_user);//生日布局
        nameLayout=(LinearLayout)findViewById(R.id.ll_name_user);//昵称布局
        sexLayout=(LinearLayout)findViewById(R.id.ll_sex_user);//性别布局
        headLayout=(LinearLayout)findViewById(R.id.ll_userhead_user);//头像布局
        
        nicknameEdit=(EditText)findViewById(R.id.et_username_user);//昵称-编辑框
        saveNameButton=(TextView)findViewById(R.id.tv_savename_user);//昵称-保存按钮
        // Nickname editing starts hidden; nameLayout's click swaps the label for the edit box and
        // save button, and losing focus swaps them back.
        nicknameEdit.setVisibility(View.GONE);//设置不可见
        saveNameButton.setVisibility(View.GONE);//设置不可见
        headImage=(ImageView)findViewById(R.id.iv_head_user);//头像
        
        nicknameText=(TextView)findViewById(R.id.tv_name_user);//昵称-显示text
        sexText=(TextView)findViewById(R.id.tv_sex_user);//性别-显示text
        phoneText=(TextView)findViewById(R.id.tv_phone_user);//手机号
        birthdayText=(TextView)findViewById(R.id.tv_birthday_user);//生日
        sexGroup=(RadioGroup)findViewById(R.id.radioGroup_user);//性别-选择器
        manRadio=(RadioButton)findViewById(R.id.radioGroupButtonMan);//男
        womanRadio=(RadioButton)findViewById(R.id.radioGroupButtonWoman);//女
        // The radio listeners fire only on a user click, not on setChecked, so pre-selecting a
        // button in sexLayout's handler sends no request; a click hides the picker and saves sex
        // as the string "1" for male or "2" for female.
        manRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(manRadio.isChecked()){
					sexGroup.setVisibility(View.GONE);//隐藏
					sexText.setVisibility(View.VISIBLE);//显示
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("sex","1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					pendingJson = jsonObject.toString();
					saveUserInfo();
				}
			}
        });
        womanRadio.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				if(womanRadio.isChecked()){
					sexGroup.setVisibility(View.GONE);
					sexText.setVisibility(View.VISIBLE);
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("sex","2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					pendingJson = jsonObject.toString();
					saveUserInfo();
				}
			}
        	
        });
        yearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing focus makes the nickname box's focus listener cancel any edit in
				// progress before the year screen opens.
				nicknameEdit.clearFocus();
				resetSexPicker();
				Intent intent=new Intent(UserBasicInfo.this,YearActity.class);
				// The answer comes back through onActivityResult, which picks its branch by
				// resultCode and never checks this request code.
				startActivityForResult(intent, 0);
			}
		});
        
        nameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetSexPicker();
				// The box is emptied on every tap, so editing starts from blank text rather than
				// the current nickname; the swap only happens while the label is showing.
				nicknameEdit.setText("");
				if (nicknameText.getVisibility() == View.VISIBLE) {
					nicknameText.setVisibility(View.GONE);
					nicknameEdit.setVisibility(View.VISIBLE);
					saveNameButton.setVisibility(View.VISIBLE);
					nicknameEdit.requestFocus();
				}
			}
		});
        
        saveNameButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = nicknameEdit.getText().toString();
				// Empty text is rejected, and so is anything longer than 10 chars: "abcdefghij"
				// (10) is saved, while "abcdefghijk" (11) gets the limit toast and the editor
				// stays open.
				if (name.equals("")) {
					Toast.makeText(UserBasicInfo.this, R.string.str_tip_input_nickname, Toast.LENGTH_SHORT).show();
				} else if (name.length() > 10) {
					Toast.makeText(UserBasicInfo.this, R.string.str_tip_nickname_limit, Toast.LENGTH_SHORT).show();
				} else {
					nicknameText.setVisibility(View.VISIBLE);
					nicknameEdit.setVisibility(View.GONE);
					nicknameEdit.setText("");
					saveNameButton.setVisibility(View.GONE);
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("nickName",name);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					pendingJson = jsonObject.toString();
					saveUserInfo();
				}
			}
        });
        
        sexLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nicknameEdit.clearFocus();
				sexGroup.setVisibility(View.VISIBLE);
				String sex = sexText.getText().toString();
				// Only an exact match with the male string selects the man button; the female
				// label, or a label never set because the server sent a sex other than 1 or 2,
				// falls through to the woman button.
				if (sex.equals(getString(R.string.str_male))) {
    				manRadio.setChecked(true);
    			} else {
    				womanRadio.setChecked(true);
    			}
				sexText.setVisibility(View.GONE);
			}
		});
        
        headLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetSexPicker();
				nicknameEdit.clearFocus();
				// phone is set only by a successful showUserInfo, so before that a tap retries the
				// load without a dialog instead of opening the crop screen.
				if(phone!=null){
					Intent intent=new Intent(UserBasicInfo.this,CropPictureActivity.class);
					intent.putExtra("userphone", phone);
					startActivityForResult(intent, 2);
				}else{
					loadUserInfo(false);
				}
			}
		});
        
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus discards the unsaved text, which is how the year, sex and avatar
                // rows and the root touch handler cancel an edit.
                if (!hasFocus) {
                    nicknameText.setVisibility(View.VISIBLE);
                    nicknameEdit.setVisibility(View.GONE);
                    nicknameEdit.setText("");
                    saveNameButton.setVisibility(View.GONE);
                }
            }
        });
        
        //主布局的触摸事件
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Making the root focusable and giving it focus pulls focus off the nickname box,
				// which cancels editing; returning false lets normal touch handling go on.
				rootLayout.setFocusable(true);
				rootLayout.setFocusableInTouchMode(true);
				rootLayout.requestFocus();
				sexGroup.setVisibility(View.GONE);//隐藏
				sexText.setVisibility(View.VISIBLE);//显示
				return false;
			}
		});
        
        loadUserInfo(true);//请求
    }
    
    /**
     * 活动回调
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		// The branch depends on resultCode alone: 5 saves the birthday string from the "year"
		// extra, 1 reloads the profile without a dialog, and any other code is ignored.
		if(resultCode==5){
			// 保存上面年月日数据信息
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("birthday",intent.getStringExtra("year"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			pendingJson = jsonObject.toString();
			saveUserInfo();
		}else if(resultCode==1){
			loadUserInfo(false);
		}
	}
    
    /**
     * 请求用户信息
     */
    private void loadUserInfo(boolean showDialog) {
    	// Only the first load from onCreate shows a dialog; reloads after a save, an avatar tap or
    	// result code 1 run silently.
    	if(showDialog){
    		progressDialog = new CustomProgressDialog(UserBasicInfo.this, getString(R.string.str_data_handle));
			progressDialog.show();
		}
    	String url = "VIP_INFO";//请求地址
        //初始化请求体
        JSONObject jsonObject = new JSONObject();
        // The profile request sends an empty JSON object as its body.
        String json = jsonObject.toString();
        ApiClient2.request(json,url).subscribe(new SingleObserver() {
			@Override
			public void onSubscribe(Disposable d) {
				// Each request's Disposable goes into the composite from BaseActivity, shared with
				// the save request.
				getCompositeDisposable().add(d);
			}
			@Override
			public void onSuccess(Object obj) {
				// The success value is cast to String; any other type would throw
				// ClassCastException here.
				deliverUserInfo((String) obj);
			}

			@Override
			public void onError(Throwable e) {

			}
		});
    }
    /**
     * 请求用户信息结果
     */
    private void deliverUserInfo(String result) {
    	// Dismisses only when a dialog exists and is still up, which covers the silent reloads
    	// where no new dialog was made.
    	if(progressDialog!=null)
    		if (progressDialog.isShowing())
    			progressDialog.dismiss();
        showUserInfo(result);
    }
    
    /**
     * 显示用户信息
     */
    private void showUserInfo(String json) {
    	// When ResponseChecker reports an error for the raw text the method stops and the screen
    	// keeps its previous values.
    	if(ResponseChecker.hasError(json, true)) return;//异常处理
    	
    	try {
			//初始化json数据
    		JSONObject jsonObject = new JSONObject(json);
    		int retStatus = jsonObject.getInt("retStatus");//状态码
    		String retMsg = jsonObject.getString("retMsg");//状态信息
    		// A non-zero retStatus shows the server's retMsg; only status 0 goes on to the full
    		// Gson parse.
    		if (retStatus != 0) {
    			Toast.makeText(UserBasicInfo.this, retMsg, Toast.LENGTH_LONG).show();//状态码不为0时，提示服务器返回的信息
    		} else {
    			//解析json
    			UserInfoResult userInfo = new Gson().fromJson(json, UserInfoResult.class);
    			nicknameText.setText(userInfo.getContent().getNickName());//显示-昵称
    			// Sex codes 1 and 2 map to the male and female labels; any other code leaves the
    			// label as it was, which then decides how sexLayout pre-selects the picker.
    			if (userInfo.getContent().getSex() == 1) sexText.setText(getString(R.string.str_male));//显示-性别
    			if (userInfo.getContent().getSex() == 2) sexText.setText(getString(R.string.str_female));//显示-性别
    			// The masked form is shown, while the raw number is kept in phone for the crop
    			// screen.
    			phoneText.setText(PhoneMasker.mask(userInfo.getContent().getPhone()));//手机号
    			birthdayText.setText(userInfo.getContent().getBirthday());//显示-生日
    			phone=userInfo.getContent().getPhone();
    			imageLoader.displayImage(userInfo.getContent().getHeadUrl(), headImage, getResources().getDrawable(R.drawable.user_img));//网络异步加载显示图片
    			regTimeText.setText(DateUtil.format(userInfo.getContent().getRegTime().getTime(),"yyyy-MM-dd HH:mm"));//会员注册时间
    			codeText.setText(userInfo.getContent().getFromInvitationCode());//注册邀请码
    		}
		} catch (JSONException e) {
			// A missing retStatus or retMsg ends here with only a stack trace, leaving the screen
			// unchanged.
			e.printStackTrace();
		}
    }
    
    /**
     * 保存用户信息
     */
    private void saveUserInfo() {
    	// Every save shows a new dialog that replaces the field; deliverSaveResult dismisses it.
    	progressDialog = new CustomProgressDialog(UserBasicInfo.this, getString(R.string.str_data_handle));
		progressDialog.show();
    	String url = "VIP_INFO_MODIFY";//请求地址
    	// Sends whatever the caller stored last; each caller sets one key, so every edit is saved
    	// as its own request.
    	String json = pendingJson;//请求参数（json格式）
    	ApiClient2.request(json,url).subscribe(new SingleObserver() {
			@Override
			public void onSubscribe(Disposable d) {
				getCompositeDisposable().add(d);
			}
			@Override
			public void onSuccess(Object obj) {
				deliverSaveResult((String) obj);
			}

			@Override
			public void onError(Throwable e) {

			}
		});
    }
    /**
     * 保存用户信息结果
     */
    private void deliverSaveResult(String result) {
    	if(progressDialog!=null)
    		if (progressDialog.isShowing())
    			progressDialog.dismiss();
    	onSaveResult(result);
    }
    
    /**
     * 处理用户信息保存结果
     */
    private void onSaveResult(String json) {
        if(ResponseChecker.hasError(json, true)) return;//异常处理
        try {
            //初始化json数据
            JSONObject jsonObject = new JSONObject(json);
            int retStatus = jsonObject.getInt("retStatus");//状态码
            String retMsg = jsonObject.getString("retMsg");//状态信息
            // On failure the server message is shown and no reload follows, so the labels keep
            // their previous values.
            if (retStatus != 0) {
            	Toast.makeText(UserBasicInfo.this, retMsg, Toast.LENGTH_LONG).show();
            } else {
            	// On success the profile is fetched again without a dialog, so the new value
            	// appears as the server stored it.
            	loadUserInfo(false);//请求用户信息
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
	 * 重置性别选择器
	 */
	public void resetSexPicker() {
		// Called before other edits start, so an open sex picker closes without saving; hiding it
		// does not fire the radio listeners.
		if(sexGroup.getVisibility()==View.VISIBLE){
			sexGroup.setVisibility(View.GONE);
			sexText.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points here, because a newer instance may already have
        // replaced it in its own onCreate.
        if (currentInstance == this) currentInstance = null;
        // Dismissing here keeps a dialog from outliving the activity window.
        if(progressDialog!=null)
    		if (progressDialog.isShowing())
    			progressDialog.dismiss();
    }
}
