/*
 * Shows recorded notification vibrations from a database cursor and lets the user turn recording
 * on or off and act on single entries. PatternCursorPresenter holds the stores. This fragment
 * calls it on resume, on a pull and on a fab tap, and as the presenter's AppsListView receives
 * showProgress, showCursor, hideProgress and the state and toast calls in return. showCursor swaps
 * the adapter's cursor and closes the one it replaces, so the adapter owns the cursor it holds.
 * Tapping an entry opens a dialog whose five choices block the app, edit its pattern, launch it,
 * send a report or copy the contact name.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import sk.melvadex.android.locale.LocaleHelper;
import sk.melvadex.android.decoration.DividerItemDecoration;
import sk.melvadex.android.mosby.mvp.MvpFragmentNative;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.Navigator;
import sk.melvadex.wear.feelthewear.adapters.VibrationsHistoryAdapter;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.model.dtos.NotificationVibration;
import sk.melvadex.wear.feelthewear.presenter.HistoryPatternCallback;
import sk.melvadex.wear.feelthewear.presenter.PatternCursorPresenter;
import sk.melvadex.wear.feelthewear.views.AppsListView;
import sk.melvadex.wear.feelthewear.model.data.MemoryWatchDataCache;
import sk.melvadex.wear.feelthewear.model.data.PreferencePatternStore;
import sk.melvadex.wear.feelthewear.model.data.SharedAppSettings;
import sk.melvadex.wear.feelthewear.model.data.VibrationHistoryStore;

/**
 * Vibration history list. It is its own AppsListView, so the presenter's view calls land in
 * the methods below.
 */
