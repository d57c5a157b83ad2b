/*
 * Shows one video's details, fetched by the ID passed in the intent, and lets the user play,
 * favorite, download or share the video to WeChat. onCreate reads the ID, binds the views and
 * listeners, and then starts DetailTask. DetailTask's onPostExecute parses the JSON reply into
 * detailBean and fills the views through initDataValue. The play, download and share handlers read
 * detailBean, which stays null until that load succeeds. AddFavoriteTask posts the same ID, then
 * writes the returned collectionid back into detailBean and swaps the favorite icon.
 */
package com.telderex.sgztcm.qigong.mod.video.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.VideoDetailBean;
import com.telderex.sgztcm.qigong.common.download.DownloadManager;
import com.telderex.sgztcm.qigong.common.download.DownloadService;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.common.util.PermisionUtils;
import com.telderex.sgztcm.qigong.mod.commonality.util.UserUtil;
import com.telderex.sgztcm.qigong.mod.video.logic.VideoLogic;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Description:视频详情
 */
public class VideoDetailActivity extends BaseActivity {


    /** 调用本界面所必传输的key，值为当前课程ID */
    public static final String PARAM_LONG_VIDEO_INFO_ID = "video_info_id";
    /** 打开播放界面的回执值 */
    public static final int REQUESTCODE_PLAY_VIDEO = 2;

    /**
     * Performs the network requests getVideoDetail and postFavorite; both are called only from
     * background threads inside the two tasks.
     */
    private VideoLogic logic;
    private Context mContext;
    /**
     * Stays 0 when the intent lacks the extra, and is sent unchanged to both the detail request
     * and the favorite request.
     */
    private long detailId = 0;// 课程建ID
    /**
     * Null until DetailTask gets a successful reply; it is then replaced whole, and
     * AddFavoriteTask only overwrites its collectionid.
     */
    private VideoDetailBean detailBean;// 视频详情
    private DetailTask mTask;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    private ImageView iv_video_detail_collection;
    private ImageView iv_video_detail_download;
    private ImageView iv_video_detail_recommend;
    public TextView tv_title;
    public TextView tv_level_name;
    public TextView tv_time_long;
    public RatingBar rb_hot;
    private ImageView iv_play_video;
    private LinearLayout ll_content;
    private TextView tv_content;

    /**
     * Kept so that a second tap can cancel the earlier request before a new one starts.
     */
    private AddFavoriteTask mAddFavoriteTask = null; // 添加收藏任务
    private boolean isDownloading = false; // 是否处于正在下载状态

    private DownloadManager downloadManager;
    private HttpHandler<File> handler;

    /**
     * The same value goes to createWXAPI and to registerApp, so the registered ID is the one the
     * api object sends share requests under.
     */
    private static final String APPID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    //微信分享对话框
    private AlertDialog dialog;
    /**
     * The share sheet's window, reassigned on every showWXDialog call; the dialog beside it is
     * kept so onResume and the cancel button can close the sheet.
     */
    private Window window;

