/*
 * Account management hub that links to the user-info and change-password screens and replaces the
 * avatar. Tapping the avatar row offers camera or gallery. Either result is passed to the system
 * crop action for a 120x120 square, which returns the bitmap in the result extras.
 * onActivityResult saves that bitmap as a JPEG in the cache directory. UploadFaceTask then posts
 * the file with the stored token and saves the returned picture URL as "user_thumb".
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.common.util.FileUtil;
import com.telderex.sgztcm.qigong.common.util.NetUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.logic.net.AccountNetApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @说明:账户管理
 */
public class MineAccountManagerActivity extends BaseActivity {

	private RelativeLayout rl_avatar, rl_change_pwd, rl_change_userinfo;
	private UploadFaceTask uploadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_account_manager);
		mContext = this;
		initViews();
		initListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 11 is a gallery pick, 12 is a camera capture and 13 is a crop result. A
		// cancelled gallery pick returns null data, so nothing happens.
		if (requestCode == 11) {
			if (data != null) {
				startPhotoZoom(data.getData());
			}
		} else if (requestCode == 12 && resultCode != RESULT_CANCELED) {
			// The camera was given EXTRA_OUTPUT, so the photo is written to the cache file and may
			// not come back in the Intent. That is why only resultCode is checked and the crop
			// reads the same cached file.
			startPhotoZoom(Uri.fromFile(new File(FileUtil.getCachePath() + "face")));
		} else if (requestCode == 13 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.getParcelable("data") != null) {
				Bitmap photo = bundle.getParcelable("data");
				try {
					// The cropped bitmap is written at JPEG quality 100 to face.jpg, which is the
					// file UploadFaceTask reads, so it must be written before the task starts.
					FileOutputStream out = new FileOutputStream(FileUtil.getCachePath() + "/face.jpg");
					photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					uploadTask = new UploadFaceTask();
					uploadTask.execute();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initViews() {
		setHeaderTitle("账户管理");
		setHeaderBack();
		rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
		rl_change_pwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		rl_change_userinfo = (RelativeLayout) findViewById(R.id.rl_change_userinfo);
	}

	private void initListeners() {
		rl_avatar.setOnClickListener(onImageClickListener);
		rl_change_pwd.setOnClickListener(onClickListener);
		rl_change_userinfo.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_change_userinfo:
				startActivity(new Intent(mContext, MineUserInfoActivity.class));
				break;
			case R.id.rl_change_pwd:
				startActivity(new Intent(mContext, ChangePasswordActivity.class));
				break;
			}
		}
	};
	private View.OnClickListener onImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(MineAccountManagerActivity.this).setTitle("选择照片来源").setItems(R.array.images_type, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // 拍照
						Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getCachePath() + "face")));
						startActivityForResult(openCameraIntent, 12);
						break;
					case 1: // 相册选择
						Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
						openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(openAlbumIntent, 11);
						break;
					}
				}
			}).show();
		}
	};

	/**
	 * The crop intent asks for a 1:1 frame scaled to 120x120 and sets return-data so the result
	 * comes back as the "data" parcelable that onActivityResult reads under code 13.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);// 输出图片大小
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 13);
	}

	private class UploadFaceTask extends AsyncTask<Object, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... params) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// The token defaults to an empty string when the user has none stored, and the upload
			// is still attempted.
			paramMap.put("token", SharedManager.userConfig.getString("user_token", ""));
			JSONObject jsonObject = null;
			try {

				// The image goes out as the multipart field "picture" to the user.updateUserImage
				// endpoint under AccountNetApi.BASE_URL.
				String json = NetUtil.upload(AccountNetApi.BASE_URL + "user.updateUserImage", paramMap, new File(FileUtil.getCachePath() + "/face.jpg"), "picture");

				jsonObject = new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();

				// Any network or parse failure becomes an empty object, so onPostExecute sees
				// success as false and shows the default "头像上传失败" message.
				jsonObject = new JSONObject();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The thumbnail URL is saved only when the response has both success and a data
			// object. Success without data shows the server's msg or a fallback.
			if (result.optBoolean("success")) {
				JSONObject jsonDetail = result.optJSONObject("data");
				if (jsonDetail != null) {
					SharedPreferences.Editor editor = SharedManager.userConfig.edit();
					editor.putString("user_thumb", jsonDetail.optString("picture"));
					editor.commit();
					Toast toast = Toast.makeText(mContext, "头像上传成功", Toast.LENGTH_SHORT);
					//显示位置
					toast.setGravity(Gravity.CENTER, 0, 0);
					//显示toast
					toast.show();
				} else {
					Toast toast = Toast.makeText(mContext, result.optString("msg", "头像上传失败，无图片信息！"), Toast.LENGTH_SHORT);
					//显示位置
					toast.setGravity(Gravity.CENTER, 0, 0);
					//显示toast
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(mContext, result.optString("msg", "头像上传失败"), Toast.LENGTH_SHORT);
				//显示位置
				toast.setGravity(Gravity.CENTER, 0, 0);
				//显示toast
				toast.show();
			}

		}
	}
}
