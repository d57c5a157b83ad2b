/*
 * Parses an ad answer with VideoAdvInfoParser and checks that LU, when present, replaces RS. It
 * also checks that the second ad gets the answer's P as POSITION and 2 as INDEX, and that text
 * that is not JSON gives null.
 */
package com.youku.playerservice.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An ad server answer as the ad plugins get it. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdvInfoParserTest {

    @Test
    public void adsTakeTheAnswersPositionTheirPlaceAndTheirLink() {
        VideoAdvInfo info = VideoAdvInfoParser.parseVideoAdvInfo(
                "{\"P\":10,\"VAL\":[{\"ID\":\"1\",\"RS\":\"a.png\"},{\"ID\":\"2\",\"RS\":\"b.png\",\"LU\":\"c.png\"}]}");
        assertEquals("a.png", info.VAL.get(0).RS);
        assertEquals("c.png", info.VAL.get(1).RS);
        assertEquals(10, info.VAL.get(1).POSITION);
        assertEquals(2, info.VAL.get(1).INDEX);
        assertNull(VideoAdvInfoParser.parseVideoAdvInfo("no ads"));
    }
}