    //微信分享图标
    private Bitmap thumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detail);

        //注册微信
        api = WXAPIFactory.createWXAPI(this, APPID, true);
        // Registration happens here, before any share handler can call api.sendReq.
        api.registerApp(APPID);

        mContext = this;
        logic = new VideoLogic(mContext);
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // 设置图片展示方式
        mImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.video_detail_thumb_default)
                .showImageForEmptyUri(R.mipmap.video_detail_thumb_default) // 空URL
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Read before DetailTask starts, because the task sends detailId in its request.
        Intent intent = getIntent();
        if (intent != null) {
            detailId = intent.getLongExtra(PARAM_LONG_VIDEO_INFO_ID, 0);
        }
        // Views are found first because the listeners bind to them, and the task starts last
        // because its onPostExecute writes into them.
        initViews();
        initListeners();
        mTask = new DetailTask();
        mTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the favorite button follows login changes made on other
        // screens; INVISIBLE keeps the button's layout space.
        if(UserUtil.hasLogin()){
            iv_video_detail_collection.setVisibility(View.VISIBLE);
        }else{
            iv_video_detail_collection.setVisibility(View.INVISIBLE);
        }
        // Closes a share sheet that was still open when another screen came to the front.
        if (dialog!=null&&dialog.isShowing()){
            dialog.cancel();
        }
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        setHeaderTitle(R.string.header_title_video_detail);
        setHeaderBack();
        iv_video_detail_collection = (ImageView) findViewById(R.id.iv_video_detail_collection);
        iv_video_detail_download = (ImageView) findViewById(R.id.iv_video_detail_download);
        iv_video_detail_recommend = (ImageView) findViewById(R.id.iv_video_detail_recommend);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_level_name = (TextView) findViewById(R.id.tv_level_name);
        tv_time_long = (TextView) findViewById(R.id.tv_time_long);
        rb_hot = (RatingBar) findViewById(R.id.rb_hot);
        iv_play_video = (ImageView) findViewById(R.id.iv_play_video);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        //视频保存到文件夹需要检查存储权限，需要执行这个方法
        PermisionUtils.verifyStoragePermissions(this);
        // 点击进入视频播放界面
        iv_play_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards both the state before the detail loads and a loaded video whose url is
                // empty.
                if (detailBean == null || BaseUtil.isEmpty(detailBean.url)) {
                    showToast("视频URL不存在！");
                    return;
                }
                Intent intent = new Intent(mContext, VideoYpPlayerActivity.class);
                Log.i(TAG, "onClick: detailBean.url----------------"+detailBean.url );
                // The playable url travels under the key "paramVideoId" and the name as the title;
                // the screen is opened with REQUESTCODE_PLAY_VIDEO.
                intent.putExtra("paramVideoId", detailBean.url);
                intent.putExtra("paramVideoTitle", detailBean.name);
                startActivityForResult(intent, REQUESTCODE_PLAY_VIDEO);
            }
        });
        //添加收藏
        iv_video_detail_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling an AsyncTask skips its onPostExecute, so only the newest reply
                // changes the icon and toast; the earlier request may still have reached the
                // server.
                if (mAddFavoriteTask != null) {
                    mAddFavoriteTask.cancel(true);
                }
                mAddFavoriteTask = new AddFavoriteTask();
                mAddFavoriteTask.execute();
            }
        });
        //下载该视频
        iv_video_detail_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 详情尚未加载时无可下载内容
                if (detailBean == null) {
                    return;
                }
                // The file name comes from the video name; for example, the name "Form 1" gives
                // <external storage>/qigong/Form 1.mp4.
                String fileSaveDir=Environment.getExternalStorageDirectory()+"/qigong/"+detailBean.name+".mp4";
                // Refuses a name that resolves outside the qigong folder; for example, "../x"
                // would give <external storage>/x.mp4 and is rejected.
                if (!isInsideDir(new File(Environment.getExternalStorageDirectory(), "qigong"), new File(fileSaveDir))) {
                    showToast("下载失败");
                    return;
                }
                // Joins picture, name and url with "--" into the label stored with the download
                // record.
                String label = detailBean.picture+"--"+detailBean.name+"--"+detailBean.url;
                try {
                    // Downloads weburl, not the url used for playback, and resumes a partial file
                    // if one exists.
                    downloadManager.addNewDownload(detailBean.weburl,label,
                            fileSaveDir,
                            true, // 如果目标文件存在，接着未完成的部分继续下载。
                            false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                            new RequestCallBack<File>() {

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    showToast("开始下载...");
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    super.onLoading(total, current, isUploading);
                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    showToast("下载完成");
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    showToast("下载失败,请不要重复下载");
                                }
                            });
                    showToast("开始下载...");
                } catch (DbException e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        });
        //微信分享
        iv_video_detail_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 详情尚未加载时无可分享内容
                if (detailBean == null) {
                    return;
                }
                showWXDialog();
            }
        });
    }

    /**
     * Appends the type to the current milliseconds; for example, a time of 1234 with "web" gives
     * "1234web". Both share handlers pass "web".
     */
    public String buildTransaction(String type) {
        return System.currentTimeMillis() + type;
    }

    /**
     * getCanonicalPath resolves ".." and links before the prefix test. The separator is appended
     * so that /sdcard/qigong2/a.mp4 does not pass as inside /sdcard/qigong. An IOException counts
     * as outside, and the download is then refused.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 微信分享对话框
     *
     * */
    private void showWXDialog(){
        // A new dialog is built on every call, and the field then points to the latest one.
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        // The window is fetched and given its content only after show(), because AlertDialog
        // installs its own layout when first shown and would replace content set earlier.
        window = dialog.getWindow();
        //设置窗口里面的内容
        window.setContentView(R.layout.wxdialog);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Together these make a full-width sheet pinned to the bottom of the screen, with the
        // AnimBottom animation.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AnimBottom);
        LinearLayout ll_wxfriend=(LinearLayout) window.findViewById(R.id.ll_wxfriend);
        ll_wxfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建网页媒体对象
                WXWebpageObject webpage = new WXWebpageObject();
                // The shared link is built from the domain and the bean's id, not from the video
                // url.
                webpage.webpageUrl =BaseNetApi.DOMAIN_URL + "/h5/video/" + detailBean.id;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = detailBean.name;
                msg.description = detailBean.content;
                String picture=detailBean.picture;
                // The cover already shown is read from the disk cache; one not cached yet is not
                // fetched here on the UI thread, and it shares the launcher icon instead.
                thumb=DiskCacheUtils.findInCache(picture, mImageLoader.getDiskCache()) == null ? null
                        : ImageLoader.getInstance().loadImageSync(picture, mImageOptions);
                if (thumb == null) {
                    thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }
                ByteArrayOutputStream out=new ByteArrayOutputStream();
                // JPEG quality 10 keeps thumbData, the bytes sent with the message, small.
                thumb.compress(Bitmap.CompressFormat.JPEG,10,out);
                msg.thumbData=out.toByteArray();

                //发送分享请求
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("web");
                req.message = msg;
                // WXSceneSession sends the page to a chat; the handler below builds the same
                // message and differs only in its scene.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        });
        // Same steps as the friend handler, except that the scene is WXSceneTimeline, which posts
        // to Moments.
        LinearLayout ll_wxmoment=(LinearLayout) window.findViewById(R.id.ll_wxmoment);
        ll_wxmoment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建web网页媒体对象
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl =BaseNetApi.DOMAIN_URL + "/h5/video/" + detailBean.id;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = detailBean.name;
                msg.description = detailBean.content;
                String picture=detailBean.picture;
                thumb=DiskCacheUtils.findInCache(picture, mImageLoader.getDiskCache()) == null ? null
                        : ImageLoader.getInstance().loadImageSync(picture, mImageOptions);
                if (thumb == null) {
                    thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }


                ByteArrayOutputStream out=new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG,10,out);
                msg.thumbData=out.toByteArray();

                //发送分享请求
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("web");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        });
        TextView tv_cancel=(TextView)window.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this sheet; onResume also closes it if it is still showing.
                dialog.cancel();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initDataValue() {
        // Needs a non-null detailBean and is called only after DetailTask gets a successful reply.
        tv_title.setText(detailBean.name);
        tv_level_name.setText(detailBean.level);
        // For example, a time_long of 30 shows "30分钟".
        tv_time_long.setText(detailBean.time_long + "分钟");
        // The heat string becomes the rating; for example, "4.5" shows four and a half stars.
        rb_hot.setRating(Float.parseFloat(detailBean.heat));
        if (detailBean.picture != null) {
            mImageLoader.displayImage(detailBean.picture, iv_play_video, mImageOptions);
        }
        // The content is rendered as HTML, and the scrolling movement method lets long text scroll
        // inside the TextView.
        tv_content.setText(Html.fromHtml(detailBean.content));
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        ll_content.setVisibility(View.VISIBLE);
        // A collectionid above 0 means the video is already favorited, so the button shows the
        // cancel icon.
        if (detailBean.collectionid > 0) {
            iv_video_detail_collection.setImageResource(R.drawable.video_detail_cancel_collection_sel);
        } else {
            iv_video_detail_collection.setImageResource(R.drawable.video_detail_collection_sel);
        }

    }

    /**
     * Description: 添加收藏数据请求
     */
    public class AddFavoriteTask extends AsyncTask<Long, Integer, String> {
        // 异常对象
        private Exception mException;
        // 有无网络连接
        private boolean hasNetwork = false;

        @Override
        protected String doInBackground(Long... params) {
            String jsonStr = null;
            try {
                // The network state is checked first; with no connection no request is made and
                // hasNetwork stays false.
                if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                    hasNetwork = false;
                } else {
                    hasNetwork = true;
                    // Sends detailId rather than reading detailBean, so the request itself does
                    // not wait for the detail load.
                    jsonStr = logic.postFavorite(detailId);
                }
            } catch (Exception e) {
                mException = e;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {

            // Checks run in order: no network, then the stored exception's message, then a
            // non-empty reply; an empty reply shows nothing.
            if (!hasNetwork) {
                showToast("没有网络连接......");
                return;
            }

            if (mException != null) {
                showToast(mException.getMessage());
                return;
            }
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    boolean success = jsonObj.getBoolean("success");
                    if (success) {
                        JSONObject jsonDetail = jsonObj.optJSONObject("data");
                        // The returned collectionid decides both icon and toast: above 0 reads as
                        // added, and anything else as removed.
                        detailBean.collectionid = jsonDetail.optLong("collectionid");
                        iv_video_detail_collection.setVisibility(View.VISIBLE);
                        if (detailBean.collectionid > 0) {
                            iv_video_detail_collection.setImageResource(R.drawable.video_detail_cancel_collection_sel);
                            showToast("收藏成功！");
                        } else {
                            iv_video_detail_collection.setImageResource(R.drawable.video_detail_collection_sel);
                            showToast("取消收藏成功！");
                        }
                    } else {
                        // Failure text is read from "code_message" here, while DetailTask reads
                        // "msg".
                        String msg = jsonObj.getString("code_message");
                        showToast(msg);
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Description: 请求课程详情数据异步线程
     */
    class DetailTask extends AsyncTask<Object, Integer, String> {
        // 异常对象
        private Exception mException;
        // 有无网络连接
        private boolean hasNetwork = false;

        @Override
        protected String doInBackground(Object... params) {
            String jsonStr = null;
            try {
                // Same pattern as AddFavoriteTask: no request without a network, and any exception
                // is kept for onPostExecute.
                if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                    hasNetwork = false;
                } else {
                    hasNetwork = true;
                    jsonStr = logic.getVideoDetail(detailId);
                }
            } catch (Exception e) {
                mException = e;
            }
            Log.d(TAG, "doInBackground: jsonStr---"+jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {

            // The no-network toast takes precedence over a stored exception, and the exception
            // over the reply.
            if (!hasNetwork) {
                showToast("没有网络连接......");
                return;
            }

            if (mException != null) {
                showToast(mException.getMessage());
                return;
            }

            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    // A JSON error here, or a false "success" without "msg", is caught and
                    // dropped, so the views keep their initial state.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    boolean success = jsonObj.getBoolean("success");

                    if (success) {
                        JSONObject jsonDetail = jsonObj.optJSONObject("data");

                        // 视频详情
                        detailBean = new VideoDetailBean(jsonDetail);
                        initDataValue();
                    } else {
                        String msg = jsonObj.getString("msg");
                        showToast(msg);
                    }
                } catch (Exception e) {

                }
            }

        }
    }


}
