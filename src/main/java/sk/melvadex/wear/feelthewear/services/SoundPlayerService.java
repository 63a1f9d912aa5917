/*
 * Plays notification sounds and a looping call sound from asset or external URIs, driven by start
 * intents built in sendPlaySoundIntent and sendStopPhoneCallIntent. onStartCommand routes each
 * intent to playSound, playPhoneCall or stopPhoneCall. Each player is prepared asynchronously and
 * started in onPrepared, then freed through releasePlayer on completion, on error or after a
 * 7.5-second handler timeout. Regular players live in pendingPlayers, keyed by their start time,
 * while the single call player sits in a static field and is watched through display changes, so
 * the call sound stops once a lit screen turns off. When a player is released and no call sound
 * remains, the volume is restored and the service stops itself.
 */
package sk.melvadex.wear.feelthewear.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import sk.melvadex.wear.feelthewear.utils.audio.AudioHelper;

/**
 * Service that takes some sound URI and plays it over speakers.
 */
public class SoundPlayerService extends Service implements DisplayManager.DisplayListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Handler.Callback {
    /**
     * Both actions are private, so these intents can only be built through the static client
     * methods at the end of the class.
     */
    private static final String ACTION_PLAY_SOUND = "sk.sampledev.wear.feelthewear.action.PLAY_SOUND";
    private static final String ACTION_STOP_PHONE_CALL = "sk.sampledev.wear.feelthewear.action.STOP_PHONE_CALL";

    private static final String EXTRA_SOUND_VOLUME = "sk.sampledev.wear.feelthewear.extra.SOUND_VOLUME";
    private static final String EXTRA_IS_PHONE_CALL = "sk.sampledev.wear.feelthewear.extra.IS_PHONE_CALL";
    /**
     * what value of handler messages that ask for a regular player to be released; msg.obj carries
     * the player's map key.
     */
    private static final int MSG_RELEASE = 0;
    /**
     * Created in onCreate with this service as its callback, so release messages are handled in
     * handleMessage.
     */
    Handler handler;
    // There is only one MediaPlayer for phone call playback, because we can/want to stop only that one.
    private static MediaPlayer currentCallPlayer;
    // There can be (potentially) several MediaPlayers for regular sound playback
    private final Map<Long, MediaPlayer> pendingPlayers = new HashMap<>(2);
    private DisplayManager displayManager;
    /**
     * Set once the display is seen on; after that, a display change that leaves it not on stops
     * the call sound.
     */
    private boolean screenWasOn;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler has to exist before playSound posts its timeout messages.
        handler = new Handler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the display listener so display changes no longer reach this service after
        // it is destroyed.
        stopWatchingDisplay();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null intent, which Android passes when it restarts a sticky service, does nothing and
        // returns not sticky.
        if (null != intent) {
            final String action = intent.getAction();
            boolean success = false;

            if (ACTION_PLAY_SOUND.equals(action)) {
                final boolean isPhoneCall = intent.getBooleanExtra(EXTRA_IS_PHONE_CALL, false);

                if (isPhoneCall) {
                    success = playPhoneCall(intent);
                } else {
                    success = playSound(intent);
                }
            } else if (ACTION_STOP_PHONE_CALL.equals(action)) {
                success = stopPhoneCall();
            }

            // A failed play, and every stop command, because stopPhoneCall always returns false,
            // restores the volume and stops the service.
            if (!success) {
                AudioHelper.restoreVolume(this);
                stopSelf();
                return START_NOT_STICKY;
            }

            // A sound is now playing, so the service asks to stay running until releasePlayer
            // stops it.
            return START_STICKY;
        }

