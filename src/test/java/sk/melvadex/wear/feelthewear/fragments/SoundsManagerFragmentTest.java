/*
 * Drives the sounds manager screen against the in-memory WearableLink. It covers listing the
 * watch's sounds and playing and deleting one, the go-premium dialog offered when a free user
 * uploads, and a premium upload over a channel. Messages leave only when
 * WatchLinkSupport.runWatchSender runs, so every step that should send is followed by a call to
 * it, and main looper idles let posted results reach the adapter. The first test also plays the
 * watch side, using a WearDataListenerService fed with the phone's messages.
 */
package sk.melvadex.wear.feelthewear.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableLink;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sk.melvadex.android.billing.util.PlayBillingDouble;
import sk.melvadex.wear.feelthewear.AppConstants;
import sk.melvadex.wear.feelthewear.Launcher;
import sk.melvadex.wear.feelthewear.MainActivity;
import sk.melvadex.wear.feelthewear.QueryOnlyProvider;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.WatchLinkSupport;
import sk.melvadex.wear.feelthewear.model.holders.ToggleState;
import sk.melvadex.wear.feelthewear.providers.UploadFilesContentProvider;
import sk.melvadex.wear.feelthewear.services.WearDataListenerService;

@RunWith(RobolectricTestRunner.class)
public class SoundsManagerFragmentTest {

    @After
    public void forgetBilling() {
        PlayBillingDouble.forget();
    }

    @Test
    public void listsTheWatchSoundsAndRefreshesPlaysAndDeletesThem() throws Exception {
        PlayBillingDouble.bind();
        MainActivity activity = Launcher.start().get();
        WearableLink.addNode(new Node("watch", true));
        shadowOf(activity).clickMenuItem(R.id.sounds_manager);
        SoundsManagerFragment sounds = Screens.find(activity, SoundsManagerFragment.class);
        // Drains what the launch and the new node queued, so the later last-sent checks see only
        // this test's messages.
        WatchLinkSupport.runWatchSender();
        // The provider is registered under the authority that USER_SOUND uses, and the file mine
        // in the app's user_sounds directory is the one the delete below is expected to remove.
        Robolectric.setupContentProvider(UploadFilesContentProvider.class, "com.example.wear.feelthewear.providers.UploadFilesProvider");
        File mine = new File(activity.getDir("user_sounds", Context.MODE_PRIVATE), "mine");
        mine.createNewFile();

        sounds.onRefresh();
        // A refresh is expected to send /meta; passing null skips the payload check.
        assertLastSent("/meta", null);
        Screens.watchAnswersMeta();
        // Adapter items are headers and sound names in display order, so position 2 is "Mine", the
        // row that the play and delete taps below use.
        assertEquals(Arrays.asList(sounds.adapter.hintText, sounds.adapter.customHeader, "Mine", sounds.adapter.notificationHeader, "Ding",
                sounds.adapter.ringtoneHeader, "Ring"), sounds.adapter.items);
        row(sounds, 2, R.id.btn_play);
        // Playing sends /feel with fields separated by "$": an empty first field, then the sound
        // URI, then -1.
        assertLastSent("/feel", "$" + Screens.USER_SOUND + "$-1");
        row(sounds, 2, R.id.btn_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The confirmed delete is expected to send /delete_sound carrying the URI and then one
        // more message, so the pair is the last two messages sent.
        WatchLinkSupport.runWatchSender();
        List<WearableLink.SentMessage> sent = WearableLink.getSentMessages();
        assertEquals("/delete_sound", sent.get(sent.size() - 2).path);
        assertEquals(Screens.USER_SOUND, new String(sent.get(sent.size() - 2).data));

        // The watch runs the delete and the /meta request that follows it; its answer lists no custom sound.
        WearableLink.addNode(new Node("phone", true));
        // Build.SERIAL is set to S1, the serial the phone already knows as a watch, before the
        // watch-side service is built.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "S1");
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.audio.output", true);
        WearDataListenerService watch = Robolectric.buildService(WearDataListenerService.class).create().get();
        for (WearableLink.SentMessage message : sent.subList(sent.size() - 2, sent.size())) {
            watch.onMessageReceived(new MessageEvent("phone", message.path, message.data));
        }
        assertFalse(mine.exists());
        // The tts field may be set only after some delay, so the test polls for it and then
        // reports a successful init itself. The watch's /meta answer is taken as the first message
        // sent after the phone's messages.
        WatchLinkSupport.await(() -> ReflectionHelpers.getField(watch, "tts") != null);
        shadowOf((TextToSpeech) ReflectionHelpers.getField(watch, "tts")).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The answer is delivered back as if from node watch. After the looper run, the refreshed
        // list no longer holds Mine.
        WearableLink.deliverMessage(new MessageEvent("watch", "/meta", WatchLinkSupport.awaitMessages(sent.size() + 1).get(sent.size()).data));
        ShadowLooper.idleMainLooper();
        assertFalse(sounds.adapter.items.contains("Mine"));
    }

    @Test
    public void uploadWithoutPremiumOffersTheGoPremiumDialogWhichReachesThePremiumTab() {
        PlayBillingDouble.bind();
        MainActivity activity = Launcher.start().get();
        shadowOf(activity).clickMenuItem(R.id.sounds_manager);
        // Without a purchase, the upload button is expected to show a dialog whose positive action
        // moves the main pager to page 2 and removes the sounds screen.
        Screens.find(activity, SoundsManagerFragment.class).m_Fab.performClick();
        ShadowLooper.idleMainLooper();

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, Screens.find(activity, MainTabsPagerFragment.class).m_Pager.getCurrentItem());
        assertEquals(null, Screens.find(activity, SoundsManagerFragment.class));
    }

