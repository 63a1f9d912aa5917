/*
 * Lists the sounds known to the watch in three sections and lets the user upload an audio file,
 * play a sound, copy its URI or delete it. Work goes to WatchDataSenderService through its static
 * start methods, and results come back as CustomPatternView calls from ChimeAlertPresenter. The
 * fab path goes through the presenter's view: a premium check, a storage permission request, then
 * the system audio picker. Its result in onActivityResult resolves a display name and starts the
 * upload. One shared upload dialog field is opened by showUploadDialog, moved and hidden by
 * showUploadProgress and showUploadFailed, and cleared by onDestroyView.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import sk.melvadex.android.locale.LocaleHelper;
import sk.melvadex.android.mosby.mvp.MvpFragmentNative;
import sk.melvadex.wear.feelthewear.Helpers;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.Navigator;
import sk.melvadex.wear.feelthewear.adapters.SoundsListAdapter;
import sk.melvadex.wear.feelthewear.billing.BillingManager;
import sk.melvadex.wear.feelthewear.presenter.ChimeAlertPresenter;
import sk.melvadex.wear.feelthewear.views.CustomPatternView;
import sk.melvadex.wear.feelthewear.model.data.MemoryWatchDataCache;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

/**
 * Sound list screen. It is its own CustomPatternView, so the presenter's view calls land in the
 * methods below.
 */
