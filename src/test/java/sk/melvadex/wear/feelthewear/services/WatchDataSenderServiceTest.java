/*
 * Tests the phone's WatchDataSenderService through the WatchLinkSupport fake with two nodes,
 * "watch" and "cloud", and checks that everything goes to "watch" only. Each static start call
 * queues one service intent. The test then calls WatchLinkSupport.forward once per intent, passing
 * the running count of messages expected so far (0 where the result is a data item or a channel),
 * and the returned list holds what was sent. The tests cover the string and JSON message formats,
 * the /prefs data item, a channel upload reported over EventBus, and a delete followed by a /meta
 * request.
 */
package sk.melvadex.wear.feelthewear.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WearableLink;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.melvadex.wear.feelthewear.WatchLinkSupport;
import sk.melvadex.wear.feelthewear.model.holders.ToggleState;

/** Each WatchDataSenderService action reaches every watch (never the "cloud" node). */
@RunWith(RobolectricTestRunner.class)
public class WatchDataSenderServiceTest {

    private Application app;

    @Before
    public void setUp() {
        WatchLinkSupport.connectWatches("watch", "cloud");
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void feelAndTtsReachTheWatchInTheirPayloadFormats() throws Exception {
        // The feel text is the pattern joined by ';', then '$', the sound URI, '$' and the volume;
        // a null pattern and sound become empty fields, giving "$$-1".
        WatchDataSenderService.startSendFeel(app, new long[] {0, 500, 250}, "content://sounds/ding", 75);
        WatchDataSenderService.startSendFeel(app, null, null, -1);
        // A null language is left out of the JSON, as the has check below shows, rather than sent
        // as null.
        WatchDataSenderService.startTts(app, "Hello", null, 50, true);

        WatchLinkSupport.forward(1);
        WatchLinkSupport.forward(2);
        List<WearableLink.SentMessage> sent = WatchLinkSupport.forward(3);

        assertEquals(3, sent.size());
        // Three messages, each to "watch": the "cloud" node receives none.
        for (WearableLink.SentMessage message : sent) {
            assertEquals("watch", message.nodeId);
        }
        assertEquals(Arrays.asList("0;500;250$content://sounds/ding$75", "$$-1"), WatchLinkSupport.texts("/feel"));
        JSONObject tts = new JSONObject(WatchLinkSupport.texts("/tts").get(0));
        assertEquals("Hello", tts.getString("text"));
        assertFalse(tts.has("language_code"));
        assertEquals(50, tts.getInt("sound_volume"));
        assertTrue(tts.getBoolean("force"));
    }

    @Test
    public void syncPrefsPutsTheWatchSettingsDataItem() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("mute_vibrations", true)
                .putStringSet("quiet_hours_days", Collections.singleton("2"))
                .putInt("custom_sound_volume_value", 20)
                .putString("pattern:com.example.ftw.phonecall", "0;800").commit();

        WatchDataSenderService.startSyncPrefs(app);
        WatchLinkSupport.forward(0);
        // The test waits until the /prefs item exists before reading it.
        WatchLinkSupport.await(() -> WearableLink.getDataItem("/prefs") != null);

        DataMap prefs = WearableLink.getDataItem("/prefs");
        assertTrue(prefs.getBoolean("mute_vibrations", false));
        // A string set goes over as a string list in the DataMap.
        assertEquals(Collections.singletonList("2"), prefs.getStringArrayList("quiet_hours_days"));
        // a volume goes over only while its switch is on
        assertEquals(-1, prefs.getInt("custom_sound_volume_value", 0));
        // The row pattern stored under the call row's key goes over renamed as phone_call_pattern.
        assertEquals("0;800", prefs.getString("phone_call_pattern", null));
    }

    /**
     * Written by onUploadState and polled by the await condition, so volatile keeps the write
     * visible across threads.
     */
    private volatile ToggleState uploadDone;

    @Subscribe
    public void onUploadState(ToggleState state) {
        // Only the state with count 100 is kept, so the wait ends on the final progress report and
        // not on an earlier one.
        if (state.count == 100) {
            uploadDone = state;
        }
    }

    @Test
    public void uploadStreamsTheSoundOverAChannel() {
        Uri source = Uri.parse("content://picked/sound.ogg");
        byte[] bytes = {1, 2, 3, 4};
        // The resolver will open the picked URI as these four bytes.
        shadowOf(app.getContentResolver()).registerInputStream(source, new ByteArrayInputStream(bytes));
        EventBus.getDefault().register(this);
        try {
            WatchDataSenderService.startUploadAudio(app, source, "custom/sound.ogg");
            WatchLinkSupport.forward(0);
            WatchLinkSupport.await(() -> uploadDone != null);
        } finally {
            // Unregistering in finally keeps this test object off the bus even when the wait
            // fails.
            EventBus.getDefault().unregister(this);
        }

        Channel channel = WearableLink.getOpenedChannels().get(0);
        assertEquals("watch", channel.getNodeId());
        // The channel path is /sound/ plus the target name, the same form the watch side turns
        // back into a file name.
        assertEquals("/sound/custom/sound.ogg", channel.getPath());
        assertArrayEquals(bytes, channel.getBytesWritten());
        assertTrue(uploadDone.enabled);
    }

    @Test
    public void deleteSoundSendsTheUriThenAsksForTheWatchData() {
        WatchDataSenderService.startDeleteAudio(app, Uri.parse("content://x/user_sounds/a.ogg"));

        WatchLinkSupport.forward(1);
        WatchLinkSupport.forward(2);

        assertEquals(Collections.singletonList("content://x/user_sounds/a.ogg"), WatchLinkSupport.texts("/delete_sound"));
        // After the delete, a /meta message with no payload goes out, which is how the phone asks
        // the watch for its data again.
        assertEquals(Collections.singletonList((String) null), WatchLinkSupport.texts("/meta"));
    }
}
