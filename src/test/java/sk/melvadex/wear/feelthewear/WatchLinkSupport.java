package sk.melvadex.wear.feelthewear;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableLink;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

/**
 * The watch's side for the phone-path tests: connects watches to the gms stand-in, runs the
 * WatchDataSenderService starts the app asked for as Android would, and waits (bounded) for what
 * the app's worker threads hand on.
 */
public final class WatchLinkSupport {

    private static final long WAIT_MS = 5000;

    private WatchLinkSupport() {
    }

    public static void connectWatches(String... ids) {
        WearableLink.reset();
        for (String id : ids) {
            WearableLink.addNode(new Node(id, true));
        }
    }

    /** The next service start the app asked for, waiting for a worker thread to ask; null if none came. */
    public static Intent nextStartedService() {
        final long end = System.currentTimeMillis() + WAIT_MS;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) == null
                && System.currentTimeMillis() < end) {
            pause();
        }
        return intent;
    }

    /** Starts WatchDataSenderService for each of the next `starts` service starts and waits for `messages` messages. */
    public static List<WearableLink.SentMessage> forward(int starts, int messages) {
        for (int i = 0; i < starts; i++) {
            Intent intent = nextStartedService();
            if (intent == null) {
                throw new AssertionError("no service start");
            }
            Robolectric.buildService(WatchDataSenderService.class, intent).create().startCommand(0, i + 1);
        }
        return awaitMessages(messages);
    }

    public static List<WearableLink.SentMessage> awaitMessages(int count) {
        await(() -> WearableLink.getSentMessages().size() >= count);
        return WearableLink.getSentMessages();
    }

    /** Waits, at most a few seconds, until a worker thread made the condition true. */
    public static void await(BooleanSupplier condition) {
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
                texts.add(message.data == null ? null : new String(message.data, StandardCharsets.UTF_8));
            }
        }
        return texts;
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