public class SoundsManagerFragment
    extends MvpFragmentNative<CustomPatternView, ChimeAlertPresenter>
    implements CustomPatternView, SwipeRefreshLayout.OnRefreshListener,
               SoundsListAdapter.SoundActionListener {

    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and set to null by the
     * generated binding's unbind. They are only usable while the view exists.
     */
    @BindView(R.id.swiperefresh) SwipeRefreshLayout m_SwipeRefresh;
    @BindView(R.id.recycler_view) RecyclerView m_RecyclerView;
    @BindView(R.id.fab) FloatingActionButton m_Fab;
    @BindView(android.R.id.progress) ProgressBar m_LoadingIndicator;
    @BindView(R.id.full_screen_warning) TextView m_FullScreenWarning;

    /**
     * Created in onCreateView. showSounds writes its section maps and items list directly rather
     * than through adapter methods.
     */
    SoundsListAdapter adapter;
    /**
     * Built on the first showUploadDialog and reused for later uploads. It is null before the
     * first upload and again after onDestroyView.
     */
    MaterialDialog uploadDialog;

    @Override
    public final ChimeAlertPresenter createPresenter() {
        // Each presenter gets the activity and its own newly built in-memory watch data cache.
        return new ChimeAlertPresenter(getActivity(), new MemoryWatchDataCache(getActivity()));
    }

    public static SoundsManagerFragment newInstance() {
        // The arguments bundle is empty, and nothing in this fragment reads it.
        SoundsManagerFragment fragment = new SoundsManagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied to the activity before the superclass runs. onStart applies it
        // again.
        LocaleHelper.applyLocale(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater instead of the one passed in. attachToRoot is
        // false because the fragment manager adds the returned view to the container itself.
        LayoutInflater appInflater = getActivity().getLayoutInflater();
        View view = appInflater.inflate(R.layout.fragment_sounds_manager, container, false);
        ButterKnife.bind(this, view);

        m_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reports play, copy and delete actions back to this fragment as its
        // SoundActionListener.
        adapter = new SoundsListAdapter(m_RecyclerView, this);
        m_RecyclerView.setAdapter(adapter);
        // Ties the fab to the list's scrolling so it hides and reappears as the list moves.
        m_Fab.attachToRecyclerView(m_RecyclerView);
        // A pull only asks the service for the list. The spinner stops in showSounds when the
        // list arrives.
        m_SwipeRefresh.setOnRefreshListener(this);
        m_SwipeRefresh.setColorSchemeResources(R.color.app_primary, R.color.app_accent);
        return view;
    }

    @Override
    public void onStart() {
        LocaleHelper.applyLocale(getActivity());
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.tab__sounds_manager__title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed together with the view so it does not outlive the window.
        // Clearing the field makes showUploadDialog build a fresh dialog against the next
        // activity.
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
    }

    @OnClick(R.id.fab)
    public void onClickAddNewSound() {
        // Actions go through the presenter's view, which is this fragment. Nothing happens when
        // the view is detached.
        ChimeAlertPresenter presenter = this.presenter;
        if (presenter.isViewAttached()) {
            CustomPatternView view = presenter.getView();
            // Users without premium only get the premium dialog and never reach the picker.
            if (BillingManager.getInstance(null).isPremium()) {
                // The permission request does not block. The picker is launched right after it,
                // whether or not the permission has been granted yet.
                if (!view.hasStoragePermission()) {
                    view.requestStoragePermission();
                }
                view.pickAudioFile();
            } else {
                view.showGoPremium();
            }
        }
    }

    @Override
    public final void onRefresh() {
        WatchDataSenderService.startRequestWatchMetaData(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // 8888 must match the request code passed in pickAudioFile.
        if (requestCode == 8888) {

            // A cancelled pick skips all of this and only reaches the superclass call.
            if (resultCode == Activity.RESULT_OK) {

                // Pick up the file here.
                Uri uri = resultData.getData();

                try {
                    ChimeAlertPresenter presenter = this.presenter;
                    String name = null;
                    Context context = getActivity();
                    // Name resolution depends on the scheme. File URIs use the last path segment,
                    // content URIs query the provider, and any other scheme leaves the name null.
                    if (context != null && uri != null) {
                        String scheme = uri.getScheme();
                        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                            name = uri.getLastPathSegment();
                        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                            // DISPLAY_NAME is tried first and TITLE second; if neither gives a
                            // value the name becomes "unknown". Example: DISPLAY_NAME null and
                            // TITLE "Bell" gives "Bell". Both null gives "unknown".
                            String[] projection = { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE };
                            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                            // Each branch below closes the cursor exactly once. An empty cursor is
                            // closed without setting a name, so the name stays null.
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                    name = cursor.getString(nameIndex);
                                    if (name == null) {
                                        nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
                                        if (nameIndex < 0) {
                                            name = "unknown";
                                            cursor.close();
                                        } else {
                                            name = cursor.getString(nameIndex);
                                            if (name == null) {
                                                name = "unknown";
                                                cursor.close();
                                            } else {
                                                cursor.close();
                                            }
                                        }
                                    } else {
                                        cursor.close();
                                    }
                                } else {
                                    cursor.close();
                                }
                            }
                        }
                    }
                    Activity activity = getActivity();
                    // With no URI, only the empty-file toast is shown. Otherwise the progress
                    // dialog is opened before the upload starts, so the showUploadProgress updates
                    // have a dialog to move.
                    if (uri == null) {
                        presenter.getView().showCannotUploadEmptyFile();
                    } else {
                        presenter.getView().showUploadDialog();
                        // The name may still be null here, for example after an empty cursor or an
                        // unhandled scheme. It is passed on as it is.
                        WatchDataSenderService.startUploadAudio(activity, uri, name);
                    }
                } catch (SecurityException e) {
                    Toast.makeText(getActivity(), R.string.toast__app_needs_permission_READ_EXTERNAL_STORAGE, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Reached for every request code, so results meant for other requests still get to the
        // superclass.
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public final void pickAudioFile() {
        // ACTION_GET_CONTENT with an audio MIME filter lets any app that offers audio content
        // answer. The chosen URI arrives in onActivityResult under the same request code.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(intent, 8888);
    }

    @Override
    public final void showUploadFailed() {
        // This is reached on upload failure. hide keeps the instance, so showUploadDialog can
        // reuse it.
        if (uploadDialog != null) {
            uploadDialog.hide();
        }

        Toast.makeText(getActivity(), R.string.toast__audio_file_upload_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void showCannotUploadEmptyFile() {
        Toast.makeText(getActivity(), R.string.toast__cannot_upload_empty_file, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void showUploadDialog() {
        // The first call builds a determinate dialog with a maximum of 100 and min/max text shown.
        // Later calls reset that same instance to 0 and show it again.
        if (uploadDialog == null) {
            uploadDialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.dlg__upload_sound__title)
                    .progress(false, 100, true)
                    .show();
        } else {
            uploadDialog.setProgress(0);
            uploadDialog.show();
        }
    }

    @Override
    public final void showUploadProgress(int sent) {
        // Each progress report also asks for watch metadata, so the list refreshes while the
        // upload runs and after it ends.
        WatchDataSenderService.startRequestWatchMetaData(getActivity());

        if (uploadDialog != null) {
            // Values below 100 move the bar, and 100 or more resets and hides the dialog. Example:
            // 40 sets the bar to 40. 100 hides the dialog and shows the success toast. 120 hides
            // it with no toast.
            if (sent < 100) {
                Log.d("FTW", "progress: " + sent);
                uploadDialog.setProgress(sent);
            } else {
                uploadDialog.setProgress(0);
                uploadDialog.hide();
            }
        }

        // Only exactly 100 counts as success, and the toast appears even when no dialog exists.
        if (sent == 100) {
            Toast.makeText(getActivity(), R.string.toast__audio_file_upload_successful, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the list, pull-to-refresh and the button together. showSounds makes all three
     * visible again.
     */
    @Override
    public final void hideSounds() {
        // Only the visibility changes, so the adapter keeps its items until the next showSounds.
        m_SwipeRefresh.setVisibility(View.GONE);
        m_RecyclerView.setVisibility(View.GONE);
        m_Fab.setVisibility(View.GONE);
    }

    @Override
    public final void showNoSpeakerWarning() {
        // Only the warning's visibility changes here. Hiding the list is left to hideSounds.
        m_FullScreenWarning.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideNoSpeakerWarning() {
        m_FullScreenWarning.setVisibility(View.GONE);
    }

    @Override
    public final void showLoading() {
        m_LoadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideLoading() {
        m_LoadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public final void showGoPremium() {
        // Back to the tabs first, so the dialog's Marker reaches their presenter (Premium tab).
        getFragmentManager().popBackStack();
        Navigator.showGoPremiumDialog();
    }

    @Override
    public final void showSoundUriCopied(String name) {
        Resources res = getActivity().getResources();
        // A null name is formatted as an empty string, so the message still shows.
        Toast.makeText(getActivity(), res.getString(R.string.toast__sound_uri_was_copied_into_clipboard, name == null ? "" : name), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showSoundUriCopyFailed(String name) {
        Resources res = getActivity().getResources();
        Toast.makeText(getActivity(), res.getString(R.string.toast__could_not_copy_sound_uri_into_clipboard, name == null ? "" : name), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void requestStoragePermission() {
        // The request is made on the activity, so the permission result goes to the activity's
        // callback and not to this fragment.
        ActivityCompat.requestPermissions(
                getActivity(),
                new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                3
        );
    }

    @Override
    public final boolean hasStoragePermission() {
        // Any state other than PERMISSION_GRANTED, whether denied or never asked, returns false.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final void onDeleteSound(String item, final String uri) {
        final Activity activity = getActivity();
        // Returns without a dialog when the fragment or its activity is going away, so no dialog
        // is built for a window that is closing.
        if (activity == null || isDetached() || isRemoving() || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        String text = activity.getResources().getString(R.string.dlg__delete_sound__text, item);
        // Deletion happens only on the positive button. The negative button just dismisses the
        // dialog.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dlg__delete_sound__title)
                .content(text)
                .positiveText(R.string.dlg__delete_sound__positive)
                .negativeText(R.string.dlg__delete_sound__negative)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        // The activity and uri captured here are used when the button is pressed,
                        // after this method has returned.
                        WatchDataSenderService.startDeleteAudio(activity, Uri.parse(uri));
                    }
                })
                .show();
    }

    @Override
    public final void onPlaySound(String uri) {
        Activity activity = getActivity();
        if (activity == null || isDetached() || isRemoving() || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // Only the uri changes from call to call here. The other arguments are fixed.
        WatchDataSenderService.startSendFeel(activity, null, uri, -1);
    }

    @Override
    public final void onCopyUri(String item, String uri) {
        ChimeAlertPresenter presenter = this.presenter;
        // The clipboard write uses the presenter's appContext rather than the activity. Either
        // outcome is reported only if the view is still attached.
        if (Helpers.copyToClipboard(presenter.appContext.get(), "Sound", uri)) {
            if (presenter.isViewAttached()) {
                presenter.getView().showSoundUriCopied(item);
            }
        } else {
            if (presenter.isViewAttached()) {
                presenter.getView().showSoundUriCopyFailed(item);
            }
        }
    }

    /**
     * Parameter order is not section order: userSounds fills the custom section. Null maps count
     * as empty.
     */
    @Override
    public final void showSounds(Map<String, String> notificationSounds, Map<String, String> ringtoneSounds, Map<String, String> userSounds) {
        // Shows all three views again, undoing hideSounds, and stops the pull spinner.
        m_SwipeRefresh.setVisibility(View.VISIBLE);
        m_RecyclerView.setVisibility(View.VISIBLE);
        m_Fab.setVisibility(View.VISIBLE);
        m_SwipeRefresh.setRefreshing(false);
        SoundsListAdapter soundsAdapter = adapter;
        // Each map is copied, so the removals below and later changes by the caller do not affect
        // each other.
        soundsAdapter.customSounds = userSounds != null ? new HashMap<>(userSounds) : new HashMap<String, String>();
        soundsAdapter.notificationSounds = notificationSounds != null ? new HashMap<>(notificationSounds) : new HashMap<String, String>();
        soundsAdapter.ringtoneSounds = ringtoneSounds != null ? new HashMap<>(ringtoneSounds) : new HashMap<String, String>();
        // sounds of the custom map are listed only once, in the custom section
        soundsAdapter.notificationSounds.keySet().removeAll(soundsAdapter.customSounds.keySet());
        // Only custom keys are removed. A key in both notification and ringtone sounds stays in
        // both. Example: user {a}, notification {a, b}, ringtone {b} gives custom a,
        // notification b, ringtone b.
        soundsAdapter.ringtoneSounds.keySet().removeAll(soundsAdapter.customSounds.keySet());
        // items is rebuilt in this order: hint, custom header, custom keys, notification header,
        // notification keys, ringtone header, ringtone keys. Headers are added even for empty
        // sections. Keys within a section follow HashMap iteration order.
        soundsAdapter.items.clear();
        soundsAdapter.items.add(soundsAdapter.hintText);
        soundsAdapter.items.add(soundsAdapter.customHeader);
        soundsAdapter.items.addAll(soundsAdapter.customSounds.keySet());
        soundsAdapter.items.add(soundsAdapter.notificationHeader);
        soundsAdapter.items.addAll(soundsAdapter.notificationSounds.keySet());
        soundsAdapter.items.add(soundsAdapter.ringtoneHeader);
        soundsAdapter.items.addAll(soundsAdapter.ringtoneSounds.keySet());
        soundsAdapter.notifyDataSetChanged();
    }
}
