/*
 * Hosts a site-management screen that shows a token-authenticated web page and lets the user take
 * or pick photos and upload them for a site. onCreate builds the views, wires the buttons, then
 * starts a location client whose first fix fills latitude and longitude for the map screen. The
 * photo and header-image buttons launch camera, gallery or crop activities. onActivityResult
 * routes each request code, writes a JPEG to the cache folder and starts an AsyncTask that posts
 * it with the stored token and reports the outcome in a toast. File inputs in the page go through
 * the chrome client, which parks the page's callback in mUploadMessage until request code 101
 * returns.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.SiteStreetSiteBean;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.common.util.DialogUtil;
import com.telderex.sgztcm.qigong.common.util.FileUtil;
import com.telderex.sgztcm.qigong.common.util.FileUtils;
import com.telderex.sgztcm.qigong.common.util.NetUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.logic.net.AccountNetApi;
import com.telderex.sgztcm.qigong.mod.site.activity.SiteMapActivity;
import com.telderex.sgztcm.qigong.mod.site.logic.SiteLogic;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class MineSiteManagerActivity extends BaseActivity {
    /**
     * Created in initLocationInfo during onCreate and stopped in onDestroy.
     */
    LocationClient mLocClient;
    /**
     * Registered with mLocClient; it writes latitude and longitude from the first non-null fix.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    // 自定义控件
    private Button app_header_left;
    /**
     * Written by SignSiteTask on its worker thread and returned from it; when there is no network
     * the task returns whatever this field already held.
     */
    private String jsonStr;
    private SiteStreetSiteBean siteBean;
    private SiteLogic logic;
    private Cursor cursor;
    private String path;
    /**
     * Pending photo to upload, set by request codes 11 and 12 and consumed by the upload block in
     * the same onActivityResult call.
     */
    private Uri uri;
    private Intent intent2;

    /** 打点； 上传照片;修改资料;上传背景图 */
    private Button mine_site_manager_markposition, mine_site_manager_uploadphotos, mine_site_manager_modifydata,mine_site_manager_uploadbg;

    /** 站点资料管理的 内容显示 */
    private WebView wv_content;
    private String token;
    private UploadPhotoTask uploadPhotoTask;
    private UploadBgTask uploadBgTask;

    /**
     * Flipped to false by the first non-null fix and never reset here, so the coordinates stay at
     * that first position for the activity's life.
     */
    boolean isFirstLoc = true;
    private SignSiteTask signSiteTask;
    /**
     * Both start at 0, so opening the map before the first fix passes 0, 0 to SiteMapActivity;
     * SignSiteTask sends the same pair.
     */
    private double latitude = 0, longitude = 0;

    /**
     * Configures GPS, bd09ll coordinates and periodic fixes, then starts the client; myListener
     * already exists from field initialisation, so registration never gets null.
     */
    private void initLocationInfo() {

        // 声明LocationClient类
        mLocClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        mLocClient.registerLocationListener(myListener);
        // 设置参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        // 百度经纬度坐标：bd09ll
        option.setCoorType("bd09ll");
        // A fix is requested every 1000 ms until onDestroy stops the client, but the listener
        // keeps only the first one.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews finds the buttons and WebView that initListeners attaches
        // handlers to, and logic is created first so tasks started later can use it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mine_site_manager);
        mContext = this;
        logic = new SiteLogic(this);
        initViews();
        initListeners();
        initLocationInfo();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before teardown; it relies on mLocClient having been created in
        // onCreate.
        mLocClient.stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // Only the back key is intercepted, and its result comes from backHandler, so back walks
        // the page history first; every other key returns false, reporting it unhandled.
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            return backHandler();
        }

        return false;
    }

    /**
     * Finds the four action buttons, shows the close button in the header, makes the WebView
     * transparent and loads the site page with the saved token.
     */
    private void initViews() {
        mine_site_manager_markposition = (Button) findViewById(R.id.mine_site_manager_markposition);
        mine_site_manager_uploadphotos = (Button) findViewById(R.id.mine_site_manager_uploadphotos);
        mine_site_manager_modifydata = (Button) findViewById(R.id.mine_site_manager_modifydata);
        mine_site_manager_uploadbg = (Button) findViewById(R.id.mine_site_manager_uploadbg);

        setHeaderTitle(R.string.header_title_mine_site_manager);
        // 返回首页的按钮控件初始化
        app_header_left = (Button) findViewById(R.id.app_header_left);
        // 显示关闭按钮
        app_header_left.setVisibility(View.VISIBLE);
        app_header_left.setBackgroundResource(R.drawable.app_header_close_sel);

        // 站点资料管理的 内容显示控件初始化
        wv_content = (WebView) findViewById(R.id.wv_content);

        // Color 0 is fully transparent, and alpha 0 on the background drawable hides it as well,
        // so the layout behind shows through the page.
        wv_content.setBackgroundColor(0);
        wv_content.getBackground().setAlpha(0);

        /**
         * 特别注意: 如果不设置WebViewClient请求会跳转系统浏览器
         */
        wv_content.setWebViewClient(new WebViewClient() {
            // Loads every navigated URL in this same view and returns true so the framework does
            // not also handle it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // JavaScript and the custom chrome client are needed for the page's file inputs, which
        // reach FileChooserChromeClient.
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.setWebChromeClient(new FileChooserChromeClient());
        // An absent token yields an empty string, so the URL then ends in token= with no value;
        // the field is kept for the modify-data button.
        token = SharedManager.userConfig.getString("user_token", "");
        String url = BaseNetApi.DOMAIN_URL + "/h5/site?token=" + token;
        wv_content.loadUrl(url);
    }

    /**
     * Attaches handlers to the buttons found by initViews; running it before initViews would hit
     * null fields.
     */
    private void initListeners() {
        // 关闭按钮的 点击事件
        app_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeHandler();
            }
        });
        // 站点打点的点击事件
        mine_site_manager_markposition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 启动地图activity，类型为 站点打点
                Intent mapIntent = new Intent(mContext, SiteMapActivity.class);
                // Passes the current field values, which are 0 until the first location fix; From
                // is 2 and the address is empty.
                mapIntent.putExtra("param_dou_longitude", longitude);
                mapIntent.putExtra("param_dou_latitude", latitude);
                mapIntent.putExtra("param_str_address", "");
                mapIntent.putExtra("From", 2);
                startActivity(mapIntent);
            }
        });


        // 站点上传头图的 点击事件
        mine_site_manager_uploadbg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //选择图片来源
                new AlertDialog.Builder(MineSiteManagerActivity.this)
                        .setTitle("选择照片来源")
                        .setItems(R.array.images_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 of images_type tells the camera to save to the sitebg
                                // cache file and uses request 22; item 1 picks from the gallery
                                // with request 21. Both results go through the crop step before
                                // upload.
                                switch (which) {
                                    case 0:  //拍照
                                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                                                new File(FileUtil.getCachePath()+"sitebg")));
                                        startActivityForResult(cameraIntent, 22);
                                        break;
                                    case 1:  //选择图片
                                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
                                        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        startActivityForResult(galleryIntent, 21);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            }
        });

        // 站点上传照片的 点击事件
        mine_site_manager_uploadphotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择图片来源
                new AlertDialog.Builder(MineSiteManagerActivity.this)
                        .setTitle("选择照片来源")
                        .setItems(R.array.images_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same choice as for the header image but with request codes 12
                                // and 11 and the sitephoto cache file; these results are uploaded
                                // without cropping.
                                switch (which) {
                                    case 0:  //拍照
                                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                                                new File(FileUtil.getCachePath()+"sitephoto")));
                                        startActivityForResult(cameraIntent, 12);
                                        break;
                                    case 1:  //选择图片
                                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
                                        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        startActivityForResult(galleryIntent, 11);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            }
        });
        // 修改资料的 点击事件
        mine_site_manager_modifydata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reuses the token read in initViews, so a token changed after the activity
                // started is not picked up; the admin page replaces the current page in the same
                // WebView.
                String url = BaseNetApi.DOMAIN_URL + "/h5/site.admin?token=" + token;
                wv_content.loadUrl(url);
            }
        });

    }

    // 裁剪图片
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a 16:9 crop scaled to 640 by 360 (640 / 16 = 40 and 40 * 9 =
        // 360, so the output keeps the ratio); return-data makes the crop hand back the bitmap in
        // the result extras under data, which request 23 reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        //宽高比
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 360);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 23);
    }

    /**
     * webview点击返回按钮的处理
     */
    private boolean backHandler() {
        // Returns true when the WebView went back a page, so the key is consumed; otherwise sets
        // result code 99 for the caller, finishes, and returns false.
        boolean isBackAndClose = true;
        if (wv_content.canGoBack()) {
            wv_content.goBack();
            isBackAndClose = true;
        } else {
            setResult(99);
            finish();
            isBackAndClose = false;
        }

        return isBackAndClose;
    }

    /**
     * 调用HeaderTitle的默认按钮功能，关闭当前Activity
     */
    private boolean closeHandler() {
        // Calls the superclass back handling directly, so unlike backHandler it skips the page
        // history and sets no result code 99.
        super.onBackPressed();
        return true;
    }

    /**
     * Request code for web file choosers, kept apart from the photo codes 11, 12, 21, 22 and 23
     * that onActivityResult also routes.
     */
    private final int FILECHOOSER_RESULTCODE = 101;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Answers the stored page callback once: with null when the pick was cancelled, returned
        // no Uri, or could not be resolved to a file path, otherwise with the file's Uri; the
        // field is then cleared so the next chooser starts clean.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            if (result == null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }
            Log.i("UPFILE", "onActivityResult" + result.toString());
            // Turns the content Uri into a local path so the page receives a file Uri; an empty
            // path is treated like a cancel.
            String filePath = FileUtils.getPath(MineSiteManagerActivity.this, result);
            if (TextUtils.isEmpty(filePath)) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }
            Uri fileUri = Uri.fromFile(new File(filePath));
            Log.i("UPFILE", "onActivityResult after parser uri:" + fileUri.toString());
            // From Android 5 the page asks through onShowFileChooser, whose callback takes a Uri[].
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mUploadMessage.onReceiveValue(new Uri[]{fileUri});
            } else {
                mUploadMessage.onReceiveValue(fileUri);
            }
            mUploadMessage = null;
        }
        // Gallery results carry the chosen image's Uri; a null intent means nothing came back, and
        // the method returns before the later branches.
        if (requestCode == 11) {
            // 从相册里面取相片的返回结果
            if (null == data)
                return;
            this.uri = data.getData();
        } else if (requestCode == 12) {
            // 调用相机拍照
            if (resultCode != RESULT_CANCELED) {
                // Any result other than cancel is taken as success, and the photo is read from the
                // file the camera was told to write.
                this.uri = Uri.fromFile(new File(FileUtil.getCachePath()+"sitephoto"));
            }
        }
        //在客户端直接上传照片到服务器，采用异步线程.
        if (uri != null) {
            // Decodes the image, re-encodes it at JPEG quality 100 into sitephoto.jpg in the cache
            // folder, shows a blocking dialog and starts the upload, which reads that same file;
            // the task's onPostExecute dismisses the dialog. An IOException skips both the upload
            // and the dialog.
            try {
                Bitmap photo = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(FileUtil.getCachePath()+"/sitephoto.jpg"));
                DialogUtil.showDialog(mContext, null, null, false);
                uploadPhotoTask = new UploadPhotoTask();
                uploadPhotoTask.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 已处理的照片不再重复上传
            uri = null;
        }
        // Header-image results are not uploaded directly; both sources go to startPhotoZoom and
        // come back as request 23.
        if (requestCode == 21) {
            // 从相册里面取相片的返回结果
            if (null == data)
                return;
            final Uri uri = data.getData();
            startPhotoZoom(uri);
        } else if (requestCode == 22) {
            // 调用相机拍照
            if (resultCode != RESULT_CANCELED) {
                // Same file the camera intent for request 22 was told to write.
                Uri uri = Uri.fromFile(new File(FileUtil.getCachePath()+"sitebg"));
                startPhotoZoom(uri);
            }
        } else if (requestCode == 23) {
            if (data == null) {
                return;
            }
            // The crop returns the bitmap itself because return-data was set; it is written as
            // sitebg.jpg for UploadBgTask, which reads that exact path.
            Bundle extras = data.getExtras();
            if (null != extras) {
                // 取出照片数据
                Bitmap photo = extras.getParcelable("data");
                try {
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(FileUtil.getCachePath()+"/sitebg.jpg"));
                    DialogUtil.showDialog(mContext, null, null, false);
                    uploadBgTask = new UploadBgTask();
                    uploadBgTask.execute();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Posts the current coordinates to the server through logic and toasts whether marking the
     * site succeeded, after checking that a network is available.
     */
    class SignSiteTask extends AsyncTask<Object, Integer, String> {

        private boolean hasNetwork = false;

        @Override
        protected String doInBackground(Object... params) {
            if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                hasNetwork = false;
            } else {
                hasNetwork = true;

                // Reads the coordinate fields from the worker thread; they hold the first fix or
                // 0.
                jsonStr = logic.sendSignSite(longitude, latitude);
            }

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if (!hasNetwork) {
                showToast("没有网络连接......");
            } else {
                // An empty or null reply shows nothing, and a reply without a boolean success
                // field throws, which the empty catch turns into no toast.
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        Log.i(TAG, "latitude: " + latitude + "---longitude:" + longitude);

                        if (jsonObj.getBoolean("success")) {
                            showToast("站点标记成功");
                        } else {
                            showToast("站点标记失败");
                        }

                    } catch (Exception e) {

                    }
                }

            }
        }

    }
    /**
     * Uploads sitebg.jpg under the form field picture, with the user token, to site.bgpicture and
     * reports the outcome in a centred toast.
     */
    private class UploadBgTask extends AsyncTask<Object, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Object... params) {
            JSONObject jsonDetail;
            HashMap<String, Object> parp = new HashMap<String, Object>();
            parp.put("token", SharedManager.userConfig.getString(
                    "user_token", ""));
            try {
                String str = NetUtil.upload(AccountNetApi.BASE_URL + "site.bgpicture", parp, new File(
                        FileUtil.getCachePath()+"/sitebg.jpg"), "picture");
                Log.i(TAG, "---------------------上传站点头图str: " + str);
                jsonDetail = new JSONObject(str);
            } catch (Exception e) {
                e.printStackTrace();
                jsonDetail = new JSONObject();
            }
            return jsonDetail;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Toast toast;
            // Success needs both success true and a data object; when a msg field is present it
            // replaces the default text in either failure case. Every path dismisses the dialog
            // shown before execute.
            if (result.optBoolean("success")) {
                JSONObject jsonDetail = result.optJSONObject("data");
                Log.i(TAG, "---------------------上传站点头图jsonDetail: " + jsonDetail);
                if (jsonDetail != null) {
                    toast = Toast.makeText(mContext, "站点背景图片上传成功,等待审核", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    DialogUtil.dismissDialog();
                } else {
                    toast = Toast.makeText(mContext,
                            result.optString("msg", "站点背景图片上传失败，无图片信息！"),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    DialogUtil.dismissDialog();
                }
            } else {
                toast = Toast.makeText(mContext,
                        result.optString("msg", "站点背景图片上传失败"),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DialogUtil.dismissDialog();
            }
        }
    }

    /**
     * Same flow as UploadBgTask for sitephoto.jpg sent to site.picture, with long toasts and
     * without logging the raw reply.
     */
    private class UploadPhotoTask extends AsyncTask<Object, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Object... params) {
            JSONObject jsonDetail;
            HashMap<String, Object> parp = new HashMap<String, Object>();
            parp.put("token", SharedManager.userConfig.getString(
                    "user_token", ""));
            try {
                String str = NetUtil.upload(AccountNetApi.BASE_URL + "site.picture", parp, new File(
                        FileUtil.getCachePath()+"/sitephoto.jpg"), "picture");
                jsonDetail = new JSONObject(str);
            } catch (Exception e) {
                e.printStackTrace();
                jsonDetail = new JSONObject();
            }
            return jsonDetail;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Toast toast;
            if (result.optBoolean("success")) {
                JSONObject jsonDetail = result.optJSONObject("data");
                if (jsonDetail != null) {
                    toast = Toast.makeText(mContext, "站点图片上传成功", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    DialogUtil.dismissDialog();
                } else {
                    toast = Toast.makeText(mContext,
                            result.optString("msg", "站点图片上传失败，无图片信息！"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    DialogUtil.dismissDialog();
                }
            } else {
                toast = Toast.makeText(mContext,
                        result.optString("msg", "站点图片上传失败"),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DialogUtil.dismissDialog();
            }
        }
    }

    /**
     * Covers the file-chooser entry points the WebView may call: the openFileChooser overloads,
     * which carry no override marker, and onShowFileChooser. Each first answers any pending
     * callback with null so the page is not left waiting, stores the new one in mUploadMessage and
     * opens a chooser with request code 101.
     */
    class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.i("UPFILE", "in openFile Uri Callback");
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Log.i("UPFILE", "in openFile Uri Callback has accept Type" + acceptType);
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // An empty accept type falls back to every MIME type.
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);

        }

        /**
         * The capture hint is only logged; the picker opened is the same as in the two-argument
         * form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.i("UPFILE", "in openFile Uri Callback has accept Type" + acceptType + "has capture" + capture);
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);

        }

        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            Log.i("UPFILE", "file chooser params：" + fileChooserParams.toString());
            // Returning true below means this activity owns the callback and must answer it once.
            // The request code 101 branch does that with a Uri[] of the file or with null.
            mUploadMessage = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Only the first accept type is used; when none is given, any type is allowed.
            if (fileChooserParams != null
                    && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                i.setType(fileChooserParams.getAcceptTypes()[0]);
            } else {
                i.setType("*/*");

            }
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);

            return true;
        }
    }

    /**
     * 回调函数，上传文件
     */
    private ValueCallback mUploadMessage = null;

    /**
     * 实现百度定位SDK接口
     *
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Empty; points of interest are not used.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are skipped without clearing isFirstLoc, so the next real fix is still
            // taken.
            if (location == null)
                return;
            if (isFirstLoc) {
                isFirstLoc = false;

                latitude = location.getLatitude();
                longitude = location.getLongitude();


            }
        }

    }
}
