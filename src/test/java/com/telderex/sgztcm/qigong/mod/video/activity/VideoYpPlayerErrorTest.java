package com.telderex.sgztcm.qigong.mod.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.telderex.sgztcm.qigong.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import replacement.ReplacementServer;

/** A native player error while playing, as VideoYpPlayerActivity plays against the replacement UPS. */
@RunWith(RobolectricTestRunner.class)
public class VideoYpPlayerErrorTest {

    private VideoYpPlayerActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private boolean shown(int id) {
        return activity.findViewById(id) != null && activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aSegmentThatCantBeFetchedEndsInRetry() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoYpPlayerActivity.class);
        intent.putExtra(VideoYpPlayerActivity.PARAM_VIDEO_ID, "XMTAwMDAwMDAwMQ==");
        activity = Robolectric.buildActivity(VideoYpPlayerActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.ycloud_player_loading_pb) != null
                && !activity.findViewById(R.id.ycloud_player_loading_pb).isShown());

        // the server loses the last segment (24 s to 30.5 s) once the player has the video's info
        JSONArray segments = ReplacementServer.data.getJSONArray("videos").getJSONObject(0).getJSONArray("segments");
        Object last = segments.remove(2);
        try {
            SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_player_progress);
            SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(bar);
            bar.setProgress(25);
            drag.onProgressChanged(bar, 25, true);
            drag.onStopTrackingTouch(bar);
            await(() -> shown(R.id.ycloud_player_replay_btn));
        } finally {
            segments.add(last);
        }
        assertEquals("重试", ((TextView) activity.findViewById(R.id.ycloud_player_replay_btn)).getText().toString());
    }
}
