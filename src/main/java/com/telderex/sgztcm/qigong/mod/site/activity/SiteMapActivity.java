/*
 * Shows a Baidu map for one site position passed in through the intent extras, tracks the device
 * location on the same map, and either hands the position to an external map app or reports it to
 * the server. onCreate reads the extras, builds the views (which starts location updates), wires
 * the buttons and starts a reverse geocode of the passed position. The integer extra "From" picks
 * the mode: 1 shows the navigation button and draws the geocode marker, and 2 shows the mark
 * button. Location updates run until onDestroy stops them and nulls the map view, after which the
 * listener ignores late fixes.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.mod.site.logic.SiteLogic;

import org.json.JSONObject;

public class SiteMapActivity extends BaseActivity implements OnGetGeoCoderResultListener {

    /**
     * Intent extra keys; callers put the two coordinates as doubles and the address as a string.
     */
    public static final String PARAM_DOU_LATITUDE ="param_dou_latitude";
    public static final String PARAM_DOU_LONGITUDE ="param_dou_longitude";
    public static final String PARAM_STR_ADDRESS ="param_str_address";

    private SiteLogic logic;
    private Intent intent;
    private Button navi, mark;
    private double paramLongitude;
    private double paramLatitude;
    /**
     * Position and label of the site, read once in onCreate; a missing coordinate extra becomes 0.
     */
    private String paramAddress;

    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * Location client and listener pair created in initLocationInfo; the listener pushes each fix
     * into mBaiduMap.
     */
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;
    boolean isFirstLoc = true;// 是否首次定位
    BitmapDescriptor mCurrentMarker;
    /**
     * Geocoder that reports back to this activity through the OnGetGeoCoderResultListener
     * callbacks; it is released in onDestroy.
     */
    GeoCoder mSearch = null;

    /**
     * Last server response, written by SignSiteTask on its worker thread.
     */
    private String jsonStr;
    private SignSiteTask signSiteTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized before setContentView inflates the layout that holds the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.site_map);
        intent = getIntent();
        if(intent != null){
            paramLongitude = intent.getDoubleExtra(PARAM_DOU_LONGITUDE, 0);
            paramLatitude = intent.getDoubleExtra(PARAM_DOU_LATITUDE, 0);
            paramAddress = intent.getStringExtra(PARAM_STR_ADDRESS);
        }
        logic = new SiteLogic(this);
        // initViews reads intent and creates mBaiduMap, so it has to follow the extras reading and
        // come before initListeners and the geocode setup.
        initViews();

        initListeners();

        // 初始化地理编码搜索
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // LatLng takes latitude first; with no extras this is (0, 0).
        LatLng ptCenter = new LatLng(paramLatitude, paramLongitude);
        // 反Geo搜索
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }

    @Override
    protected void onPause() {
        // The MapView follows the activity lifecycle, so pause, resume and destroy are forwarded
        // to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        //退出时销毁定位
        destroyLocationInfo();
        // Location is stopped first because destroyLocationInfo still uses mBaiduMap, which
        // belongs to the map view destroyed here.
        mMapView.onDestroy();
        mSearch.destroy();
        // Clearing the field makes MyLocationListenner drop any fix that arrives after
        // destruction.
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(SiteMapActivity.this, "抱歉，未能找到结果",
                    Toast.LENGTH_LONG).show();
        } else {
            mBaiduMap.clear();
            mBaiduMap.addOverlay(new MarkerOptions()
                    .position(result.getLocation())
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_marka)));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory
                    .newLatLng(result.getLocation()));
            String strInfo = String.format("纬度：%f 经度：%f",
                    result.getLocation().latitude, result.getLocation().longitude);
            Toast.makeText(SiteMapActivity.this,
                    strInfo, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Only mode 1 draws the result; in other modes the answer is ignored. On success the
        // overlays are replaced by one marker at the site, the map is centered on it and the
        // resolved address text is shown.
        if(intent.getIntExtra("From", 0) == 1){
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(SiteMapActivity.this, "抱歉，未能找到结果",
                        Toast.LENGTH_LONG).show();
            } else {
                mBaiduMap.clear();
                mBaiduMap.addOverlay(new MarkerOptions()
                        .position(result.getLocation())
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.icon_marka)));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory
                        .newLatLng(result.getLocation()));
                Toast.makeText(SiteMapActivity.this,
                        result.getAddress(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initViews() {
        navi = (Button) findViewById(R.id.btn_navi);
        mark = (Button) findViewById(R.id.btn_mark);
        // Any "From" value other than 1 or 2 leaves both buttons as the layout defines them.
        if(intent.getIntExtra("From", 0) == 1){
            navi.setVisibility(View.VISIBLE);
            mark.setVisibility(View.INVISIBLE);
        }
        else if(intent.getIntExtra("From", 0) == 2){
            navi.setVisibility(View.INVISIBLE);
            mark.setVisibility(View.VISIBLE);
        }
        setHeaderTitle(R.string.header_title_site_map);
        setHeaderBack();

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Starts location updates; it needs mBaiduMap, which is set just above.
        initLocationInfo();
    }

    private void initListeners() {
        navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation uses the coordinates and address read from the intent, not the
                // current device fix.
                openThirdMap(paramLatitude, paramLongitude, paramAddress);
            }
        });
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a request is pending cancels it, so its onPostExecute does not run
                // and only the newest request can toast or close the screen.
                if(signSiteTask != null){
                    signSiteTask.cancel(true);
                    signSiteTask = null;
                }
                signSiteTask = new SignSiteTask();
                signSiteTask.execute();
            }
        });
    }

    // 初始化定位信息
    private void initLocationInfo() {
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms, so onReceiveLocation is called repeatedly while the client
        // runs.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    // 销毁定位信息
    private void destroyLocationInfo() {
        // Runs before the map view is destroyed, since it turns off the location layer on
        // mBaiduMap.
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Each fix updates the location marker with its accuracy radius and coordinates; the
            // heading is fixed at 100 degrees rather than read from a sensor.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())

                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Only the first fix moves the camera, so later fixes don't pull the map away from
            // where the user panned.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 调用第三方地图
     */
    private void openThirdMap(double lat, double lon, String title) {
        try {
            StringBuilder sbUri = new StringBuilder();
            // Builds a geo URI: lat 39.9, lon 116.4 and address "A" give "geo:39.9,116.4?q=A"; a
            // null address is appended as the text "null".
            sbUri.append("geo:").append(lat).append(",").append(lon).append("?q=").append(title);
            Uri mUri = Uri.parse(sbUri.toString());
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            // When no app can handle the geo URI, startActivity throws and the catch shows the
            // no-map-installed toast.
            startActivity(mIntent);
        } catch (Exception e) {
            showToast("您未安装地图，不能查看！");
        }
    }

    class SignSiteTask extends AsyncTask<Object, Integer, String> {
        /**
         * Set on the worker thread and read in onPostExecute, so the UI can tell a missing network
         * from an empty reply.
         */
        private boolean hasNetwork = false;

        @Override
        protected String doInBackground(Object... params) {
            int netState = DeviceUtil.getNetworkState(mContext);
            if (netState == DeviceUtil.NETWORK_STATE_NONE) {
                hasNetwork = false;
            } else {
                hasNetwork = true;
                // The server call takes longitude before latitude.
                jsonStr = logic.sendSignSite( paramLongitude, paramLatitude);
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if(!hasNetwork){
                showToast("没有网络连接......");
            } else{
                // An empty or null reply ends quietly without a toast.
                if(TextUtils.isEmpty(jsonStr)) return;
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // The reply must be a JSON object with a boolean "success". On true the screen
                    // closes, on false a failure toast is shown, and parse errors are swallowed
                    // with no message.
                    boolean result = jsonObject.getBoolean("success");
                    if(result==true) {
                        showToast("站点标记成功");
                        finish();
                    }else {
                        showToast("站点标记失败");
                    }
                } catch (Exception e) {}
            }
        }
    }
}
