/*
 * Lets phone-side tests drive the watch link step by step. connectWatches resets WearableLink and
 * adds connected nodes. After the app has asked for service starts, forward or runWatchSender
 * replays them into real WatchDataSenderService instances, and awaitMessages or texts reads what
 * was sent. State lives in WearableLink's static lists and in Robolectric's queue of started
 * services. The waits poll every 20 ms for at most WAIT_MS and then return without failing,
 * leaving the assertion to the caller.
 */
package sk.melvadex.wear.feelthewear;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableLink;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

/**
 * The watch's side for the phone-path tests: connects watches to the gms stand-in, runs the
 * WatchDataSenderService starts the app asked for as Android would, and waits (bounded) for what
 * the app's worker threads hand on.
 */
public final class WatchLinkSupport {

    /**
     * Upper bound for await in milliseconds; with 20 ms pauses this is about 250 polls.
     */
    private static final long WAIT_MS = 5000;

    private WatchLinkSupport() {
    }

    public static void connectWatches(String... ids) {
        // Called with no ids, this only resets the link.
        WearableLink.reset();
        for (String id : ids) {
            WearableLink.addNode(new Node(id, true));
        }
    }

    /**
     * Runs the next service start the app asks for (a worker thread may ask late) as WatchDataSenderService,
     * then waits for `messages` messages.
     */
    public static List<WearableLink.SentMessage> forward(int messages) {
        // Peeks without consuming, so a start that a worker thread asks for late is still seen; if
        // none arrives before WAIT_MS, the null check below fails the test.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // Consumes the start and runs it whatever component it names, unlike runWatchSender, which
        // filters.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            throw new AssertionError("no service start");
        }
        run(intent, 1);
        // Returns every sent message once at least `messages` exist, which may include earlier
        // sends; after the timeout it returns what there is.
        return awaitMessages(messages);
    }

    /** Runs the WatchDataSenderService starts the app asked for, in order, as Android does; returns how many. */
    public static int runWatchSender() {
        int count = 0;
        Intent intent;
        // Drains the queue of started services in the order they were asked for; starts meant for
        // other components are consumed and dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (new ComponentName(RuntimeEnvironment.getApplication(), WatchDataSenderService.class).equals(intent.getComponent())) {
                // startId counts only matching runs, so the first gets 1 and the returned count
                // equals the last id used.
                run(intent, ++count);
            }
        }
        // Idling afterwards delivers whatever the services posted to the main thread.
        ShadowLooper.idleMainLooper();
        return count;
    }

    /** Starts WatchDataSenderService with the intent and waits until its worker thread handled it. */
    private static void run(Intent intent, int startId) {
        // Builds a fresh service for each intent, then calls onCreate and onStartCommand with
        // flags 0 and the given startId.
        WatchDataSenderService service = Robolectric.buildService(WatchDataSenderService.class, intent)
                .create().startCommand(0, startId).get();
        // The service's worker looper is read by reflection from the field mServiceLooper and
        // idled, so the queued work runs before this returns; renaming that field breaks this
        // helper.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    public static List<WearableLink.SentMessage> awaitMessages(int count) {
        // The count is a minimum: more messages may be there, and after WAIT_MS the list comes
        // back short instead of failing.
        await(() -> WearableLink.getSentMessages().size() >= count);
        return WearableLink.getSentMessages();
    }

    /** Waits, at most a few seconds, until a worker thread made the condition true. */
    public static void await(BooleanSupplier condition) {
        // The deadline is fixed at call time, and the condition is checked before each pause, so
        // one that is already true returns at once.
        final long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pause();
        }
    }

    /** The texts of the messages sent on a path, in order. */
    public static List<String> texts(String path) {
        List<String> texts = new ArrayList<>();
        for (WearableLink.SentMessage message : WearableLink.getSentMessages()) {
            if (message.path.equals(path)) {
                // Payloads are decoded as UTF-8, and a message without data gives a null entry,
                // which keeps positions aligned with the sends.
                texts.add(message.data == null ? null : new String(message.data, StandardCharsets.UTF_8));
            }
        }
        return texts;
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupt during the pause fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
