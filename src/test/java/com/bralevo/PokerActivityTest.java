/*
 * Builds PokerActivity through its full start and checks what is logged under the Batch tag: the
 * push icon, the API key and the activity start, in that order. The first two are logged during
 * creation, before the lifecycle start. It also checks that a path missing from settings.xml reads
 * as null rather than throwing.
 */
package com.bralevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bralevo.xmlParser.JavaXMLParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PokerActivityTest {
    @Test
    public void startConfiguresBatchFromSettingsAndManifest() {
        Robolectric.buildActivity(PokerActivity.class).setup();

        assertEquals(Arrays.asList(
                        "push small icon: " + R.drawable.ic_notification,
                        "config api key: DEV-BATCH-API-KEY",
                        "activity started: com.bralevo.PokerActivity"),
                ShadowLog.getLogsForTag("Batch").stream().map(log -> log.msg).collect(Collectors.toList()));
    }

    @Test
    public void settingsAnswerNullForMissingPath() throws Exception {
        assertNull(JavaXMLParser.getInstance().GetXMLValueAsString("mobile.batch.push.ios.api.key"));
    }
}
