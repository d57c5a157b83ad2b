package com.youku.playerservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.youku.playerservice.error.PlayError;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    private PlayError error;

    private PlayerService play(String vid) throws InterruptedException {
        PlayerConfig config = new PlayerConfig();
        config.setListener(key -> null);
        PlayerService player = new PlayerService(RuntimeEnvironment.getApplication(), config);
        player.addPlayEventListener(new PlayEventListener() {
            @Override
            public void onGetVideoInfoFailed(PlayError e) {
                error = e;
            }
        });
        PlayerParams params = new PlayerParams();
        params.vid = vid;
        params.videoEncodeId = vid;
        params.streamType = 2;
        player.playVideo(params);
        for (int i = 0; i < 200 && player.getCurrentState() != 6 && player.getCurrentState() != 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return player;
    }

    @Test
    public void playsTheServersSegments() throws Exception {
        PlayerService player = play("XMTAwMDAwMDAwMQ==");
        assertEquals(6, player.getCurrentState());
        assertEquals(30500, player.getDuration());
        assertEquals("健身气功·八段锦", player.getVideoInfo().getVideoTitle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3000, player.getCurrentPosition());
    }

    @Test
    public void unknownIdFails() throws Exception {
        PlayerService player = play("XMunknown");
        assertEquals(3, player.getCurrentState());
        assertEquals(-4001, error.getErrorCode());
    }
}
