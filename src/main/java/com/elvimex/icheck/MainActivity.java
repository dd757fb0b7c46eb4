/*
 * Hosts the app's three main pages (check, trend, me) in a ViewPager with a tab strip and a
 * sliding underline, and starts an update check when created. Tab clicks only move the pager, and
 * the page-change listener then animates the underline and sets the selected tab, so both paths
 * end in the same state. A static instance and a static viewPager let other code reach the live
 * screen, and onDestroy clears them only while they still belong to this activity. Server calls
 * run in AsyncTasks, and their replies are handled on the UI thread.
 */
package com.elvimex.icheck;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvimex.icheck.Message.MessageFragmentActivity;
import com.elvimex.icheck.entity.UpdataResult;
import com.elvimex.icheck.util.AppUpdater;
import com.elvimex.icheck.util.DoubleBackExitHelper;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.PrefKeys;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	private static String TAG = "Icheck";
	/**
	 * Static so other code can switch pages; it is set in onCreate and reset to null in onDestroy,
	 * so callers must expect null.
	 */
	public static ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Half the width of one tab in pixels, one sixth of the screen width; it is both the
	 * underline's starting offset and, doubled, the step per page.
	 */
	private int tabHalfWidth = 0;
	/**
	 * Index of the page the underline sits under; onPageSelected reads it as the animation start
	 * and then overwrites it.
	 */
	private int currentPage = 0;
	private ImageView navLine;
	private TextView checkTab, trendTab, meTab;
	private DoubleBackExitHelper backPressHandler;
	private List<Fragment> fragments;
	private AppUpdater appUpdater;
	private LinearLayout messageLayout;
	private SharedPreferences preferences;
	/**
	 * Holds the most recently created activity; onDestroy clears it only if no newer activity has
	 * replaced it.
	 */
	private static MainActivity instance;

	public static MainActivity getInstance() {
		return instance;
	}

	/** Binds the checks made while logged out to the current account, then tells the screens. */
	public void startBinding() {
		// Posts an empty JSON object to ANONYMOUS_ANALYSIS_BIND off the UI thread; the reply comes
		// back in onPostExecute on the UI thread.
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				return HttpClientUtil.postRequest("{}", "ANONYMOUS_ANALYSIS_BIND");
			}

			protected void onPostExecute(String result) {
				// The userset broadcast goes out only when checkNetworkAndToast returns false for
				// the reply; when it returns true nothing more happens.
				if (!NetworkChecker.checkNetworkAndToast(result, false))
					LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("com.elvimex.icheck.userset"));
			}
		}.execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent; without it the Form extra would be read
		// from the intent that first started the activity.
		setIntent(intent);
		form = getIntent().getStringExtra("Form");
		// A missing extra becomes an empty string so equals can be called; only the value Trend
		// changes the page.
		if (form == null) {
			form = "";
		}
		if (form.equals("Trend")) {
			trendTab.setSelected(true);
			// Page 1 is TrendFragment, by the order the fragments are added in onCreate.
			viewPager.setCurrentItem(1);
		}
	}

	protected void onResume() {
		super.onResume();
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		backPressHandler = new DoubleBackExitHelper(this);
		setContentView(R.layout.activity_main);
		navLine = (ImageView) findViewById(R.id.iv_NavLine_main);
		checkTab = (TextView) findViewById(R.id.tv_Check);
		trendTab = (TextView) findViewById(R.id.tv_Trend);
		meTab = (TextView) findViewById(R.id.tv_Me);
		viewPager = (ViewPager) findViewById(R.id.viewPager_main);
		messageLayout = (LinearLayout) findViewById(R.id.ll_message_main);
		messageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// The login prefs are read on every click, so a login or logout made elsewhere is
				// seen; an empty or missing session id sends the user to log in instead of to
				// messages.
				preferences = getSharedPreferences(PrefKeys.prefsLoginInfo, 0);
				String sessionId = preferences != null ? preferences
						.getString(PrefKeys.sessionIdKey, "") : "";
				if (sessionId.equals("")) {
					intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(MainActivity.this,
							MessageFragmentActivity.class);
					startActivity(intent);
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division: on a 1080 px wide screen 1080 / 3 / 2 gives 180, so the underline
		// starts 180 px in and each page step is 360 px.
		tabHalfWidth = dm.widthPixels / 3 / 2;
		// 初始化横线位置
		Matrix matrix = new Matrix();
		// Shifts the underline image by half a tab before any page change; the animations in
		// onPageSelected move it on from there.
		matrix.postTranslate(tabHalfWidth, 0);
		navLine.setImageMatrix(matrix);
		checkTab.setSelected(true);
		trendTab.setSelected(false);
		meTab.setSelected(false);
		TabClickListener tabClickListener = new TabClickListener();
		checkTab.setOnClickListener(tabClickListener);
		trendTab.setOnClickListener(tabClickListener);
		meTab.setOnClickListener(tabClickListener);
		// 数据填充
		fragments = new ArrayList<Fragment>();
		Fragment checkFragment = new CheckHomeFragment();
		Fragment trendFragment = new TrendFragment();
		Fragment meFragment = new MeFragment();
		// The add order sets the page indices 0 check, 1 trend and 2 me, which the tab click and
		// selection switches rely on.
		fragments.add(checkFragment);
		fragments.add(trendFragment);
		fragments.add(meFragment);
		// 适配器
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		};
		viewPager.setAdapter(pagerAdapter);
		// With three pages a limit of 2 keeps every fragment alive whichever page is shown, so
		// swiping never rebuilds one.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Evaluated once when the listener is created, after tabHalfWidth is set; pageOffset
			// holds its default 0, so with a half width of 180 this gives 360.
			int tabWidth = tabHalfWidth * 2 + pageOffset;

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Slides from the old page's position to the new one, so going from page 0 to page
				// 2 with tabWidth 360 moves from 0 to 720 px; currentPage must be read here before
				// the next line overwrites it.
				TranslateAnimation animation = new TranslateAnimation(
						tabWidth * currentPage, tabWidth * position, 0, 0);
				currentPage = position;
				// fillAfter keeps the underline at its end position; without it the view would
				// jump back to its start after the 300 ms.
				animation.setFillAfter(true);
				animation.setDuration(300);
				navLine.startAnimation(animation);
				// All tabs are cleared first, so exactly one ends up selected.
				checkTab.setSelected(false);
				trendTab.setSelected(false);
				meTab.setSelected(false);
				switch (position) {
				case 0:
					checkTab.setSelected(true);
					break;
				case 1:
					trendTab.setSelected(true);
					break;
				case 2:
					meTab.setSelected(true);
					break;
				}
			}
		});
		appUpdater = new AppUpdater(this);
		new UpdateCheckTask().execute();
	}

	private String form;
	private int pageOffset;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back presses go to DoubleBackExitHelper, whose return value decides whether the key
			// is consumed; all other keys take the default path.
			return backPressHandler.handleBackKey(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);
	}

	private class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_Check) {
				viewPager.setCurrentItem(0);
			} else if (v.getId() == R.id.tv_Trend) {
				viewPager.setCurrentItem(1);
			} else if (v.getId() == R.id.tv_Me) {
				viewPager.setCurrentItem(2);
			}
		}
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) instance = null;
		// Checks the view's context so that an older instance being destroyed does not clear a
		// pager that a newer MainActivity has already stored in the static field.
		if (viewPager != null && viewPager.getContext() == this) viewPager = null;
	}

	private void handleUpdateResponse(String response) {
		// When the network check returns true the method stops here and no dialog is shown.
		if (NetworkChecker.checkNetworkAndToast(response, false))
			return;
		else {
			try {
				Gson gson = new Gson();
				UpdataResult result = gson
						.fromJson(response, UpdataResult.class);
				// Only status 0 leads to a dialog; the force flag picks the forced or the optional
				// update dialog, and downloadUrl is stored before either is shown.
				if (result.getRetStatus() == 0) {
					if (result.getContent().isForceFlag()) {
						this.appUpdater.downloadUrl = result.getContent()
								.getUrl();
						this.appUpdater.showForceUpdateDialog(getString(R.string.str_qiangzhigengxin));
					} else {
						this.appUpdater.downloadUrl = result.getContent()
								.getUrl();
						this.appUpdater.showUpdateDialog(getString(R.string.str_dianjigengxin));
					}
				}
			} catch (Exception e) {
				// Any parse error, or a null met along the getContent chain, ends here, so a bad
				// reply simply shows no dialog.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the APP_UPDATE request on a worker thread and hands the reply to handleUpdateResponse
	 * on the UI thread; onCreate starts it once.
	 */
	private class UpdateCheckTask extends AsyncTask<Void, String, String> {

		protected String requestUpdateInfo(Void... params) {
			return HttpClientUtil.postRequest("{}",
					"APP_UPDATE");
		}

		protected void onUpdateInfo(String response) {
			handleUpdateResponse(response);
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestUpdateInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onUpdateInfo(result);
		}
	}

}
