/*
 * Calls UpsService.handleUpsResult directly with a UpsResponse that is marked success but has no
 * video info. It expects onFailure with error code 28001.
 */
package com.youku.playerservice.data.request.service;

import static org.junit.Assert.assertEquals;

import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.PlayerParams;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.UpsRequest;
import com.youku.playerservice.result.PlayResult;
import com.youku.upsplayer.response.UpsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The outcome that UpsService makes of the UPS client's answer. */
@RunWith(RobolectricTestRunner.class)
public class UpsServiceTest {

    @Test
    public void successfulAnswerWithoutVideoInfoFails() throws Exception {
        // A queue receives the failure in case the callback runs on another thread. poll waits up
        // to 5 s and returns null if no failure came, which then ends the test with an error.
        final BlockingQueue<PlayResult> failures = new LinkedBlockingQueue<>();
        UpsResponse answer = new UpsResponse();
        answer.success = true;
        new UpsService(RuntimeEnvironment.getApplication(), new PlayerConfig(), null, null).handleUpsResult(
                new SdkVideoInfo(new PlayerParams()), null, answer, new UpsRequest() {
                    @Override
                    public void onSuccess(PlayResult result) {
                    }

                    @Override
                    public void onFailure(PlayResult result) {
                        failures.add(result);
                    }
                }, "normal_load");
        assertEquals(28001, failures.poll(5, TimeUnit.SECONDS).getErrorCode());
    }
}
