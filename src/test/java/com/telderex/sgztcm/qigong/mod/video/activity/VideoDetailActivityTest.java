/*
 * Robolectric tests for VideoDetailActivity opened by video id. In each test, open waits until the
 * content layout becomes visible. The tests cover the shown fields and cover image, and collecting
 * checked against the server's collections data. They also cover sharing through the WeChat
 * request left in WXAPIFactory.lastReq, starting the player, and downloading a file that
 * MineDownloadListActivity then lists and plays. Signed-in cases log in through the app's
 * LoginAsyncTask and wait on UserUtil.hasLogin.
 */
package com.telderex.sgztcm.qigong.mod.video.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.bean.UserInfoBean;
import com.telderex.sgztcm.qigong.common.download.DownloadManager;
import com.telderex.sgztcm.qigong.mod.commonality.util.UserUtil;
import com.telderex.sgztcm.qigong.mod.mine.activity.MineDownloadListActivity;
import com.telderex.sgztcm.qigong.task.LoginAsyncTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import host.Device;
import replacement.ReplacementServer;

/** A video's detail as the list opens it: its fields, collect, share, play and download. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    /**
     * Replaced on every open, so later lookups act on the most recently opened screen.
     */
    private VideoDetailActivity detail;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    /**
     * Runs before each test, so the download test can write to external storage.
     */
    @Before
    public void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the detail with the intent the list builds, and waits for it to fill. */
    private void open(long id) throws Exception {
        // Only the video id goes in the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        intent.putExtra(VideoDetailActivity.PARAM_LONG_VIDEO_INFO_ID, id);
        detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        Device.until(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Runs the app's own login task with a handler on the main looper, then waits until UserUtil
     * reports a login.
     */
    private static void logIn(String userName) throws Exception {
        UserInfoBean user = new UserInfoBean();
        user.user_name = userName;
        user.password = "14285bca89f1ad3426e0b3ffcfd88b2a";
        user.login_type = 1;
        new LoginAsyncTask(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), user).execute();
        Device.until(UserUtil::hasLogin);
    }

    /**
     * Scans the server's collections for a matching user id and video id. An absent array counts
     * as not collected.
     */
    private static boolean collected(long userId, long videoId) {
        JSONArray collections = ReplacementServer.data.getJSONArray("collections");
        for (int i = 0; collections != null && i < collections.size(); i++) {
            JSONObject c = collections.getJSONObject(i);
            if (c.getLongValue("userid") == userId && c.getLongValue("videoid") == videoId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheVideoFromTheServer() throws Exception {
        open(1);
        assertEquals("健身气功·八段锦", text(R.id.tv_title));
        assertEquals("入门", text(R.id.tv_level_name));
        assertEquals("12分钟", text(R.id.tv_time_long));
        assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.rb_hot)).getRating(), 0);
        assertEquals("八段锦共八式，动作舒展柔和，适合各年龄段习练。", text(R.id.tv_content).trim());
        ImageView cover = (ImageView) detail.findViewById(R.id.iv_play_video);
        // Waiting for a bitmap 160 pixels wide tells the loaded cover apart from any earlier
        // drawable. Its height must then be 90.
        Device.until(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 160);
        assertEquals(90, ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void loggedInUserCollectsAndUncollects() throws Exception {
        // The signed-in user is user 2 in the server data, as collected(2, 7) below shows.
        logIn("lisi");
        open(7);
        View collect = detail.findViewById(R.id.iv_video_detail_collection);
        assertEquals(View.VISIBLE, collect.getVisibility());

        collect.performClick();
        Device.until(() -> "收藏成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(collected(2, 7));
        // A fresh open shows the cancel-collection drawable, so the collected state comes from the
        // server.
        open(7);
        assertEquals(R.drawable.video_detail_cancel_collection_sel, shadowOf(((ImageView) detail.findViewById(R.id.iv_video_detail_collection)).getDrawable()).getCreatedFromResId());

        // Reads the button from the newly opened screen, since detail was replaced.
        detail.findViewById(R.id.iv_video_detail_collection).performClick();
        Device.until(() -> "取消收藏成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(false, collected(2, 7));
    }

    @Test
    public void loggedOutUserSeesNoCollectButton() throws Exception {
        open(7);
        // Without a login, the collect button is invisible rather than gone.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_video_detail_collection).getVisibility());
    }

    @Test
    public void sharesToWeChatFriendsAndMoments() throws Exception {
        open(2);
        detail.findViewById(R.id.iv_video_detail_recommend).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();

        // The friends item sends with the WXSceneSession scene and the moments item with
        // WXSceneTimeline. Both carry the title, a page URL ending in the video id and a non-empty
        // thumbnail.
        sheet.findViewById(R.id.ll_wxfriend).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("健身气功·五禽戏", req.message.title);
        assertEquals("http://app.example//h5/video/2", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);

        sheet.findViewById(R.id.ll_wxmoment).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
    }

    @Test
    public void shareWaitsForTheDetailAndTakesTheIconForAMissingPicture() throws Exception {
        // Id 99 is unknown, so a share tap before any detail loads opens no sheet.
        detail = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra(VideoDetailActivity.PARAM_LONG_VIDEO_INFO_ID, 99L)).setup().get();
        detail.findViewById(R.id.iv_video_detail_recommend).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // Entry 2 of videos is video 3. Its picture points at an address that does not exist only
        // while open(3) loads, and is restored right after. The share must still carry a
        // thumbnail.
        JSONObject video = ReplacementServer.data.getJSONArray("videos").getJSONObject(2);
        String picture = video.getString("picture");
        video.put("picture", "http://store.example/video/none.png");
        open(3);
        video.put("picture", picture);
        detail.findViewById(R.id.iv_video_detail_recommend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wxfriend).performClick();
        assertTrue(((SendMessageToWX.Req) WXAPIFactory.lastReq).message.thumbData.length > 0);

        // a cover that is no longer cached is not fetched on the UI thread when share is tapped
        open(2);
        // The test waits for the cover to be cached, then clears the cache. After sharing, the
        // cover is still absent from the cache, yet the request carries a thumbnail.
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        String cover = ReplacementServer.data.getJSONArray("videos").getJSONObject(1).getString("picture");
        Device.until(() -> DiskCacheUtils.findInCache(cover, cache) != null);
        cache.clear();
        detail.findViewById(R.id.iv_video_detail_recommend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wxmoment).performClick();
        assertTrue(((SendMessageToWX.Req) WXAPIFactory.lastReq).message.thumbData.length > 0);
        assertNull(DiskCacheUtils.findInCache(cover, cache));
    }

    @Test
    public void playOpensThePlayerWithTheVideosId() throws Exception {
        open(1);
        detail.findViewById(R.id.iv_play_video).performClick();

        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoYpPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the video's id string from the server and its title.
        assertEquals("XMTAwMDAwMDAwMQ==", play.getStringExtra("paramVideoId"));
        assertEquals("健身气功·八段锦", play.getStringExtra("paramVideoTitle"));
    }

    @Test
    public void downloadsTheFileWhichThenPlaysFromTheDownloadsList() throws Exception {
        // Any file left from an earlier run is deleted, so the bytes compared below come from this
        // download.
        File file = new File(Environment.getExternalStorageDirectory(), "qigong/五禽戏·虎戏.mp4");
        file.delete();
        open(7);
        detail.findViewById(R.id.iv_video_detail_download).performClick();
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        // The start toast is shown at once, and the completion toast arrives later.
        Device.until(() -> "下载完成".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        byte[] served;
        try (InputStream in = new URL("http://store.example/video/7.mp4").openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));

        MineDownloadListActivity downloads = Robolectric.buildActivity(MineDownloadListActivity.class).setup().get();
        ListView list = (ListView) downloads.findViewById(R.id.lv_list);
        // The test reads the last row, where the new download appears.
        int row = list.getAdapter().getCount() - 1;
        View item = list.getAdapter().getView(row, null, list);
        assertEquals("五禽戏·虎戏", ((TextView) item.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("下载完成", ((TextView) item.findViewById(android.R.id.text2)).getText().toString());
        DownloadManager.DownloadInfo info = (DownloadManager.DownloadInfo) list.getAdapter().getItem(row);
        // Progress equal to the file length, both the served size, marks the download as complete.
        assertEquals(served.length, info.progress);
        assertEquals(served.length, info.fileLength);
        list.performItemClick(item, row, row);
        Intent play = shadowOf(downloads).getNextStartedActivity();
        // The intent the list started is used to build the player, which must play the downloaded
        // file's path.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertEquals(file.getPath(), shadowOf((VideoView) player.findViewById(R.id.vv)).getVideoPath());

        // the same file again
        detail.findViewById(R.id.iv_video_detail_download).performClick();
        // A second download of the same video is refused with a toast, and the downloads list
        // still holds row + 1 entries.
        Device.until(() -> "下载失败,请不要重复下载".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("下载失败,请不要重复下载", ShadowToast.getTextOfLatestToast());
        assertEquals(row + 1, Robolectric.buildActivity(MineDownloadListActivity.class).setup().get().<ListView>findViewById(R.id.lv_list).getAdapter().getCount());
    }
}
