/*
 * Runs DownLoadManager.addDownload against the replacement server and records each listener
 * callback in finished or errors. await polls up to 400 times at 25 ms, about 10 s, idling the
 * main looper until the given number of callbacks has arrived. The tests check that a download
 * writes its segment files, an m3u8 playlist and a saved record. They also check that a banned
 * video fails with -108 after the player clock offset is corrected, and that UPS refusals report
 * -100 with the server's note.
 */
package com.youku.cloud.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.youku.cloud.base.YoukuUrls;
import com.youku.download.DownInfo;
import com.youku.download.InnerDownInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import replacement.ReplacementServer;

/** The README's cloud download example against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {

    private final List<String> finished = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * True when the latest onError ran on the main looper's thread.
     */
    private boolean mainThread;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    private DownLoadManager manager() {
        DownLoadManager manager = new DownLoadManager();
        manager.listener = new DownLoadManager.Listener() {
            @Override
            public void onFinshed(String vid) {
                finished.add(vid);
            }

            @Override
            public void onError(String vid, int code, Exception e) {
                mainThread = Looper.myLooper() == Looper.getMainLooper();
                errors.add(vid + " " + code + " " + e.getMessage());
            }
        };
        return manager;
    }

    private void await(int events) throws InterruptedException {
        // Counts successes and errors together, so await(2) returns once any two callbacks have
        // come.
        for (int i = 0; i < 400 && finished.size() + errors.size() < events; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsTheSegmentsAndWritesThePlaylist() throws Exception {
        DownInfo info = manager().addDownload("XMTAwMDAwMDAwMQ==", "", 2);
        await(1);
        assertEquals("[XMTAwMDAwMDAwMQ==]", finished.toString());
        String dir = info.getFileAbsPath();
        assertEquals(1200, new File(dir + "0").length());
        assertEquals(1200, new File(dir + "1").length());
        assertEquals(600, new File(dir + "2").length());
        assertEquals("#EXTINF:12\r\n" + dir + "0\r\n#EXTINF:12\r\n" + dir + "1\r\n#EXTINF:6\r\n" + dir + "2\r\n",
                new String(Files.readAllBytes(new File(info.getM3u8Path()).toPath()), StandardCharsets.UTF_8));
        assertEquals(30, info.getTotalSec());

        // The saved record keeps the name and all three items, and a fresh DownLoadManager also
        // reports 30 s for this vid.
        InnerDownInfo saved = DownInfoFetcher.findInnerDownInfo("XMTAwMDAwMDAwMQ==");
        assertEquals("健身气功·八段锦", saved.getName());
        assertEquals(3, saved.getDownLoadItems().size());
        assertEquals(30, new DownLoadManager().getDownInfoByVid("XMTAwMDAwMDAwMQ==").getTotalSec());
    }

    @Test
    public void bannedVideoFailsWithTheChecksCodeOnceTheClockIsCorrected() throws Exception {
        // Sets the static offset one hour off. After the call it must be within 5 s, so the
        // download flow reset it before reporting the ban.
        YoukuUrls.playerTimeOffset = -3600;
        manager().addDownload("XMTAwMDAwMDAwMw==", "", 2);
        await(1);
        assertEquals("[XMTAwMDAwMDAwMw== -108 视频无权限下载！]", errors.toString());
        assertTrue(mainThread);
        assertTrue(Math.abs(YoukuUrls.playerTimeOffset) < 5);
    }

    @Test
    public void upsRefusalsComeWithTheirNote() throws Exception {
        DownLoadManager manager = manager();
        // Two refusals run side by side and may finish in either order, so contains is used.
        manager.addDownload("XMunknown", "", 2);
        manager.addDownload("XMTAwMDAwMDAwNA==", "wrong", 2);
        await(2);
        assertTrue(errors.contains("XMunknown -100 视频不存在"));
        assertTrue(errors.contains("XMTAwMDAwMDAwNA== -100 密码错误"));
        assertTrue(mainThread);

        // the check says this video needs its password, so it reaches UPS; the failed entry takes the corrected one
        manager.addDownload("XMTAwMDAwMDAwNA==", "qigong", 2);
        // Counts the two earlier errors plus this download's finish.
        await(3);
        assertEquals("[XMTAwMDAwMDAwNA==]", finished.toString());
        // the check is asked with the password, its spaces removed
        assertTrue(YoukuUrls.buildCustomUrl("XMTAwMDAwMDAwNA==", " qigong ").contains("&password=qigong"));
    }
}