        return START_NOT_STICKY;
    }

    private void stopWatchingDisplay() {
        if (null != displayManager) {
            displayManager.unregisterDisplayListener(this);
            displayManager = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (null != msg) {
            switch (msg.what) {
                case MSG_RELEASE:
                    // Only a Long key is looked up; messages carrying anything else are ignored.
                    if (msg.obj instanceof Long) {
                        final Long playerId = (Long) msg.obj;
                        final MediaPlayer player = pendingPlayers.get(playerId);

                        // A player that already finished or failed was removed from the map by
                        // releasePlayer, so a late timeout finds nothing and does nothing.
                        if (null != player) {
                            player.stop();
                            releasePlayer(player, playerId);
                        }
                    }


                    break;
            }
        }

        // Returning true marks every message as handled, including ones with an unknown what
        // value.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            // Playback begins only once asynchronous preparation has finished.
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            // A failed start goes through onError with zero codes, so it is released like a
            // reported error.
            onError(mediaPlayer, 0, 0);
        } finally {
            // The prepared listener is cleared whether or not start succeeded.
            mediaPlayer.setOnPreparedListener(null);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Listeners are cleared first so the failed player cannot call back into this service
        // again.
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnErrorListener(null);

        // Returns right after the release removes it; continuing to iterate the HashMap after
        // changing it would throw ConcurrentModificationException.
        for (final Long playerId : pendingPlayers.keySet()) {
            final MediaPlayer player = pendingPlayers.get(playerId);

            if (player == mediaPlayer) {
                releasePlayer(player, playerId);
                return true;
            }
        }

        // A player that is not in the map may be the call player; it is stopped and released
        // directly rather than through releasePlayer, so here the volume is not restored and the
        // service is not stopped.
        if (mediaPlayer == currentCallPlayer) {
            currentCallPlayer.stop();
            currentCallPlayer.release();
            currentCallPlayer = null;
        }

        // Returning true tells MediaPlayer the error was handled, so its completion listener is
        // not called afterwards.
        return true;
    }

    @Override
    public void onDisplayAdded(int displayId) {
        // ignore
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        // ignore
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Only state changes matter; added and removed displays are ignored.
        final Display display = displayManager.getDisplay(displayId);

        // Example: the call starts with the screen on, so screenWasOn becomes true; when the
        // screen later goes off, stopPhoneCall ends the call sound, and its releasePlayer call
        // restores the volume and stops the service.
        if (Display.STATE_ON == display.getState()) {
            screenWasOn = true;
        } else if (screenWasOn) {
            stopPhoneCall();
        }
    }

    private boolean playPhoneCall(final Intent intent) {
        final Uri soundUri = intent.getData();

        if (null == soundUri) {
            return false;
        }

        // A null handler makes display callbacks run on the calling thread's looper.
        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(this, null);

        try {
            // The first display's current state is checked at once, so a screen that is already on
            // counts as seen on; any exception is only logged.
            final Display display = displayManager.getDisplays()[0];
            if (Display.STATE_ON == display.getState()) {
                screenWasOn = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        final int volume = intent.getIntExtra(EXTRA_SOUND_VOLUME, -1);

        // An earlier call player is stopped and released before being replaced, so only one call
        // sound loops at a time.
        if (null != currentCallPlayer) {
            currentCallPlayer.stop();
            currentCallPlayer.reset();
            currentCallPlayer.release();
            currentCallPlayer.setOnPreparedListener(null);
            currentCallPlayer.setOnErrorListener(null);
        }

        currentCallPlayer = new MediaPlayer();
        currentCallPlayer.setOnPreparedListener(this);
        currentCallPlayer.setOnErrorListener(this);
        // The partial wake lock keeps the CPU running while the sound plays with the screen off.
        currentCallPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

        // sound URI is inside app's assets
        if (soundUri.toString().startsWith("file://android_asset/")) {
            try {
                final AssetFileDescriptor fd = getAssets().openFd(soundUri.getPath().substring(1));
                currentCallPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } catch (IOException e) {
                // On failure the new player is released and the field cleared; returning false
                // makes onStartCommand restore the volume and stop the service.
                e.printStackTrace();
                currentCallPlayer.release();
                currentCallPlayer = null;
                return false;
            }
        } else {    // external sounds
            try {
                currentCallPlayer.setDataSource(this, soundUri);
            } catch (IOException e) {
                e.printStackTrace();
                currentCallPlayer.release();
                currentCallPlayer = null;
                return false;
            }
        }

        // A negative volume plays on the ring stream; a non-negative one uses the music stream
        // only when AudioHelper.applyVolume returned true, otherwise the player's default stream.
        final boolean canDecreaseVolume = AudioHelper.applyVolume(this, volume);
        if (volume < 0) {
            currentCallPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else if (canDecreaseVolume) {
            currentCallPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        // Looping keeps the call sound going until stopPhoneCall, a screen turning off or an error
        // ends it.
        currentCallPlayer.setLooping(true);
        currentCallPlayer.prepareAsync();

        return true;
    }

    private boolean playSound(final Intent intent) {
        final Uri soundUri = intent.getData();

        if (null == soundUri) {
            return false;
        }

        // The volume defaults to -1 when the extra is missing.
        final int volume = intent.getIntExtra(EXTRA_SOUND_VOLUME, -1);

        final MediaPlayer player = new MediaPlayer();

        try {
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            final boolean canDecreaseVolume = AudioHelper.applyVolume(this, volume);
            if (volume < 0) {
                // A negative volume plays regular sounds on the alarm stream; otherwise the music
                // stream is used only when applyVolume returned true.
                player.setAudioStreamType(AudioManager.STREAM_ALARM);
            } else if (canDecreaseVolume) {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            // The start time in milliseconds becomes the key, which the completion listeners and
            // the timeout message also capture.
            final Long playerId = System.currentTimeMillis();
            pendingPlayers.put(playerId, player);

            // sound URI is inside app's assets
            if (soundUri.toString().startsWith("file://android_asset/")) {
                final AssetFileDescriptor fd = getAssets().openFd(soundUri.getPath().substring(1));
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else { // external sounds
                player.setDataSource(this, soundUri);
            }

            player.setLooping(false);
            // Both a finished seek and finished playback release the player under its key, and
            // releasePlayer removes that key from the map.
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    releasePlayer(mediaPlayer, playerId);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    releasePlayer(mediaPlayer, playerId);
                }
            });
            // prepareAsync returns at once; playback starts later in onPrepared, or the player
            // ends in onError.
            player.prepareAsync();
            // make sure to shut down the media player just in case

            // prepare unique message that we'll send to handler after a fixed amount of time
            // after that time we check if the Long ID of that message is still present in the map of media players
            // if it is, we want to get rid of it
            final Message msg = Message.obtain(handler, MSG_RELEASE, 0, 0, playerId);

            // media player timeout is set to 7.5 seconds
            handler.sendMessageDelayed(msg, 7500L);

            // Returning true keeps the service running; the timeout message still frees the player
            // if no completion arrives within 7.5 seconds.
            return true;
        } catch (Throwable t) {
            // Any failure while setting up releases the player, and returning false makes
            // onStartCommand restore the volume and stop the service.
            t.printStackTrace();
            player.release();
            player.setOnPreparedListener(null);
            player.setOnErrorListener(null);
            return false;
        }
    }

    private boolean stopPhoneCall() {
        if (null != currentCallPlayer) {
            try {
                currentCallPlayer.stop();
                // -1L is never a key made by playSound, so the map removal does nothing; because
                // this is the call player, releasePlayer restores the volume and stops the
                // service.
                releasePlayer(currentCallPlayer, -1L);
                currentCallPlayer = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        stopWatchingDisplay();
        // Always false, so a stop command sent through onStartCommand ends in restoreVolume and
        // stopSelf there as well.
        return false;
    }

    /**
     * Removing an absent key is a no-op. A release restores the volume and asks the whole service
     * to stop, unless the looping call sound still plays.
     */
    final void releasePlayer(final MediaPlayer mediaPlayer, final Long playerId) {
        pendingPlayers.remove(playerId);
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnErrorListener(null);
        // The player is reset before release, whatever state it was in.
        mediaPlayer.reset();
        mediaPlayer.release();
        if (null == currentCallPlayer || mediaPlayer == currentCallPlayer) {
            AudioHelper.restoreVolume(this);
            stopSelf();
        }
    }

    /**
     * This service's client method.
     */
    public static void sendPlaySoundIntent(final Context context, final Uri soundUri, final int volume, final boolean isPhoneCall) {
        // An explicit intent to this service; the sound URI travels as intent data, and a negative
        // volume selects the ring or alarm stream.
        final Intent intent = new Intent(context, SoundPlayerService.class);

        intent.setAction(ACTION_PLAY_SOUND);
        intent.setData(soundUri);
        intent.putExtra(EXTRA_IS_PHONE_CALL, isPhoneCall);
        intent.putExtra(EXTRA_SOUND_VOLUME, volume);

        context.startService(intent);
    }

    /**
     * This service's client method.
     */
    public static void sendStopPhoneCallIntent(final Context context) {
        // The stop intent carries no data or extras; only its action is checked.
        final Intent intent = new Intent(context, SoundPlayerService.class);

        intent.setAction(ACTION_STOP_PHONE_CALL);

        context.startService(intent);
    }
}