public class VibrationsHistoryFragment
    extends MvpFragmentNative<AppsListView, PatternCursorPresenter>
    implements AppsListView, SwipeRefreshLayout.OnRefreshListener,
               VibrationsHistoryAdapter.HistoryItemListener {

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and are usable only while the
     * view exists.
     */
    @BindView(R.id.swiperefresh) SwipeRefreshLayout m_SwipeRefresh;
    @BindView(R.id.recycler_view) RecyclerView m_RecyclerView;
    @BindView(android.R.id.title) TextView m_CenterText;
    @BindView(R.id.fab) FloatingActionButton m_Fab;
    @BindView(android.R.id.progress) View m_LoadingIndicator;

    /**
     * showCursor sets its cursor, observer registration, idColumn and dataValid directly.
     */
    VibrationsHistoryAdapter adapter;

    @Override
    public final PatternCursorPresenter createPresenter() {
        Activity activity = getActivity();
        // All four stores are built from the same activity and handed to one presenter.
        return new PatternCursorPresenter(activity,
                new VibrationHistoryStore(activity),
                new PreferencePatternStore(activity),
                new SharedAppSettings(activity),
                new MemoryWatchDataCache(activity)
        );
    }

    public static VibrationsHistoryFragment newInstance() {
        VibrationsHistoryFragment fragment = new VibrationsHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyLocale(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater appInflater = getActivity().getLayoutInflater();
        View view = appInflater.inflate(R.layout.fragment_vibrations_history, container, false);
        ButterKnife.bind(this, view);

        // Declares that content changes do not resize the RecyclerView itself, so it can skip
        // relayout of its own bounds.
        m_RecyclerView.setHasFixedSize(true);
        m_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        m_RecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // Taps on entries come back through onHistoryItemClick.
        adapter = new VibrationsHistoryAdapter(getActivity(), m_RecyclerView,this);
        m_RecyclerView.setAdapter(adapter);
        m_Fab.attachToRecyclerView(m_RecyclerView);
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
        PatternCursorPresenter presenter = this.presenter;
        // Each resume reloads the list with the centre indicator when history is on, and otherwise
        // shows the disabled screen.
        if (presenter.isViewAttached()) {
            if (presenter.cursorSource.isHistoryEnabled()) {
                presenter.loadPatternList(presenter.getView(), false);
            } else {
                presenter.getView().showHistoryDisabled();
            }
        }
    }

    @OnClick(R.id.fab)
    public void onClickFab(View v) {
        PatternCursorPresenter presenter = this.presenter;
        // The toggle's return value is taken as the new state. true reloads the list, false shows
        // the disabled screen.
        if (presenter.cursorSource.toggleHistoryEnabled()) {
            presenter.loadPatternList(presenter.getView(), false);
        } else {
            presenter.getView().showHistoryDisabled();
        }
    }

    @Override
    public final void onHistoryItemClick(final NotificationVibration item) {
        PatternCursorPresenter presenter = this.presenter;
        // Entries without a pattern do nothing. Otherwise the pattern goes to
        // patternStore.loadPattern before the action dialog opens.
        if (item.appVibratePattern != null) {
            presenter.patternStore.loadPattern(item.appVibratePattern);
            presenter.getView().showItemActions(item);
        }
    }

    @Override
    public final void onRefresh() {
        PatternCursorPresenter presenter = this.presenter;
        // true routes progress through the pull spinner, which hideProgress(true) later stops.
        presenter.loadPatternList(presenter.getView(), true);
    }

    @Override
    public final void showHistoryDisabled() {
        // Hides the list, turns off pull-to-refresh, shows the enable prompt and gives the fab
        // muted colours.
        m_RecyclerView.setVisibility(View.GONE);
        m_SwipeRefresh.setEnabled(false);
        m_CenterText.setVisibility(View.VISIBLE);
        m_LoadingIndicator.setVisibility(View.GONE);
        m_CenterText.setText(R.string.text__enable_vibrations_history);
        m_Fab.setColorNormalResId(R.color.bg_fab_muted);
        m_Fab.setColorPressedResId(R.color.bg_fab_muted_pressed);
        m_Fab.setImageResource(R.drawable.ic_history_white_24dp);
    }

    @Override
    public final void showNoRecords() {
        // Unlike showHistoryDisabled, this leaves pull-to-refresh and the loading indicator
        // unchanged and gives the fab the active colours.
        m_RecyclerView.setVisibility(View.GONE);
        m_CenterText.setVisibility(View.VISIBLE);
        m_CenterText.setText(R.string.text__vibrations_history_enabled_but_no_records_yet);
        m_Fab.setColorNormalResId(R.color.bg_fab_active);
        m_Fab.setColorPressedResId(R.color.bg_fab_active_pressed);
        m_Fab.setImageResource(R.drawable.ic_history_white_24dp);
    }

    /**
     * The flag picks the indicator: true uses the pull spinner, false the centre indicator.
     * hideProgress must get the same flag to clear it.
     */
    @Override
    public final void showProgress(boolean fromPull) {
        if (fromPull) {
            m_SwipeRefresh.setRefreshing(true);
        } else {
            m_LoadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void showCursor(Cursor cursor) {
        // swap the adapter's cursor, the replaced one is closed
        VibrationsHistoryAdapter historyAdapter = adapter;
        Cursor oldCursor;
        // Passing the cursor the adapter already holds changes nothing in the adapter and closes
        // nothing.
        if (cursor == historyAdapter.cursor) {
            oldCursor = null;
        } else {
            oldCursor = historyAdapter.cursor;
            // The observer is moved from the old cursor to the new one, so change notifications
            // follow the current data.
            if (oldCursor != null && historyAdapter.observer != null) {
                oldCursor.unregisterDataSetObserver(historyAdapter.observer);
            }
            historyAdapter.cursor = cursor;
            if (historyAdapter.cursor != null) {
                if (historyAdapter.observer != null) {
                    historyAdapter.cursor.registerDataSetObserver(historyAdapter.observer);
                }
                // The new cursor must have an _id column, or getColumnIndexOrThrow throws before
                // the adapter is marked valid.
                historyAdapter.idColumn = cursor.getColumnIndexOrThrow("_id");
                historyAdapter.dataValid = true;
                historyAdapter.notifyDataSetChanged();
            } else {
                // A null cursor marks the data invalid, sets the id column to -1, and still
                // refreshes the list.
                historyAdapter.idColumn = -1;
                historyAdapter.dataValid = false;
                historyAdapter.notifyDataSetChanged();
            }
        }
        if (oldCursor != null) {
            // The old cursor is closed only after the adapter has been switched away from it.
            oldCursor.close();
        }
        // The list state is shown even when the new cursor is null or has no rows.
        m_RecyclerView.setVisibility(View.VISIBLE);
        m_SwipeRefresh.setEnabled(true);
        m_CenterText.setVisibility(View.GONE);
        m_Fab.setColorNormalResId(R.color.bg_fab_active);
        m_Fab.setColorPressedResId(R.color.bg_fab_active_pressed);
        m_Fab.setImageResource(R.drawable.ic_history_white_24dp);
    }

    @Override
    public final void showItemActions(final NotificationVibration item) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dlg__vibrations_history_item_actions_title)
                .items(R.array.vibrations_history_item_clicked_entries)
                .autoDismiss(true)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override public final void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Each case acts on one position in the entries array: 0 blocks the app, 1
                        // edits its pattern, 2 launches it, 3 sends a report, 4 copies the contact
                        // name.
                        switch (position) {
                            case 0: {
                                PatternCursorPresenter presenter = VibrationsHistoryFragment.this.presenter;
                                AppVibratePattern pattern = item.appVibratePattern;
                                if (pattern != null) {
                                    // An app that is already blocked is not toggled, so this
                                    // choice can never unblock it.
                                    if (pattern.blocked) {
                                        presenter.getView().showAppAlreadyBlocked();
                                        break;
                                    }
                                    // The value returned by toggleBlocked is reported as the new
                                    // blocked state.
                                    boolean blocked = presenter.patternStore.toggleBlocked(pattern);
                                    presenter.getView().showAppBlocked(blocked);
                                }
                                break;
                            }
                            case 1: {
                                PatternCursorPresenter presenter = VibrationsHistoryFragment.this.presenter;
                                AppVibratePattern pattern = item.appVibratePattern;
                                // In advanced mode the full options screen opens. Otherwise the
                                // pattern picker opens with a callback that carries the presenter
                                // and this pattern.
                                if (presenter.settingsStore.isAdvancedMode()) {
                                    Navigator.showAdvancedAppOptions(pattern);
                                    break;
                                }
                                Navigator.showVibratePatternPicker(false, pattern.vibratePattern, true,
                                        new HistoryPatternCallback(presenter, pattern));
                                break;
                            }
                            case 2: {
                                PatternCursorPresenter presenter = VibrationsHistoryFragment.this.presenter;
                                Context context = presenter.appContext.get();
                                String packageName = item.appVibratePattern.packageName;
                                try {
                                    // getLaunchIntentForPackage returns null for a package with no
                                    // launch activity. Catching Throwable turns that, or a missing
                                    // context, into a toast instead of a crash.
                                    context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
                                } catch (Throwable e) {
                                    Toast.makeText(context, R.string.toast__cannot_launch_this_application, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                            case 3: {
                                PatternCursorPresenter presenter = VibrationsHistoryFragment.this.presenter;
                                // Needs a pattern to build a report. A false result from
                                // sendFeedbackEmail means no email app, and a missing pattern gives the
                                // no-data toast.
                                if (item != null && item.appVibratePattern != null) {
                                    // A false result is reported as no email app being found.
                                    if (!Navigator.sendFeedbackEmail(item)) {
                                        presenter.getView().showNoEmailApp();
                                    }
                                    break;
                                }
                                presenter.getView().showNoReportData();
                                break;
                            }
                            case 4: {
                                PatternCursorPresenter presenter = VibrationsHistoryFragment.this.presenter;
                                Context context = presenter.appContext.get();
                                // Copies through the system clipboard under the label "Contact
                                // Name". Both toasts are shown only when the view is attached.
                                if (context != null && item != null && item.contactName != null) {
                                    ClipData data = ClipData.newPlainText("Contact Name", item.contactName);
                                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(data);
                                    if (presenter.isViewAttached()) {
                                        presenter.getView().showContactNameCopied(item.contactName);
                                    }
                                    break;
                                }
                                if (presenter.isViewAttached()) {
                                    presenter.getView().showNoContactName();
                                }
                                break;
                            }
                            default: break;
                        }
                    }
                })
                .show();
    }

    @Override
    public final void showNoReportData() {
        Toast.makeText(getActivity(), R.string.toast__no_data_for_sending_report, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showNoEmailApp() {
        Toast.makeText(getActivity(), R.string.toast__no_email_app_was_found, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showAppBlocked(boolean blocked) {
        if (blocked) {
            Toast.makeText(getActivity(), R.string.toast__app_was_blocked, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.toast__app_was_unblocked, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void showAppAlreadyBlocked() {
        Toast.makeText(getActivity(), R.string.toast__app_is_already_blocked, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void hideProgress(boolean fromPull) {
        // The centre indicator is always hidden, and the pull spinner only when fromPull is true.
        // Example: hideProgress(false) after a pull leaves the spinner running.
        m_LoadingIndicator.setVisibility(View.GONE);
        if (fromPull) {
            m_SwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public final void showContactNameCopied(String contactName) {
        // The copied name is formatted into the message with the activity's string resources.
        Toast.makeText(getActivity(), getActivity().getString(R.string.toast__contact_name_was_copied_into_clipboard, contactName), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showNoContactName() {
        Toast.makeText(getActivity(), R.string.toast__notification_does_not_support_contacts, Toast.LENGTH_SHORT).show();
    }
}
