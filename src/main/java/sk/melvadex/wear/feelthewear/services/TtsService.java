/*
 * Speaks text with the platform TextToSpeech engine and lets the user stop or repeat it by shaking
 * the watch. Start intents built by start carry the text, language, volume and a force flag, and
 * onStartCommand hands them to speak. speak creates the shared engine on first use, or runs the
 * init listener at once when the engine already exists. UtteranceListener turns shake detection on
 * when speech begins and, when it ends, either turns detection off or keeps the device awake;
 * onShakeDetected then stops speech or replays the last text. The static fields hold the engine
 * and the last request, so a shake can repeat it.
 */
package sk.melvadex.wear.feelthewear.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.sensor.shake.detection.SensorDetectionManager;
import com.sensor.shake.detection.SensorDetector;
import com.sensor.shake.detection.ShakeDetector;

import java.util.ArrayList;
import java.util.Collection;

public class TtsService extends Service implements ShakeDetector.ShakeListener {
    private static final String ACTION_TTS = "sk.sampledev.wear.feelthewear.action.TTS";

    private static final String EXTRA_SOUND_VOLUME = "sk.sampledev.wear.feelthewear.extra.SOUND_VOLUME";
    private static final String EXTRA_LANGUAGE = "sk.sampledev.wear.feelthewear.extra.LANGUAGE";
    private static final String EXTRA_FORCE = "sk.sampledev.wear.feelthewear.extra.FORCE";
    /**
     * Non-null from creation until onDestroy shuts it down; later requests reuse it without
     * waiting for init.
     */
    static TextToSpeech tts;
    /**
     * Time of the last shake that was acted on, used to ignore shakes that come too close
     * together.
     */
    private static long lastShakeTime = 0;
    /**
     * The last request, saved by speak so that a shake can replay the same text with the same
     * language and volume.
     */
    private static String language;
    private static int volume;
    private static String text;

    @Override
    public void onCreate() {
        super.onCreate();
        // The sensor manager goes into the library singleton before any detection starts;
        // startShakeDetection looks up sensors only while it is set.
        SensorDetectionManager.InstanceHolder.getInstance().sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detection for this service is stopped and both the sensor manager and the engine are
        // cleared, so the next service instance builds a new engine.
        SensorDetectionManager.InstanceHolder.getInstance().stopDetection(this);
        SensorDetectionManager.InstanceHolder.getInstance().sensorManager = null;
        if (null != tts) {
            tts.shutdown();
            tts = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;    // not an IPC service
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null intent, as on a sticky restart, has nothing to speak, so the service asks not to
        // be restarted again.
        if (null == intent) {
            return START_NOT_STICKY;
        }

        final String message = intent.getStringExtra(Intent.EXTRA_TEXT);
        final String lang = intent.getStringExtra(EXTRA_LANGUAGE);
        final int vol = intent.getIntExtra(EXTRA_SOUND_VOLUME, -1);
        final boolean force = intent.getBooleanExtra(EXTRA_FORCE, false);

        // An intent without text speaks nothing, but the service still stays sticky.
        if (null != message) {
            speak(message, lang, vol, force);
        }

        return START_STICKY;
    }

    private void speak(final String message, final String lang, final int vol, final boolean force) {
        // Saved before speaking, so a later shake replays exactly this request.
        text = message;
        language = lang;
        volume = vol;

        TextToSpeech.OnInitListener listener = new TtsInitListener(this, force, lang, message, vol);

        // re-initialize if TTS is null
        if (null == tts) {
            // keep the device awake for 45 seconds
            // TTS might take longer than that, but we obviously can't keep the device awake forever
            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A 45-second timed wake lock covers the engine's startup and the speech that follows.
            pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "sk.sampledev.wear.feelthewear").acquire(45000L);

            tts = new TextToSpeech(this, listener);
            // The progress listener is attached only to a newly created engine; a reused engine
            // keeps the one it already has.
            tts.setOnUtteranceProgressListener(new UtteranceListener(this));
        } else {    // tts is already initialized, just run OnInitListener, no callback
            // The engine already exists, so SUCCESS is reported to the listener synchronously
            // instead of waiting for an init callback.
            listener.onInit(TextToSpeech.SUCCESS);
        }
    }

    final void startShakeDetection() {
        final SensorDetectionManager manager = SensorDetectionManager.InstanceHolder.getInstance();
        final SensorDetector detector = new ShakeDetector(this);

        // Only one detector is kept per service, so a repeated onStart while one is registered
        // builds a detector that is never registered.
        if (!manager.detectors.containsKey(this)) {
            manager.detectors.put(this, detector);

            final int[] sensorTypes = detector.sensorTypes;
            final Collection<Sensor> sensors = new ArrayList<>();

            // Without the sensor manager set in onCreate the list stays empty, and availability is
            // judged from that empty list.
            if (null != manager.sensorManager) {
                for (int sensorType : sensorTypes) {
                    sensors.add(manager.sensorManager.getDefaultSensor(sensorType));
                }
            }

            // The detector is registered only when the library reports that all the looked-up
            // sensors are available.
            if (SensorDetectionManager.areSensorsAvailable(sensors)) {
                manager.registerDetector(detector, sensors);
            }
        }
    }

    @Override
    public final void onShakeDetected() {
        long now = System.currentTimeMillis();

        // shakes that take place less than 0.5 seconds apart from the previous one are ignored
        if (now - 500 >= lastShakeTime) {
            lastShakeTime = now;

            if (null != tts) {
                // While speech is playing, a shake stops it when "tts_shake_to_stop" is on, which
                // is the default.
                if (tts.isSpeaking()) {
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    if (prefs.getBoolean("tts_shake_to_stop", true)) {
                        tts.stop();
                    }
                } else {
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

                    final boolean waitForSound = prefs.getBoolean("tts_wait_until_shake", false);
                    final boolean shakeToReadAgain = prefs.getBoolean("tts_shake_to_read_again", false);

                    // When idle, a shake replays the last text with force set, but only if waiting
                    // for a shake or shake-to-read-again is enabled.
                    if ((waitForSound || shakeToReadAgain) && (null != text)) {
                        speak(text, language, volume, true);
                    }
                }
            }
        }
    }

    static void keepAwake(final Context context) {
        // keep the device awake for 10 seconds
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A 10-second timed lock; UtteranceListener takes it when speech ends and detection should
        // keep listening for a shake.
        pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "sk.sampledev.wear.feelthewear").acquire(10000L);
    }

    /**
     * This service's client method.
     */
    public static void start(final Context context, final String message, final String language, final int volume, final boolean force) {
        final Intent intent = new Intent(context, TtsService.class);

        intent.setAction(ACTION_TTS);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(EXTRA_SOUND_VOLUME, volume);
        intent.putExtra(EXTRA_FORCE, force);

        // the language is optional
        if (null != language) {
            intent.putExtra(EXTRA_LANGUAGE, language);
        }

        // The intent reaches onStartCommand, which passes the extras on to speak.
        context.startService(intent);
    }
}
