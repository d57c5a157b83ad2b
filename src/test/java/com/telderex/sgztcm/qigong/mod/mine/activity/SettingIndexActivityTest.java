/*
 * Checks the settings screen reached from the mine tab's header, and the recommend screen, by
 * clicking through them and asserting on loaded pages, dialogs, stored preferences and the last
 * share request. The settings test links an avatar loaded from the server, the about and protocol
 * pages, the version dialog, and a logout whose effect appears only once the paused mine tab
 * resumes. The recommend test checks the share page URL, fetches that URL from the server, and
 * then sends both share scenes through the bottom sheet.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ImageView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.commonality.activity.ProtcolActivity;
import com.telderex.sgztcm.qigong.mod.commonality.activity.ReadLocalHtmlActivity;
import com.telderex.sgztcm.qigong.mod.mine.MineScreens;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import host.Device;

/** The mine tab's settings (about, protocol, version check, logout) and its recommend page. */
public class SettingIndexActivityTest extends MineScreens {

    private static String page(android.app.Activity screen) {
        // Returns the URL last loaded into the screen's wv_content WebView.
        return shadowOf((WebView) screen.findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    @Test
    public void settingsShowTheirPagesCheckTheVersionAndLogOut() throws Exception {
        signIn("zhangsan", "123456");
        ActivityController<MineIndexActivity> mine = mineTab();
        ImageView avatar = (ImageView) mine.get().findViewById(R.id.iv_userinfo);
        // Waits for the avatar to leave the default resource. -1 then shows that the drawable was
        // not created from any resource id.
        Device.until(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.default_user_avatar);
        assertEquals(-1, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        mine.get().findViewById(R.id.app_header_right).performClick();
        SettingIndexActivity settings = opened(SettingIndexActivity.class);

        settings.findViewById(R.id.rl_about).performClick();
        ReadLocalHtmlActivity about = opened(ReadLocalHtmlActivity.class);
        assertEquals("关于我们", text(about, R.id.app_header_title));
        assertEquals("file:///android_asset/about.html", page(about));
        settings.findViewById(R.id.rl_protcol).performClick();
        ProtcolActivity protocol = opened(ProtcolActivity.class);
        assertEquals("用户协议", text(protocol, R.id.app_header_title));
        assertEquals("file:///android_asset/yszc.txt", page(protocol));

        // The version answer arrives asynchronously, so the test waits for the dialog before
        // reading its message.
        settings.findViewById(R.id.rl_refresh).performClick();
        Device.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("有新版本，请您升级！", text(update.findViewById(R.id.tv_message)));

        // The mine tab is paused while settings is on top and resumed after logout. Its resume
        // must therefore restore the log-in label and the default avatar.
        mine.pause();
        settings.findViewById(R.id.rl_logout).performClick();
        assertTrue(settings.isFinishing());
        mine.resume();
        assertEquals("登录", text(mine.get(), R.id.iv_ulable));
        assertEquals(R.mipmap.default_user_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Logout removes the token key itself, not just its value.
        assertFalse(SharedManager.userConfig.contains("user_token"));
    }

    @Test
    public void recommendSharesTheDownloadPageToWeChatFriendsAndMoments() throws Exception {
        signIn("lisi", "123456");
        mineTab().get().findViewById(R.id.rl_recommend).performClick();
        MineRecommendActivity recommend = opened(MineRecommendActivity.class);
        // The page URL carries the stored token. Fetching the very same string, double slash
        // included, shows the server answers that path with the download page.
        String share = "http://app.example//share.html?token=" + SharedManager.userConfig.getString("user_token", "");
        assertEquals(share, page(recommend));
        // asked for as the WebView asks, with the double slash
        try (InputStream in = new URL(share).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("下载北京健身气功"));
        }

        recommend.findViewById(R.id.mine_recommend_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ll_wxfriend).performClick();
        // lastReq holds the request most recently sent, and each tap replaces it, so it is read
        // right after each click.
        SendMessageToWX.Req friends = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
        assertEquals("http://app.example/h5/download/", ((WXWebpageObject) friends.message.mediaObject).webpageUrl);
        assertEquals("北京健身气功", friends.message.title);
        // The thumbnail must have bytes; the URL is the same for both scenes, which differ only in
        // scene.
        assertTrue(friends.message.thumbData.length > 0);

        sheet.findViewById(R.id.ll_wxmoment).performClick();
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("http://app.example/h5/download/", ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
        // Cancel must dismiss the sheet.
        sheet.findViewById(R.id.tv_cancel).performClick();
        assertFalse(sheet.isShowing());
    }
}
