/*
 * Shows the details of one practice site, chosen by a street id passed in the intent, and lets the
 * user join it, share it to WeChat, open it on a map, browse its photos and, for a site leader,
 * send the device's coordinates for it. onCreate registers with the WeChat API, reads the intent
 * extras, binds the views and listeners and starts the location setup once permission allows. It
 * then launches one AsyncTask for the site details and one for the photo list. Each network task
 * checks connectivity in the background, calls SiteLogic and handles the JSON reply on the main
 * thread. DetailTask fills siteBean, which the share, map and button-visibility code all read,
 * while longitude and latitude hold the latest location fix, refreshed by a listener that is
 * registered in onResume and removed in onPause.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.SiteStreetSiteBean;
import com.telderex.sgztcm.qigong.bean.SiteStreetSiteDetailBean;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.commonality.util.LocationUtil;
import com.telderex.sgztcm.qigong.mod.site.adapter.SiteStreetSiteDetailAdapter;
import com.telderex.sgztcm.qigong.mod.site.logic.SiteLogic;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteStreetSiteDetailActivity extends BaseActivity {

    // IWXAPI ---> 是第三方向微信客户端发出请求的通道
    private static final String APPID = "YOUR_WX_APP_ID";

    /**
     * Intent extra key for the site id; onCreate reads it with a default of 0 when it is absent,
     * and every network task sends the resulting streetId.
     */
    public static final String PARAM_LONG_STREET_ID = "param_long_street_id";
    public static final String PARAM_OBJ_SITE_INFO = "param_obj_site_info";
    /**
     * Intent extra key telling whether the user has already joined; when it is absent the flag is
     * false, so initViewDatas shows the join button.
     */
    public static final String PARAM_BLN_JOIN_SITE_FLAG = "param_bln_join_site_flag";

    /**
     * Zoom-in animation for the photo overlay; a new one is built on each grid tap.
     */
    private ScaleAnimation animation;

    private IWXAPI api;

    private long streetId;
    private boolean joinSiteFlag;

    /**
     * Null until DetailTask parses a successful reply; the share and address handlers return early
     * while it is null, and initViewDatas does nothing.
     */
    private SiteStreetSiteBean siteBean;
    private SiteLogic logic;

    private ImageView head_img_back, head_img_share, head_img_follow, head_img_bg, iv_bigimageview;
    private TextView record_number;
    private TextView tv_title, tv_leader, tv_phone, tv_address, tv_brief, tv_amount, tv_train_time;
    private GridView lv_datas;
    private RelativeLayout head_bgimg, rl_address;
    public Button btn_map_navigation, btn_join_site, btn_send_site;

    /**
     * detailTask runs once from onCreate; joinSiteTask and sendSiteTask are kept so that a
     * repeated tap can cancel the request still in flight before a new one starts.
     */
    private DetailTask detailTask;
    private JoinSiteTask joinSiteTask;
    private SendSiteTask sendSiteTask;

    // 适配器
    private SiteStreetSiteDetailAdapter mAdapter;
    // 数据列表
    private List<SiteStreetSiteDetailBean> mDataList;

    /**
     * Shared loader that is initialized in onCreate and handed to the adapter; it also loads the
     * header picture and the enlarged photo.
     */
    private ImageLoader mImageLoader;

    /**
     * Rebuilt each time before an image is shown, so the header and the overlay each get their own
     * placeholder and cache settings.
     */
    private DisplayImageOptions mImageOptions;

    /**
     * Holds the most recent share thumbnail; each share tap decodes it again.
     */
    private Bitmap thumb;
    /**
     * The current share dialog; onResume cancels it if it is still showing, so it is closed when
     * the user comes back to this screen after sharing.
     */
    private AlertDialog dialog;
    private Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.site_street_site_detail);

        //初始化IWAPI对像
        api = WXAPIFactory.createWXAPI(this, APPID, true);
        // The app id is registered with WeChat before any share request goes out through
        // api.sendReq.
        api.registerApp(APPID);
        mContext = this;
        logic = new SiteLogic(mContext);
        mImageLoader = ImageLoader.getInstance();
        // init runs on the singleton before any displayImage call, including the ones the adapter
        // makes.
        mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves streetId at 0, and that value is still sent to the server.
            streetId = intent.getLongExtra(PARAM_LONG_STREET_ID, 0);
            joinSiteFlag = intent.getBooleanExtra(PARAM_BLN_JOIN_SITE_FLAG, false);
        }

        // Views must be bound before the location setup below, because initLocationState may
        // enable btn_send_site.
        initViews();
        initListeners();
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Permission is requested only when both fine and coarse location are denied; if
            // either one is held, the location setup runs at once. The request code must match the
            // one onRequestPermissionsResult checks.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_COARSE_LOCATION);
            } else {
                initLocationState();
            }
        } else {
            // Before Android 6.0 permissions are granted at install time, so no runtime request is
            // needed.
            initLocationState();
        }
        // The detail and photo-list requests run in parallel and their results can arrive in
        // either order; only the detail result drives the header text and the buttons.
        detailTask = new DetailTask();
        detailTask.execute();

        new GetDataListTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mProviderName is null when initLocationState has not run or when no provider is enabled,
        // and then no updates are requested. Updates come at most every 1000 ms and only after a
        // move of at least 1 metre.
        if (!TextUtils.isEmpty(mProviderName)) {
            mLocationManager.requestLocationUpdates(mProviderName, 1000, 1, mLocationListener);
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mLocationManager is set together with mLocationListener in initLocationState, so this
        // check also skips removal when permission was never granted and the listener is still
        // null.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * Reads the location once fine or coarse location has been granted in the request made in
     * onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One granted permission out of the two requested is enough. A full denial never runs
        // initLocationState, so the coordinates stay null.
        if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    initLocationState();
                    return;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        record_number = (TextView) findViewById(R.id.record_number);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_leader = (TextView) findViewById(R.id.tv_leader);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_brief = (TextView) findViewById(R.id.tv_brief);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_train_time = (TextView) findViewById(R.id.tv_train_time);
        lv_datas = (GridView) findViewById(R.id.lv_phone);
        btn_send_site = (Button) findViewById(R.id.btn_send_site);
        btn_join_site = (Button) findViewById(R.id.btn_join_site);

        iv_bigimageview = (ImageView) findViewById(R.id.iv_bigimageview);

        head_bgimg=(RelativeLayout) findViewById(R.id.head_bgimg);
        // The header height is set to 9/16 of the screen width using integer math; for example, a
        // 1080-pixel-wide screen gives 1080*9/16 = 607.
        int windowwidth=getWindowManager().getDefaultDisplay().getWidth();
        // The cast requires the header's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) head_bgimg.getLayoutParams(); //取头部背景当前的布局参数
        linearParams.height = windowwidth*9/16;// 高度设为屏幕宽度的 9/16
        head_bgimg.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

        rl_address = (RelativeLayout) findViewById(R.id.rl_address);

        head_img_back = (ImageView) findViewById(R.id.head_img_back);
        head_img_share = (ImageView) findViewById(R.id.head_img_share);
        head_img_follow = (ImageView) findViewById(R.id.head_img_follow);

        head_img_bg = (ImageView) findViewById(R.id.head_img_bg);

        // The adapter is given this same list object, so GetDataListTask appends into it and then
        // only needs to notify the adapter.
        mDataList = new ArrayList<SiteStreetSiteDetailBean>();
        mAdapter = new SiteStreetSiteDetailAdapter(mContext, mDataList);
        mAdapter.setmImageLoader(mImageLoader);
        lv_datas.setAdapter(mAdapter);
    }

    private void showWXDialog() {

        // The dialog is shown before its window content is set, because an AlertDialog installs
        // its own content when it is first shown and would otherwise replace the custom layout.
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(R.layout.wxdialog);

        // The window is made full width and as tall as its content, pinned to the bottom of the
        // screen, and uses the bottom animation style.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AnimBottom);


        LinearLayout ll_wxfriend = (LinearLayout) window.findViewById(R.id.ll_wxfriend);
        ll_wxfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //初始化一个WXWebPageObject对画,填写URL
                WXWebpageObject webpage = new WXWebpageObject();
                // The share link is the server domain plus the site id; siteBean is non-null here
                // because the share icon handler returns early until the details have loaded.
                webpage.webpageUrl = BaseNetApi.DOMAIN_URL+"/h5/share.site/"+siteBean.id;
                //用WXWebPageObject对像初始化wxMediaMessage对像
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = siteBean.name;
                // The chat share carries the address and the practice content on two lines joined
                // by CR LF; the moments share below carries only the address.
                msg.description = "习练地址："+siteBean.address+"\r\n"+"习练内容："+siteBean.brief;

                //比例设置图片微信分享的大小
                thumb = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The launcher icon is compressed as JPEG at quality 10 to keep the thumbnail
                // bytes small.
                thumb.compress(Bitmap.CompressFormat.JPEG, 10, out);
                msg.thumbData = out.toByteArray();

                //构建一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("web"); //transaction字段用于唯一标识一个请求
                req.message = msg;
                // WXSceneSession sends the link to a single chat, while the moments handler below
                // uses WXSceneTimeline with otherwise the same request.
                req.scene = SendMessageToWX.Req.WXSceneSession;  //调用api接口，发送数据到微信，0是朋友，1是朋友圈
                //调用api接口，发送数据到微信
                api.sendReq(req);
            }
        });
        LinearLayout ll_wxmoment = (LinearLayout) window.findViewById(R.id.ll_wxmoment);
        ll_wxmoment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //初始化一个WXWebPageObject对画,填写URL
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = BaseNetApi.DOMAIN_URL+"/h5/share.site/"+siteBean.id;
                //用WXWebPageObject对像初始化wxMediaMessage对像
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = siteBean.name;
                // Unlike the chat share, the moments description is the bare address with no
                // practice content.
                msg.description = siteBean.address;

                //比例设置图片微信分享的大小
                thumb = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 10, out);
                msg.thumbData = out.toByteArray();

                //构建一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("web"); //transaction字段用于唯一标识一个请求
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;  //调用api接口，发送数据到微信，0是朋友，1是朋友圈
                //调用api接口，发送数据到微信
                api.sendReq(req);
            }
        });
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    public String buildTransaction(String type) {
        // The transaction id is the current time in milliseconds followed by the type, so it reads
        // as digits and then "web"; two calls in the same millisecond get the same id.
        return System.currentTimeMillis() + type;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initListeners() {
        head_img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 99 is returned to the caller only when the back icon is tapped; the
                // system back key goes through onKeyDown and leaves the default result.
                SiteStreetSiteDetailActivity.this.setResult(99);
                finish();
            }
        });
        head_img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 详情尚未加载时无可分享内容
                if (siteBean == null) {
                    return;
                }
                showWXDialog();
            }
        });

        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 详情尚未加载时没有地址
                if (siteBean == null) {
                    return;
                }
                Intent intent = new Intent(mContext, SiteMapActivity.class);
                // The map screen receives map_x as the longitude and map_y as the latitude, plus
                // the site name as its address label; the extra "From" is passed as 1.
                intent.putExtra("param_dou_longitude", siteBean.map_x);
                intent.putExtra("param_dou_latitude", siteBean.map_y);
                intent.putExtra("param_str_address", BaseUtil.changeEmptyStr(siteBean.name));
                intent.putExtra("From", 1);
                startActivity(intent);
            }
        });

        View.OnClickListener join = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(true) stops a pending join request, and a cancelled AsyncTask never
                // reaches onPostExecute, so only the newest tap reports a result.
                if (joinSiteTask != null) {
                    joinSiteTask.cancel(true);
                    joinSiteTask = null;
                }
                joinSiteTask = new JoinSiteTask();
                joinSiteTask.execute();
            }
        };
        // The header's icon and the join button join the same way.
        head_img_follow.setOnClickListener(join);
        btn_join_site.setOnClickListener(join);

        btn_send_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cancel-then-restart pattern as joining, so only the newest send shows its
                // outcome.
                if (sendSiteTask != null) {
                    sendSiteTask.cancel(true);
                    sendSiteTask = null;
                }
                sendSiteTask = new SendSiteTask();
                sendSiteTask.execute();
            }
        });

        lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Scales the view from 10% to full size around its centre over 500 ms; fillAfter
                // keeps the final frame after the animation ends.
                animation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);
                animation.setFillAfter(true);
                String sitephoto = mDataList.get(position).photo;
                // The large-image URL swaps the last path segment for 640.jpg, so
                // ".../p/12/200.jpg" becomes ".../p/12/640.jpg". The photo URL must contain at
                // least one slash for the substring to be valid.
                int i = sitephoto.lastIndexOf("/", sitephoto.length() - 1);
                String subsitephoto = sitephoto.substring(0, i);
                String bigsitephoto = subsitephoto + "/640.jpg";// 换成 640 尺寸的大图

                mImageOptions = new DisplayImageOptions.Builder()
                        .showStubImage(R.mipmap.defult_bg)
                        .showImageForEmptyUri(R.mipmap.defult_bg)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                mImageLoader.displayImage(bigsitephoto, iv_bigimageview, mImageOptions);
                iv_bigimageview.setVisibility(View.VISIBLE);
                // Alpha 150 out of 255 makes the overlay background partly see-through; the
                // overlay view needs a background set in the layout.
                iv_bigimageview.getBackground().setAlpha(150);
                iv_bigimageview.startAnimation(animation);
                // The tap-to-close listener is set again on every grid tap and undoes the
                // disabling done just below.
                iv_bigimageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_bigimageview.clearAnimation();
                        iv_bigimageview.setVisibility(View.INVISIBLE);
                        lv_datas.setEnabled(true);
                        head_img_back.setEnabled(true);
                        head_img_share.setEnabled(true);
                        head_img_follow.setEnabled(true);
                        rl_address.setEnabled(true);
                        btn_send_site.setEnabled(true);
                    }
                });
                // While the overlay is showing, the grid and the header controls are disabled so
                // taps behind it do nothing.
                lv_datas.setEnabled(false);
                head_img_back.setEnabled(false);
                head_img_share.setEnabled(false);
                head_img_follow.setEnabled(false);
                rl_address.setEnabled(false);
                btn_send_site.setEnabled(false);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open photo overlay and returns true to consume the key, so the activity
        // stays open. Otherwise the default handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && iv_bigimageview.getVisibility() == View.VISIBLE) {
            iv_bigimageview.clearAnimation();
            iv_bigimageview.setVisibility(View.INVISIBLE);
            lv_datas.setEnabled(true);
            head_img_back.setEnabled(true);
            head_img_share.setEnabled(true);
            head_img_follow.setEnabled(true);
            rl_address.setEnabled(true);
            btn_send_site.setEnabled(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViewDatas() {
        // Called only from DetailTask after a successful reply, so every value shown comes from
        // the freshly parsed siteBean.
        if (siteBean != null) {
            record_number.setText("备  案  号：" + BaseUtil.changeEmptyStr(siteBean.record_number));
            BaseUtil.changeEmptyStr(siteBean.record_number);
            tv_title.setText(BaseUtil.changeEmptyStr(siteBean.name));
            String leader = BaseUtil.changeEmptyStr(siteBean.leader);
            // An empty leader or phone is shown as "无" (none) instead of a blank.
            tv_leader.setText("负  责  人：" + (BaseUtil.isEmpty(leader) ? "无" : leader));
            String phone = BaseUtil.changeEmptyStr(siteBean.phone);
            tv_phone.setText("联系电话：" + (BaseUtil.isEmpty(phone) ? "无" : phone));
            tv_address.setText(BaseUtil.changeEmptyStr(siteBean.address));
            tv_train_time.setText("习练时间：" + BaseUtil.changeEmptyStr(siteBean.train_time));
            tv_brief.setText("习练内容：" + BaseUtil.changeEmptyStr(siteBean.brief));
            tv_amount.setText("习练人数：" + BaseUtil.changeEmptyStr(siteBean.amount));
            Log.i(TAG,"------------------------------------siteBean.picture="+siteBean.picture);
            // A null or empty picture URL skips the loader and uses the default background.
            // Otherwise the same default image serves as the placeholder while loading and for an
            // empty URI.
            if (siteBean.picture != null && !siteBean.picture.equals("")) {
                mImageOptions = new DisplayImageOptions.Builder()
                        .showStubImage(R.mipmap.site_street_site_detail_bg_default2)
                        .showImageForEmptyUri(R.mipmap.site_street_site_detail_bg_default2)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                mImageLoader.displayImage(siteBean.picture, head_img_bg, mImageOptions);
            } else {
                head_img_bg.setBackgroundResource(R.mipmap.site_street_site_detail_bg_default2);
            }

            // When the user has already joined, the join button is hidden. The send-location
            // button appears only for a leader (user_isleader == 1) on a site without coordinates.
            // It is enabled only when initLocationState has found a fix.
            if (joinSiteFlag) {
                btn_join_site.setVisibility(View.INVISIBLE);
                boolean sendSiteFlag = false;
                // user_isleader is read from the stored user settings and defaults to 0, so a
                // missing value counts as not a leader.
                int isleader = SharedManager.userConfig.getInt("user_isleader", 0);
                // A coordinate counts as missing when it is null or exactly 0; either axis missing
                // is enough.
                if (isleader == 1 && (siteBean.map_x == null || siteBean.map_x == 0 || siteBean.map_y == null || siteBean.map_y == 0)) {
                    sendSiteFlag = true;
                }
                if (sendSiteFlag) {
                    btn_send_site.setVisibility(View.VISIBLE);
                    btn_send_site.setEnabled(latitude != null && longitude != null);
                } else {
                    btn_join_site.setVisibility(View.GONE);
                }
            } else {
                btn_join_site.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 请求详情数据
     */
    class DetailTask extends AsyncTask<Object, Integer, String> {

        private Exception mException;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders these two calls,
         * so no locking is needed here.
         */
        private boolean hasNetwork = false;

        @Override
        protected String doInBackground(Object... params) {
            String jsonStr = null;
            try {
                // Connectivity is checked first so that no request is made offline; hasNetwork
                // then selects the offline message.
                if (DeviceUtil
                        .getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                    hasNetwork = false;
                } else {
                    hasNetwork = true;
                    jsonStr = logic.getStreetSiteDetail(streetId);
                }
            } catch (Exception e) {
                mException = e;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // The offline message comes before an exception's message, and the reply is parsed
            // only when neither applies.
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
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // getBoolean throws when "success" is missing, so such a reply lands in the
                    // catch and nothing on screen changes; a false success shows error_code.
                    if (jsonObj.getBoolean("success")) {
                        siteBean = new SiteStreetSiteBean(jsonObj
                                .getJSONObject("data"));
                        initViewDatas();
                    } else {
                        showToast(jsonObj.getString("error_code"));
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * 用户申请发送站点
     */
    class SendSiteTask extends AsyncTask<Object, Integer, String> {

        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected String doInBackground(Object... params) {
            String jsonStr = null;
            try {
                if (DeviceUtil
                        .getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                    hasNetwork = false;
                } else {
                    hasNetwork = true;
                    // Sends the current field values with the longitude first; either one may
                    // still be null if no fix has arrived yet.
                    jsonStr = logic.sendSignSite(longitude, latitude);
                }
            } catch (Exception e) {
                mException = e;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // This warning is shown before the network checks, so it can appear together with
            // another message.
            if (latitude == null || longitude == null)
                showToast("经纬度值未取到，请稍后再试！");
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
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // optBoolean treats a missing "success" as false, so such a reply shows
                    // errorCode. On success the button is hidden and cannot be tapped again on
                    // this screen.
                    if (jsonObj.optBoolean("success")) {
                        btn_send_site.setVisibility(View.GONE);
                        showToast("发送成功！");
                    } else {
                        showToast(jsonObj.getString("errorCode"));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 请求站点照片列表
     */
    class GetDataListTask extends AsyncTask<Object, Integer, String> {

        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected String doInBackground(Object... params) {
            String jsonStr = null;
            try {
                if (DeviceUtil
                        .getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                    hasNetwork = false;
                } else {
                    hasNetwork = true;
                    jsonStr = logic.getSitePhptoList(streetId);
                }
            } catch (Exception e) {
                mException = e;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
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
                    List<SiteStreetSiteDetailBean> list_new = new ArrayList<SiteStreetSiteDetailBean>();
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    if (jsonObj.optBoolean("success")) {
                        // optJSONArray returns null when "data" is absent or not an array; the
                        // loop then throws, and the catch leaves the list unchanged.
                        JSONArray jsonArray = jsonObj.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list_new.add(new SiteStreetSiteDetailBean(jsonArray.getJSONObject(i)));
                        }
                        // Items are appended and never cleared. The adapter is given back the list
                        // it already holds before it is told to redraw.
                        mDataList.addAll(list_new);
                        mAdapter.setDataList(mDataList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToast(jsonObj.getString("msg"));
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * The parameter type is Long, but the task is started with no arguments and reads the streetId
     * field instead.
     */
    public class JoinSiteTask extends AsyncTask<Long,Integer,String> {

        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected String doInBackground(Long... params) {
            String jsonStr = null;
            try {
                if (DeviceUtil
                        .getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                    hasNetwork = false;
                } else {
                    hasNetwork = true;
                    jsonStr = logic.sendJoinSite(streetId);
                }
            } catch (Exception e) {
                mException = e;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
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
                    // getBoolean throws when "success" is missing, which ends silently in the
                    // catch; a false success shows code_message.
                    if (jsonObj.getBoolean("success")) {
                        showToast("您已成功加入此站点!");
                    } else {
                        showToast(jsonObj.getString("code_message"));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The same request code is passed in onCreate and checked in onRequestPermissionsResult; one
     * request covers both fine and coarse location.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    //自动定位
    private Double longitude = null;
    /**
     * The coordinates are boxed Doubles so that null can mean no fix yet, which initViewDatas and
     * SendSiteTask test for. They are written only by initLocationState and by the listener.
     */
    private Double latitude = null;
    private LocationManager mLocationManager = null;
    private String mProviderName = null;
    private Location lastKnownLocation = null;
    private LocationListener mLocationListener = null;

    /**
     * Returns null when coarse location is not granted or the network provider is off; otherwise
     * it returns the network provider's last fix, which may itself be null.
     */
    public static Location getNetWorkLocation(Context context) {
        Location location = null;
        LocationManager locationManager = getLocationManager(context);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return location;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // 通过网络获取位置
            location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private static LocationManager getLocationManager(@NonNull Context context){
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A null criteria is replaced with an empty Criteria. Because enabledOnly is true, only
     * enabled providers are chosen; when none is enabled it falls back to the network lookup
     * above. It returns null when neither location permission is held.
     */
    public  Location getBestLocation(Context context, Criteria criteria) {
        Location location = null;
        LocationManager locationManager = getLocationManager(context);
        if (criteria == null) {
            criteria = new Criteria();
        }

        String bestProvider = locationManager.getBestProvider(criteria, true);
        if (TextUtils.isEmpty(bestProvider)) {
            location = getNetWorkLocation(context);
            return location;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        location = locationManager.getLastKnownLocation(bestProvider);
        return location;
    }

    /**
     * Runs from onCreate when a permission is already held, or from the permission callback. It
     * seeds the coordinates from the last fix and prepares the provider and listener that onResume
     * registers.
     */
    private void initLocationState() {
        Criteria c = new Criteria();
        // The criteria ask for low power, altitude, medium bearing accuracy and fine accuracy.
        // getBestProvider relaxes criteria that no provider meets, and with enabledOnly true it
        // returns null only when no provider is enabled.
        c.setPowerRequirement(Criteria.POWER_LOW);
        c.setAltitudeRequired(true);
        c.setBearingAccuracy(Criteria.ACCURACY_MEDIUM);
        c.setAccuracy(Criteria.ACCURACY_FINE);

        // LocationUtil is given the same criteria that choose the update provider below.
        lastKnownLocation = LocationUtil.getBestLocation(this, c);
        // The last known fix may be null. Then the coordinates stay null and the send button is
        // not enabled until the updates that onResume asks for bring a fix.
        if (lastKnownLocation != null) {
            latitude = lastKnownLocation.getLatitude();
            longitude = lastKnownLocation.getLongitude();
            btn_send_site.setEnabled(true);
        }
        mLocationManager = getLocationManager(this);
        mProviderName = mLocationManager.getBestProvider(c, true);
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each update overwrites both coordinates and enables the send button, whether or
                // not the button is currently visible.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                btn_send_site.setEnabled(true);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }
}
