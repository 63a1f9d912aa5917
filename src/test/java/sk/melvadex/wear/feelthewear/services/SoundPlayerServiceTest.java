/*
 * Tests SoundPlayerService against Robolectric's media player shadow. setUp registers SOUND as a
 * one-second clip and records every MediaPlayer the service creates in players, in creation order.
 * Each test calls a static send method, which only queues a start intent, and startWithNextIntent
 * then delivers that intent to a new or existing service and runs the main looper. An ordinary
 * sound sets the music stream to its percentage and restores it when the clip ends; a call sound
 * loops on the ring stream until a stop intent or the screen turning off.
 */
package sk.melvadex.wear.feelthewear.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Playing a sound at its own volume, and the looping call sound until it is stopped. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerServiceTest {
    private static final Uri SOUND = Uri.parse("content://sounds/bell");

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay, so idling two
        // seconds is enough for the clip to complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SOUND), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // players.get(0) is always the first player the service created in a test and get(1) the
        // second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Null builds and creates a new service; an existing controller gets the next intent on the
     * same instance, so a looping call player survives between starts.
     */
    private ServiceController<SoundPlayerService> startWithNextIntent(ServiceController<SoundPlayerService> controller) {
        if (controller == null) {
            controller = Robolectric.buildService(SoundPlayerService.class).create();
        }
        // getNextStartedService takes the intent the send method queued, so a send must precede
        // every call.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void playsTheSoundAtItsVolumeThenPutsTheVolumeBack() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting from volume 1 makes both the change and the later restore visible.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        SoundPlayerService.sendPlaySoundIntent(app, SOUND, 50, false);
        ServiceController<SoundPlayerService> controller = startWithNextIntent(null);

        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(players.get(0)).getTheAudioStreamType());
        // Volume 50 means half the stream maximum, rounded; a maximum of 15 gives Math.round(7.5f)
        // = 8.
        assertEquals(Math.round(max * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Two seconds passes the one-second clip, so completion runs, the saved volume 1 returns
        // and the service stops itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void theCallSoundLoopsOnTheRingStreamUntilStopped() {
        SoundPlayerService.sendPlaySoundIntent(app, SOUND, -1, true);
        ServiceController<SoundPlayerService> controller = startWithNextIntent(null);
        // Ten clip lengths go by and the service is still running, because the call player loops.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        MediaPlayer call = players.get(0);
        assertEquals(AudioManager.STREAM_RING, shadowOf(call).getTheAudioStreamType());
        assertTrue(call.isLooping());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        SoundPlayerService.sendStopPhoneCallIntent(app);
        // The stop intent must reach the same instance that holds the call player, which is
        // released (END) before the service stops.
        startWithNextIntent(controller);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(call).getState());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void aSoundThatEndsDuringTheCallSoundLeavesTheCallPlayingUntilTheScreenGoesOff() {
        SoundPlayerService.sendPlaySoundIntent(app, SOUND, -1, true);
        ServiceController<SoundPlayerService> controller = startWithNextIntent(null);
        // A second, non-call sound during the call sound becomes players.get(1).
        SoundPlayerService.sendPlaySoundIntent(app, SOUND, -1, false);
        startWithNextIntent(controller);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The short sound is released when it ends, yet the service stays up because the call
        // sound is still playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // Turning the default display off ends the call sound here without any stop intent.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
