/*
 * Lets the user set four certificate images, each taken with the camera or picked from the
 * gallery, then saves it as a slot-numbered JPEG in the cache and uploads it to
 * "ren.updateRenImage" with the stored user token. Request codes carry both source and slot:
 * 10+slot for the gallery and 20+slot for the camera. onActivityResult turns a result into a
 * cached file and starts an UploadCertificateTask. On success the task stores the returned image
 * URL under user_pictureN in SharedManager.userConfig, and onResume shows every stored URL with
 * ImageLoader. The bitmap field carries the last decoded image from onActivityResult to the task's
 * onPostExecute.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.DialogUtil;
import com.telderex.sgztcm.qigong.common.util.FileUtil;
import com.telderex.sgztcm.qigong.common.util.NetUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.logic.net.AccountNetApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdateCertificateActivity extends BaseActivity{
	/**
	 * Pending source URI for each slot, set by onActivityResult and cleared after every upload
	 * attempt so a later result cannot resend the same image.
	 */
	private Uri uri1, uri2, uri3, uri4;
	/**
	 * Holds the image most recently decoded in onActivityResult; the upload task shows this bitmap
	 * in the slot's view on success.
	 */
	private Bitmap bitmap;
	private UploadCertificateTask uploadTask;
	private ImageView iv1,iv2,iv3,iv4;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_updatecertificate);
		mContext = this;
		
		// ImageLoader is a singleton configured with defaults here; displayImage in onResume needs
		// it initialised first.
		mImageLoader =  ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		mImageOptions =  new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		
		initViews();
		initOpers();
	}

	private void initViews() {
		setHeaderTitle(R.string.site_title_updatecertificate);
		setHeaderBack();
		iv1= (ImageView) findViewById(R.id.iv1);
		iv2= (ImageView) findViewById(R.id.iv2);
		iv3= (ImageView) findViewById(R.id.iv3);
		iv4= (ImageView) findViewById(R.id.iv4);
	}

	private void initOpers() {
	}
	
	public void onBtClick(View v){
		// Each button maps to a certificate slot number 1 to 4, which picks the request codes,
		// cache file and upload field used later.
		switch (v.getId()) {
		case R.id.button:
			selectPhotoSource(1);
			break;
		case R.id.button2:
			selectPhotoSource(2);
			break;
		case R.id.button3:
			selectPhotoSource(3);
			break;
		case R.id.button4:
			selectPhotoSource(4);
			break;

		}
	}
	/**
	 * 选择照片来源
	 * @param i 证书图片序号（1-4）
	 */
	public void selectPhotoSource(final int i) {
		new AlertDialog.Builder(mContext).setTitle("选择照片来源").setItems(R.array.images_type, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Camera results use code 20+i and gallery results 10+i; for slot 3 that is 23 for
				// the camera and 13 for the gallery.
				case 0:// 拍照
					Intent intentCameraPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes straight to the slot's cache file, so its result carries
					// no data and onActivityResult rebuilds the same path for code 20+i.
					intentCameraPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getCachePath() + "sitecertificatephoto" + i + ".jpg")));
					startActivityForResult(intentCameraPhoto, 20+i);// 开始拍照界面
					break;
				case 1:// 相册选择
					Intent intentAlbum = new Intent("android.intent.action.PICK", null);
					intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intentAlbum, 10+i);
					break;
				}
			}
		}).show();
	}

	/**
	 * Requests a 16:9 crop scaled to 640×360 with the cropped image returned inline in the result
	 * intent ("return-data"), under request code 23.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 16);
		intent.putExtra("aspectY", 9);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 360);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 23);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Stored URLs come from earlier successful uploads; an empty string means the slot has
		// none yet and its view is left as it is.
		String sp1 = SharedManager.userConfig.getString("user_picture1", "");
		String sp2 = SharedManager.userConfig.getString("user_picture2", "");
		String sp3 = SharedManager.userConfig.getString("user_picture3", "");
		String sp4 = SharedManager.userConfig.getString("user_picture4", "");
		
		if(!BaseUtil.isEmpty(sp1)){
			mImageLoader.displayImage(sp1, iv1, mImageOptions);
		}		
		if(!BaseUtil.isEmpty(sp2)){
			mImageLoader.displayImage(sp2, iv2, mImageOptions);
		}	
		if(!BaseUtil.isEmpty(sp3)){
			mImageLoader.displayImage(sp3, iv3, mImageOptions);
		}	
		if(!BaseUtil.isEmpty(sp4)){
			mImageLoader.displayImage(sp4, iv4, mImageOptions);
		}
	}
	
	// 选择图片成功返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A gallery pick with no result intent, as when the picker is cancelled, ends handling
		// here; otherwise the picked URI is in the intent data.
		if (requestCode == 11) {
			if (data == null) {
				return;
			}
			uri1 = data.getData();
		} else if (requestCode == 21) {
			// A camera result brings no URI, so the file passed as EXTRA_OUTPUT is used unless the
			// user cancelled, in which case uri1 stays null and nothing is uploaded.
			if (resultCode != Activity.RESULT_CANCELED) {
				uri1 = Uri.fromFile(new File(FileUtil.getCachePath() + "sitecertificatephoto1.jpg"));
			}
		}

		if (uri1 != null) { 
			try {
				// The image is decoded and re-encoded as JPEG at quality 100 into the slot's cache
				// file, which is the file UploadCertificateTask sends; a gallery image is copied
				// in this way.
				bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri1);
				FileOutputStream out = new FileOutputStream(FileUtil.getCachePath() + "/sitecertificatephoto1.jpg");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				// The blocking dialog opens before the upload starts and is closed in every branch
				// of the task's onPostExecute.
				DialogUtil.showDialog(mContext, null, null, false);

				// 上传
				uploadTask = new UploadCertificateTask(1);
				uploadTask.execute();
			} catch (IOException e) {
				// If decoding or writing fails, the error is only printed: no dialog opens and no
				// upload starts.
				e.printStackTrace();
			}
			uri1 = null;
		}
		

		// Slot 2 repeats the slot 1 steps with request codes 12 and 22.
		if (requestCode == 12) {
			if (data == null) {
				return;
			}
			uri2 = data.getData();
		} else if (requestCode == 22) {
			if (resultCode != Activity.RESULT_CANCELED) {
				uri2 = Uri.fromFile(new File(FileUtil.getCachePath() + "sitecertificatephoto2.jpg"));
			}
		}

		if (uri2 != null) { 
			try {
				bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri2);
				FileOutputStream out = new FileOutputStream(FileUtil.getCachePath() + "/sitecertificatephoto2.jpg");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				DialogUtil.showDialog(mContext, null, null, false);
				// 上传
				uploadTask = new UploadCertificateTask(2);
				uploadTask.execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
			uri2 = null;
		}
		
		// Slot 3 repeats the same steps with request codes 13 and 23.
		if (requestCode == 13) {
			if (data == null) {
				return;
			}
			uri3 = data.getData();
		} else if (requestCode == 23) {
			if (resultCode != Activity.RESULT_CANCELED) {
				uri3 = Uri.fromFile(new File(FileUtil.getCachePath() + "sitecertificatephoto3.jpg"));
			}
		}

		if (uri3 != null) { 
			try {
				bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri3);
				FileOutputStream out = new FileOutputStream(FileUtil.getCachePath() + "/sitecertificatephoto3.jpg");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				DialogUtil.showDialog(mContext, null, null, false);
				// 上传
				uploadTask = new UploadCertificateTask(3);
				uploadTask.execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
			uri3 = null;
		}
		
		// Slot 4 repeats the same steps with request codes 14 and 24.
		if (requestCode == 14) {
			if (data == null) {
				return;
			}
			uri4 = data.getData();
		} else if (requestCode == 24) {
			if (resultCode != Activity.RESULT_CANCELED) {
				uri4 = Uri.fromFile(new File(FileUtil.getCachePath() + "sitecertificatephoto4.jpg"));
			}
		}

		if (uri4 != null) { 
			try {
				bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri4);
				FileOutputStream out = new FileOutputStream(FileUtil.getCachePath() + "/sitecertificatephoto4.jpg");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				DialogUtil.showDialog(mContext, null, null, false);
				// 上传
				uploadTask = new UploadCertificateTask(4);
				uploadTask.execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
			uri4 = null;
		}
	}
	
	// 更新图片
	private class UploadCertificateTask extends AsyncTask<Object, Integer, JSONObject> {
		/**
		 * Slot number 1 to 4; it picks the cache file, the form field name, the response key and
		 * the preference key used for this upload.
		 */
		private int i;
		public UploadCertificateTask(int i) {
			super();
			this.i = i;
		}
		
		@Override
		protected JSONObject doInBackground(Object... params) {
			JSONObject jsonObject = null;
			HashMap<String, Object> parp = new HashMap<String, Object>();
			// The token is read from userConfig, and an empty string is sent when none has been
			// stored.
			parp.put("token", SharedManager.userConfig.getString("user_token", ""));
			String str;
			try {
				// For slot 2 this sends sitecertificatephoto2.jpg from the cache directory as
				// field "picture2", along with the token.
				str = NetUtil.upload(AccountNetApi.BASE_URL + "ren.updateRenImage", parp, new File(FileUtil.getCachePath() + "/sitecertificatephoto" + i + ".jpg"), "picture" + i);
				Log.i(TAG, "---------------------上传str: " + str);
				System.out.println(str);
				jsonObject = new JSONObject(str);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, a network error or a non-JSON reply included, becomes an empty
				// object, which onPostExecute treats as a failed upload and reports with the
				// default message.
				jsonObject = new JSONObject();
			}

			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Only a success flag together with a "data" object updates the view and stores the
			// slot's new URL; each failure path shows the server's "msg" or a default text.
			if (result.optBoolean("success")) {
				JSONObject jsonDetail = result.optJSONObject("data");
				Log.i(TAG, "---------------------上传jsonDetail: " + jsonDetail);
				if(jsonDetail != null){
					SharedPreferences.Editor editor = SharedManager.userConfig.edit();
					if(i == 1){
						iv1.setImageBitmap(bitmap);
						editor.putString("user_picture1", jsonDetail.optString("picture1"));
					}else if( i == 2){
						iv2.setImageBitmap(bitmap);
						editor.putString("user_picture2", jsonDetail.optString("picture2"));
					}else if( i == 3){
						iv3.setImageBitmap(bitmap);
						editor.putString("user_picture3", jsonDetail.optString("picture3"));
					}else if( i == 4){
						iv4.setImageBitmap(bitmap);
						editor.putString("user_picture4", jsonDetail.optString("picture4"));
					}
					// commit writes synchronously, so onResume reads the new URL the next time the
					// activity is shown.
					editor.commit();

					DialogUtil.dismissDialog();
					showToast("上传成功");
				}else{
					showToast(result.optString("msg", "上传失败，无图片信息！"));
					DialogUtil.dismissDialog();
				}
			} else {
				showToast(result.optString("msg", "上传失败"));
				DialogUtil.dismissDialog();
			}
		}
	}
}
