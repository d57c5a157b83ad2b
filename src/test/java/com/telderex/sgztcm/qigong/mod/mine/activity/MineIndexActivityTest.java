/*
 * Covers the list screens opened from the mine tab: addresses with add, edit and delete, and
 * ten-row paging for addresses, collections and messages. It also covers list screens opened
 * without a network, and the download list playing a finished file. Lists are read through the
 * adapter, where position 0 is a pull-to-refresh header and, while more pages remain, the last
 * position is a load-more footer, so counts read as header plus rows plus footer. The list helper
 * waits for each screen's progress bar to go before reading, and MineScreens supplies signing in,
 * the started screens and toast-returning taps.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.common.download.DownloadManager;
import com.telderex.sgztcm.qigong.common.download.DownloadService;
import com.telderex.sgztcm.qigong.mod.mine.MineScreens;
import com.telderex.sgztcm.qigong.mod.video.activity.VideoDetailActivity;
import com.telderex.sgztcm.qigong.mod.video.activity.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;
import replacement.ReplacementServer;

/** The mine tab's lists: addresses, collections, messages and downloads. */
public class MineIndexActivityTest extends MineScreens {

    /** The list's rows as it shows them (position 0 is the pull-to-refresh header). */
    private static String row(ListView list, int position, int id) {
        // Builds a fresh row view for the position from the adapter, so a row can be read whether
        // or not the list has laid it out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static ListView list(Activity screen) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.lv_pull_list);
        // The progress bar goes when the load ends, whether or not it succeeded. Idling the main
        // looper afterwards lets the adapter's posted updates reach the list.
        Device.until(() -> screen.findViewById(R.id.pb_list_data_load).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void addressesAreListedAddedEditedAndDeleted() throws Exception {
        signIn("lisi", "123456");
        ActivityController<MineIndexActivity> mine = mineTab();
        mine.get().findViewById(R.id.rl_address).performClick();
        ActivityController<MineAddressManagerActivity> manager = started(MineAddressManagerActivity.class);
        ListView list = list(manager.get());
        // Only the header is there, because the account starts with no addresses.
        assertEquals(1, list.getCount());

        manager.get().findViewById(R.id.app_header_right).performClick();
        MineAddressEditActivity edit = opened(MineAddressEditActivity.class);
        type(edit, R.id.et_name, "李四");
        // The name alone is not enough: the mobile is checked next.
        assertEquals("手机号不能为空", tap(edit, R.id.btn_submit));
        type(edit, R.id.et_mobile, "13900139000");
        type(edit, R.id.et_address, "丰台区右安门外大街2号");
        assertEquals("更新成功！", tap(edit, R.id.btn_submit));
        // The manager reloads on resume, so the new address shows only after the pause and resume.
        manager.pause().resume();
        list(manager.get());
        assertEquals(2, list.getCount());
        assertEquals("丰台区右安门外大街2号", row(list, 1, R.id.tv_address));

        // Child 1 is the first row after the header, as laid out by the earlier reload.
        list.getChildAt(1).findViewById(R.id.iv_edit).performClick();
        edit = opened(MineAddressEditActivity.class);
        assertEquals("13900139000", text(edit, R.id.et_mobile));
        type(edit, R.id.et_address, "丰台区右安门外大街3号");
        assertEquals("更新成功！", tap(edit, R.id.btn_submit));
        manager.pause().resume();
        list(manager.get());
        assertEquals(2, list.getCount());
        assertEquals("丰台区右安门外大街3号", row(list, 1, R.id.tv_address));

        // Deleting asks for confirmation, and after the confirm the list shrinks back to only the
        // header.
        list.getChildAt(1).findViewById(R.id.iv_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否删除选中地址？", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();
        Device.until(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());
    }

    @Test
    public void addressesComeTenAPage() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            rows.add(new JSONObject().fluentPut("id", 100 + i).fluentPut("userid", 1).fluentPut("name", "张三" + i));
        }
        // Replaces all addresses with eleven rows for userid 1, the account signed in next, so one
        // page of ten leaves one row over.
        ReplacementServer.data.put("addresses", new JSONArray(new ArrayList<>(rows)));
        signIn("zhangsan", "123456");
        mineTab().get().findViewById(R.id.rl_address).performClick();
        ListView list = list(opened(MineAddressManagerActivity.class));
        // The count is the header, ten rows and the load-more footer. Tapping the footer at
        // position 11 fetches the eleventh row, and the footer is removed once no page remains.
        assertEquals(1 + 10 + 1, list.getCount());
        list.getAdapter().getView(11, null, list).performClick();
        Device.until(() -> list.getFooterViewsCount() == 0);
        assertEquals(1 + 11, list.getCount());
        // MineScreens does not restore addresses, so the test removes its own rows.
        ReplacementServer.data.getJSONArray("addresses").removeAll(rows);
    }

    @Test
    public void listsOpenedOfflineStopTheirProgress() throws Exception {
        // Removing the mobile network's info leaves the app with no connection. Each list screen,
        // opened without signing in, must still hide its progress bar.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        for (Class<? extends Activity> type : Arrays.asList(MineAddressManagerActivity.class, MineCollectionListActivity.class, MineMessageListActivity.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            list(screen);
            assertEquals(View.GONE, screen.findViewById(R.id.pb_list_data_load).getVisibility());
        }
    }