    @Test
    public void premiumUploadWritesTheFileToASoundChannelWithProgress() {
        PlayBillingDouble.bind(AppConstants.PremiumSkus.DEFAULT_PREMIUM_SKUS.get(0));
        MainActivity activity = Launcher.start().get();
        WearableLink.addNode(new Node("watch", true));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.sounds_manager);
        SoundsManagerFragment sounds = Screens.find(activity, SoundsManagerFragment.class);
        WatchLinkSupport.runWatchSender();
        byte[] file = new byte[200000];
        Uri uri = SoundFile.serve(activity, file);

        sounds.m_Fab.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ProgressWatcher dialogWatcher = new ProgressWatcher(sounds);
        // The watcher is registered before the result, so it sees every ToggleState posted during
        // the upload. It is unregistered after the sender has run, so later events don't reach it.
        EventBus.getDefault().register(dialogWatcher);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        WatchLinkSupport.runWatchSender();
        EventBus.getDefault().unregister(dialogWatcher);

        // The dialog's progress, read at each event, is expected to be 65, then 99, then 0, and
        // the dialog is closed at the end.
        assertEquals(Arrays.asList(65, 99, 0), dialogWatcher.progress);
        assertFalse(sounds.uploadDialog.isShowing());

        Channel channel = WearableLink.getOpenedChannels().get(0);
        // The channel path is /sound/ plus the display name the provider reported, and every byte
        // of the file must have been written to the channel.
        assertEquals("/sound/beep.mp3", channel.getPath());
        assertArrayEquals(file, channel.getBytesWritten());
        assertEquals(activity.getString(R.string.toast__audio_file_upload_successful), ShadowToast.getTextOfLatestToast());
    }

    private static void assertLastSent(String path, String data) {
        // Runs the sender first so that queued messages appear in the sent list. A null data
        // checks the path only.
        WatchLinkSupport.runWatchSender();
        List<WearableLink.SentMessage> sent = WearableLink.getSentMessages();
        assertEquals(path, sent.get(sent.size() - 1).path);
        assertEquals(data, data == null ? null : new String(sent.get(sent.size() - 1).data));
    }

    private static void row(SoundsManagerFragment sounds, int position, int button) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = sounds.m_RecyclerView;
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Notes the upload dialog's progress after each upload event reached the screen. */
    public static final class ProgressWatcher {
        final SoundsManagerFragment sounds;
        final List<Integer> progress = new ArrayList<>();

        ProgressWatcher(SoundsManagerFragment sounds) {
            this.sounds = sounds;
        }

        /**
         * Runs on the main thread and only records the dialog's current progress, so the values
         * show what the screen displayed at each event.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ToggleState state) {
            progress.add(sounds.uploadDialog.getCurrentProgress());
        }
    }

    /** A picked audio file, as a document provider serves it. */
    public static final class SoundFile extends QueryOnlyProvider {
        static Uri serve(Context context, byte[] bytes) {
            // Registers this provider under the authority picked.audio, and the byte stream under
            // the URI, so the resolver can both query the URI and open it.
            Robolectric.buildContentProvider(SoundFile.class).create("picked.audio");
            Uri uri = Uri.parse("content://picked.audio/beep");
            shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
            // size is static because query runs on the provider instance Robolectric created, not
            // on one that serve holds. query reads the last size served.
            size = bytes.length;
            return uri;
        }

        static int size;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row with the display name beep.mp3 and the served size,
            // whatever its projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {"beep.mp3", size});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }
    }
}
