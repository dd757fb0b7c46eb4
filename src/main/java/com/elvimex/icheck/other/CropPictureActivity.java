/*
 * Lets the user pick a head picture from the gallery or camera, crop it square through the system
 * crop screen, preview it and upload it. Picking uses request 0 (gallery) or 1 (camera, writing
 * DCIM/image.jpg); both lead to cropImage, whose result (request 2) goes to loadPickedImage, which
 * stores headBitmap, shows it and reveals the update button. The update button starts a thread
 * that uploads the file under StoragePaths.iCheckDir/head and reports through uiHandler. On
 * message 1 the handler builds headJson from the returned url and runs UpdateInfoTask, whose reply
 * goes to handleUploadResult. resultCode becomes 1 only on a successful update and is returned to
 * the caller.
 */
package com.elvimex.icheck.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.R;
import com.elvimex.icheck.util.ApiUrls;
import com.elvimex.icheck.util.AvatarCache;
import com.elvimex.icheck.util.ClientIdentity;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.PathUtils;
import com.elvimex.icheck.util.PrefKeys;
import com.elvimex.icheck.util.StoragePaths;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CropPictureActivity extends Activity {
	CustomProgressDialog progressDialog;

	private ImageView photoView;
	private TextView updateButton;
	private LinearLayout backLayout;
	private TextView titleView;

	private Bitmap headBitmap;
	private String headJson;
	/**
	 * Replaced by the "userphone" intent extra; it is the key under which the uploaded picture is
	 * cached after a successful upload.
	 */
	private String userPhone = "1";
	/**
	 * 0 until the profile update succeeds, then 1; passed to setResult on success and on the back
	 * key.
	 */
	int resultCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_crop);

		backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
		titleView = (TextView) findViewById(R.id.tv_title_header);
		titleView.setText(R.string.str_upload_pic);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CropPictureActivity.this.finish();
			}
		});

		Intent intent = this.getIntent();
		if (intent != null) {
			userPhone = intent.getStringExtra("userphone");
		}

		photoView = (ImageView) this.findViewById(R.id.iv_photo);
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPickDialog();

			}
		});

		// 更改用户头像
		updateButton = (TextView) this.findViewById(R.id.tv_uodate_user);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences loginPrefs = getSharedPreferences(
						PrefKeys.prefsLoginInfo, Context.MODE_PRIVATE);
				String sessionId = null;
				if (loginPrefs != null) {
					sessionId = loginPrefs.getString(PrefKeys.sessionIdKey, "");
				}
				String phone = getSharedPreferences(PrefKeys.prefsPhoneInfo,
						Activity.MODE_PRIVATE).getString(PrefKeys.prefsPhoneInfo,
				"");

				String clientUrl = ClientIdentity.getInstance(
						CropPictureActivity.this).getClientUrl();
				// 1,保存用户信息 2，上传用户信息 3，返回结果。
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String uploadUrl = ApiUrls.baseUrl()
									+ "/appFilePort?suffix=png&type=img";
							File savePath = new File(StoragePaths.iCheckDir
									+ "/head");
							HttpClientUtil.uploadImage(uploadUrl, uiHandler,
									"head.png",
									savePath);
						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e1) {
							}
						}
					}
				}).start();
				// The handler runs on this same UI thread, so its message can't be handled before
				// this click returns and progressDialog is assigned.
				progressDialog = new CustomProgressDialog(
						CropPictureActivity.this,
						getString(R.string.str_tip_uploading));
				progressDialog.show();
			}
		});
	}

	private void showPickDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialogviewhead, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(view);
		TextView galleryPickButton = (TextView) view
				.findViewById(R.id.loc_headdialog);
		TextView photographPickButton = (TextView) view
				.findViewById(R.id.tv_pictures_headdialog);
		galleryPickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 0 marks a gallery result in onActivityResult.
				startActivityForResult(intent, 0);
			}

		});

		photographPickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// 激活相机
				if (isCameraAvailable()) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// Without mounted external storage the camera is not started and the click
					// does nothing further.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						File file = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						// 判断存储卡是否可用，存储照片文件

						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(file, "image.jpg")));
						startActivityForResult(intent, 1);
					}

				} else {
					Toast.makeText(CropPictureActivity.this,
							R.string.str_tip_camera_set, Toast.LENGTH_LONG)
							.show();
					return;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results skip every case; the superclass is still called either way.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				cropImage(data.getData());
				break;
			case 1:
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File dcimDir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(dcimDir, "image.jpg");
					cropImage(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.str_tip_notfound_sd, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 2:
				// Crop result: because return-data is true, the bitmap comes back in the intent's
				// "data" extra.
				if (data != null) {
					loadPickedImage(data);
					updateButton.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 裁剪头像
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.parse("file:///" + PathUtils.getPath(this, uri)),
				"image/*");
		intent.putExtra("crop", "true");// crop=true有这句才能叫出裁剪页面.
		intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
		intent.putExtra("aspectY", 1);// x:y=1:1
		intent.putExtra("outputX", 260);// 图片输出大小
		intent.putExtra("outputY", 260);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Uses the bitmap in the "data" extra when there are extras, otherwise loads the image at the
	 * intent's URI through the content resolver. Either way headBitmap is set, the preview shown
	 * and the picture cached under "head"; a failed cache write is only logged and the preview
	 * still shows.
	 */
	private void loadPickedImage(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Bitmap headPhoto = bundle.getParcelable("data");
			headBitmap = headPhoto;
			Drawable drawable = new BitmapDrawable(getResources(), headPhoto);
			photoView.setImageDrawable(drawable);
			try {
				AvatarCache.saveAvatar("head", headPhoto);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			if (intent.getData() != null) {
				try {
					Bitmap headPhoto = MediaStore.Images.Media.getBitmap(this
							.getContentResolver(), intent.getData());
					headBitmap = headPhoto;
					Drawable drawable = new BitmapDrawable(getResources(),
							headPhoto);
					photoView.setImageDrawable(drawable);
					try {

						AvatarCache.saveAvatar("head", headPhoto);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts headJson, which the handler builds just before execute, to "VIP_INFO_MODIFY" and
	 * passes the reply to handleUploadResult on the UI thread.
	 */
	private class UpdateInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			return sendUpdate(params);
		}

		@Override
		protected void onPostExecute(String result) {
			deliverResult(result);
		}

		protected String sendUpdate(Void... params) {
			return HttpClientUtil.postRequest(headJson, "VIP_INFO_MODIFY");
		}

		protected void deliverResult(String result) {
			handleUploadResult(result);
		}
	}

	/**
	 * Only a reply that passes the network check is parsed. Example: {"retStatus":0} shows
	 * success, sets result 1 and closes; any other status or unreadable JSON shows the failure
	 * toast and stays open.
	 */
	private void handleUploadResult(String result) {
		if (!NetworkChecker.checkNetworkAndToast(result, true)) {
			try {
				JSONObject json = new JSONObject(result);
				int retStatus = json.getInt("retStatus");
				if (retStatus == 0) {
					Toast.makeText(this, R.string.str_tip_upload_success,
							Toast.LENGTH_SHORT).show();
					resultCode = 1;
					setResult(resultCode);
					finish();
				} else {
					Toast.makeText(this, R.string.str_tip_upload_failed, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(this, R.string.str_tip_upload_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns the current resultCode, which is 0 unless an update has already succeeded.
			setResult(resultCode);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created on the UI thread with the activity, so messages sent from the upload thread are
	 * handled there; what 1 carries the server reply under "value", what 2 means the upload
	 * failed.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 回复消息
				try {
					// 保存头像到本地
					AvatarCache.saveAvatar(userPhone, headBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
				Bundle bundle = msg.getData();
				String value = bundle.getString("value");

				JSONObject json = null;
				try {
					// The reply must hold retStatus, retMsg and url; a missing key throws and
					// stops here, so no profile update is sent.
					json = new JSONObject(value);
					String retStatus = json.getString("retStatus");
					String retMsg = json.getString("retMsg");
					String url = json.getString("url");
					JSONObject headJsonObject = new JSONObject();
					try {
						headJsonObject.put("headUrl", url);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					headJson = headJsonObject.toString();
					new UpdateInfoTask().execute();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 2:
				Toast
						.makeText(CropPictureActivity.this,
								R.string.str_tip_upload_failed,
								Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 检查设备是否存在Camera硬件
	 */
	public static boolean isCameraAvailable() {
		// Checks for a camera by opening the default one and writing its own parameters back; any
		// exception means unavailable. The camera is released afterwards so the camera screen can
		// open it, and a failed release still returns the result already found.
		Camera camera = null;
		boolean isAvailable = true;
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			camera.setParameters(parameters);
		} catch (Exception e) {
			isAvailable = false;
		}

		if (camera != null) {
			try {
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
				return isAvailable;
			}
		}

		return isAvailable;
	}

}