    @Test
    public void collectionsComeTenAPageAndOpenTheirVideo() throws Exception {
        signIn("zhangsan", "123456");
        mineTab().get().findViewById(R.id.rl_collection).performClick();
        MineCollectionListActivity collections = opened(MineCollectionListActivity.class);
        ListView list = list(collections);
        // The signed-in account has more than ten collections, so the first page ends in a footer.
        assertEquals(1 + 10 + 1, list.getCount());
        assertEquals("健身气功·八段锦", row(list, 1, R.id.tv_title));
        assertEquals("12分钟", row(list, 1, R.id.tv_time_long));

        list.getAdapter().getView(11, null, list).performClick();
        Device.until(() -> list.getFooterViewsCount() == 0);
        assertEquals(1 + 11, list.getCount());
        assertEquals("八段锦·完整套路提高", row(list, 11, R.id.tv_title));

        // Position 3 is the third collection after the header, and its video id is passed to the
        // detail screen as a long extra.
        list.performItemClick(null, 3, 3);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getLongExtra("video_info_id", 0));
    }

    @Test
    public void messagesArePagedAndOpenTheirDetail() throws Exception {
        signIn("lisi", "123456");
        mineTab().get().findViewById(R.id.rl_message).performClick();
        MineMessageListActivity messages = opened(MineMessageListActivity.class);
        ListView list = list(messages);
        assertEquals(1 + 10 + 1, list.getCount());
        assertEquals("春季健身气功展示活动通知", row(list, 1, android.R.id.text1));
        assertEquals("2019-04-01 09:00", row(list, 1, android.R.id.text2));

        list.getAdapter().getView(11, null, list).performClick();
        Device.until(() -> list.getFooterViewsCount() == 0);
        assertEquals(1 + 11, list.getCount());
        assertEquals("年度优秀站点评选通知", row(list, 11, android.R.id.text1));

        // Position 2 opens the second message. Its detail loads from the server and is polled
        // until the title fills.
        list.performItemClick(null, 2, 2);
        MineMessageDetailActivity detail = opened(MineMessageDetailActivity.class);
        Device.until(() -> text(detail, R.id.tv_title).length() > 0);
        assertEquals("站点年审提醒", text(detail, R.id.tv_title));
        assertEquals("2019-03-15 10:30", text(detail, R.id.tv_create_time));
        assertEquals("请各站点负责人于本月底前完成站点年审资料上传。", text(detail, R.id.tv_content).trim());
        // This message has no picture, so the picture view stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_picture).getVisibility());
    }

    @Test
    public void downloadsListWhatWasDownloadedAndPlayAFinishedFile() throws Exception {
        signIn("lisi", "123456");
        DownloadManager downloads = DownloadService.getDownloadManager(app);
        File file = new File(Environment.getExternalStorageDirectory(), "qigong/六字诀·呼吸要领.mp4");
        // A one-element array lets the anonymous callback hand its result back to the polling
        // test: the file path on success, the failure message otherwise. The assertion below then
        // proves the download succeeded.
        String[] result = new String[1];
        // The second argument joins a thumbnail URL, the title and a third encoded part with two
        // dashes, and the download list shows the title part.
        downloads.addNewDownload("http://store.example/video/10.mp4",
                "http://store.example/video/10.png--六字诀·呼吸要领--XMjAwMDAwMDAxMA==", file.getPath(), true, false,
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        result[0] = responseInfo.result.getPath();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        result[0] = msg;
                    }
                });
        Device.until(() -> result[0] != null);
        assertEquals(file.getPath(), result[0]);

        mineTab().get().findViewById(R.id.rl_cache).performClick();
        MineDownloadListActivity cache = opened(MineDownloadListActivity.class);
        ListView list = (ListView) cache.findViewById(R.id.lv_list);
        // The new download is the last entry in the manager, and the download list has no header,
        // so its position is the count minus one.
        int position = downloads.getDownloadInfoListCount() - 1;
        assertEquals("六字诀·呼吸要领", row(list, position, android.R.id.text1));
        assertEquals("下载完成", row(list, position, android.R.id.text2));

        // Tapping a finished download opens the player on the local file, which starts playing.
        list.performItemClick(null, position, position);
        VideoPlayerActivity player = opened(VideoPlayerActivity.class);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.vv));
        assertEquals(file.getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
