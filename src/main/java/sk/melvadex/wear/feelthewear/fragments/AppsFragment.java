/*
 * Shows the installed apps with their vibration patterns and lets the user pick a pattern, block
 * an app, test its vibration or mute all vibrations. The fragment is both the view and the
 * listener for a VibratePatternPresenter built in createPresenter. List and button callbacks read
 * presenter state (settings, loaded patterns, search query) and then call Navigator, change
 * settings or ask the presenter to load patterns. Loaded patterns come back through
 * showPatternLists and hideLoading. onResume picks one of three screens: a notification-access
 * button, the already loaded lists, or a loading state that starts a load; search text arrives as
 * EventBus events, which are received only between onResume and onPause.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melnykov.fab.FloatingActionButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sk.melvadex.android.locale.LocaleHelper;
import sk.melvadex.android.decoration.DividerItemDecoration;
import sk.melvadex.android.mosby.mvp.MvpFragmentNative;
import sk.melvadex.wear.feelthewear.BaseMainActivity;
import sk.melvadex.wear.feelthewear.MyNotificationListenerService;
import sk.melvadex.wear.feelthewear.Navigator;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.adapters.AppsListAdapter;
import sk.melvadex.wear.feelthewear.appwidgets.VibrationToggleAppWidget;
import sk.melvadex.wear.feelthewear.billing.BillingManager;
import sk.melvadex.wear.feelthewear.model.data.MemoryWatchDataCache;
import sk.melvadex.wear.feelthewear.model.data.PersistingPatternStore;
import sk.melvadex.wear.feelthewear.model.data.PreferencePatternStore;
import sk.melvadex.wear.feelthewear.model.data.SharedAppSettings;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.model.holders.StringInt;
import sk.melvadex.wear.feelthewear.presenter.PatternCallback;
import sk.melvadex.wear.feelthewear.presenter.VibratePatternPresenter;
import sk.melvadex.wear.feelthewear.views.AppOptionsView;
import sk.melvadex.wear.feelthewear.vibration.PendingVibration;

public class AppsFragment extends MvpFragmentNative<AppOptionsView, VibratePatternPresenter> implements SwipeRefreshLayout.OnRefreshListener, AppsListAdapter.AppActionListener, AppOptionsView {

	/**
	 * These fields are filled by AppsFragment_ViewBinding when onCreateView calls
	 * ButterKnife.bind, so they are unset before that.
	 */
	@BindView(R.id.recycler_view)
	RecyclerView			m_RecyclerView;
	@BindView(R.id.swiperefresh)
	SwipeRefreshLayout		m_SwipeRefresh;
	@BindView(R.id.btn_check_notifications_permission)
	AppCompatButton			m_ButtonCheckNotificationPermission;
	@BindView(android.R.id.progress)
	ProgressBar				m_LoadingIndicator;
	@BindView(R.id.fab)
	FloatingActionButton	m_Fab;

	/**
	 * Holds the app lists that showPatternLists refills; created in onCreateView.
	 */
	private AppsListAdapter	adapter;

	@Override
	public VibratePatternPresenter createPresenter() {
		// The same PreferencePatternStore instance goes into PersistingPatternStore and straight
		// into the presenter, so both work on one object.
		final Activity activity = getActivity();
		final PreferencePatternStore prefsStore = new PreferencePatternStore(activity);
		final PersistingPatternStore persistingStore = new PersistingPatternStore(activity, prefsStore);
		final SharedAppSettings settings = new SharedAppSettings(activity);
		return new VibratePatternPresenter(activity, persistingStore, prefsStore, settings, new MemoryWatchDataCache(activity), new PendingVibration(activity));
	}

	public static AppsFragment newInstance() {
		return new AppsFragment();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The locale is applied before super.onCreate, and again before super.onStart, so each
		// create and restart runs with the chosen locale.
		LocaleHelper.applyLocale(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_apps, container, false);

		// Binding must come first; every step below uses the bound fields.
		ButterKnife.bind(this, view);

		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		m_RecyclerView.setHasFixedSize(true);

		// use a linear layout manager
		m_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		m_RecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

		// Any scroll state change hides the soft keyboard.
		m_RecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final RecyclerView v, final int newState) {
				// The presenter only hands out its view while attached, so scroll events that
				// arrive otherwise are ignored.
				if (presenter.isViewAttached()) {
					presenter.getView().hideKeyboard();
				}
			}
		});

		adapter = new AppsListAdapter(m_RecyclerView, this);
		// RecyclerView accepts setHasStableIds only before the adapter has observers, so this must
		// precede setAdapter.
		adapter.setHasStableIds(true);
		m_RecyclerView.setAdapter(adapter);

		// Lets the FAB react to the list's scrolling.
		m_Fab.attachToRecyclerView(m_RecyclerView);

		// Pull-to-refresh calls onRefresh; hideLoading is what stops the swipe spinner again.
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
		// Paired with the unregister in onPause; EventBus rejects registering the same subscriber
		// twice, so the pair must stay balanced.
		EventBus.getDefault().register(this);
		if (presenter.isViewAttached()) {
			final AppOptionsView view = presenter.getView();
			// false updates the FAB to the stored mute state without a toast.
			view.showVibrationsMuted(presenter.settings.isVibrationsMuted(), false);
			if (presenter.settings.isNotificationAccessGranted()) {
				// With access granted there are three outcomes: the toggle button, cached patterns
				// shown at once, or a fresh load.
				if (presenter.settings.isNotificationListenerConnected()) {
					view.showNotificationAccessToggle();
				} else if (presenter.patterns != null) {
					// patterns are already loaded, show them right away
					view.showList();
					view.hideLoading();
					// presenter.patterns fill the legacy list, apps matching the stored search
					// fill the special-case list, and all patterns fill the installed list.
					view.showPatternLists(presenter.patterns, presenter.patternStore.findPatternsMatching(presenter.searchQuery),
							presenter.patternStore.getAllPatterns());
				} else {
					// showList hides the access button and enables swipe and FAB; hideList then
					// makes the list invisible so only the progress bar shows until loadPatterns
					// delivers results.
					view.showList();
					view.hideList();
					view.showLoading();
					presenter.loadPatterns(view, presenter.searchQuery);
				}
			} else {
				view.showNotificationAccessRequest();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Search events sent while paused are not received, because of this unregister.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onRefresh() {
		presenter.reload();
	}

	// ********************************************************
	// *************** UI LISTENERS
	// ********************************************************

	@OnClick(R.id.btn_check_notifications_permission)
	public void onClickNotificationsPermission(final View view) {
		Navigator.openNotificationListenerSettings();
	}

	@OnClick(R.id.fab)
	public void onClickFab(final View view) {
		// toggleVibrationsMuted returns the new state. Passing true makes showVibrationsMuted show
		// a toast.
		final boolean muted = presenter.settings.toggleVibrationsMuted();
		if (presenter.isViewAttached()) {
			presenter.getView().showVibrationsMuted(muted, true);
		}
	}

	@Override
	public void onItemClick(final AppVibratePattern data, final int adapterPosition) {
		// A null or empty permission array counts as all granted.
		boolean hasAllPermissions = true;
		if (data.permissions != null && data.permissions.length != 0) {
			for (final String permission : data.permissions) {
				if (ContextCompat.checkSelfPermission(presenter.appContext, permission) != PackageManager.PERMISSION_GRANTED) {
					hasAllPermissions = false;
					break;
				}
			}
		}
		// Branch order matters: a missing permission stops everything else, then advanced mode
		// opens the advanced options, then the premium check for one package, and only then the
		// pattern picker.
		if (!hasAllPermissions) {
			// explain the missing permissions first when the system asks for a rationale
			boolean showRationale = false;
			// A rationale is shown if any missing permission is one the system says needs
			// explaining.
			if (data.permissions != null && data.permissions.length != 0) {
				for (final String permission : data.permissions) {
					if (ContextCompat.checkSelfPermission(presenter.appContext, permission) != PackageManager.PERMISSION_GRANTED
							&& presenter.getView().shouldShowPermissionRationale(permission)) {
						showRationale = true;
						break;
					}
				}
			}
			if (showRationale) {
				presenter.getView().showPermissionsRationale(data);
			}
			// The request is sent whether or not the rationale toast was shown; ActivityCompat
			// delivers the result to the activity, not to this fragment.
			presenter.getView().requestPermissions(data);
		} else if (presenter.settings.isAdvancedMode()) {
			Navigator.showAdvancedAppOptions(data);
		} else if ("com.example.ftw.all".equals(data.packageName) && !BillingManager.getInstance(null).isPremium()) {
			Navigator.showGoPremiumDialog();
		} else {
			Navigator.showVibratePatternPicker(false, data.vibratePattern, true, new PatternCallback(presenter, data, adapterPosition));
		}
	}

	@Override
	public void onItemLongClick(final AppVibratePattern data, final int adapterPosition) {
		// A null row is ignored.
		if (data != null) {
			if (!BillingManager.getInstance(null).isPremium()) {
				presenter.getView().showBlockingNotAvailable();
			} else {
				// The returned flag picks the toast: true shows the blocked message, false the
				// unblocked one.
				final boolean blocked = presenter.patternWriter.toggleBlocked(data);
				presenter.getView().showAppBlocked(blocked);
				// A negative position (RecyclerView reports -1 when a row has none) cannot be
				// updated in place, so the lists are reloaded with the current search instead.
				if (adapterPosition >= 0) {
					presenter.getView().updatePatternAt(adapterPosition, data);
				} else {
					presenter.loadPatterns(presenter.getView(), presenter.searchQuery);
				}
			}
		}
	}

	@Override
	public void onTestVibrate(final AppVibratePattern data) {
		if (data != null) {
			// Blocked apps are never test-vibrated; a toast is shown instead.
			if (data.blocked) {
				presenter.getView().showCannotTestBlockedApp();
			} else {
				// -2 means the app has no custom volume set
				final int volume = data.customSoundVolume != -2 ? data.customSoundVolume
						: MyNotificationListenerService.resolveSoundVolume(presenter.appContext,
								PreferenceManager.getDefaultSharedPreferences(presenter.appContext), null, data.packageName, null);
				// setVibration must run before call so it uses this app's pattern, sound and volume.
				presenter.vibrationSender.setVibration(data.vibratePattern, data.soundUri, volume);
				presenter.vibrationSender.call();
			}
		}
	}

	// ********************************************************
	// ******************** LOADING VIEWS
	// ********************************************************

	@Override
	public void showLoading() {
		// Only the progress bar is shown here; hideLoading also stops the swipe spinner.
		m_LoadingIndicator.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		final Activity activity = getActivity();
		// Checked before posting and again inside the runnable, since the fragment or activity may
		// be torn down between posting and running.
		if (activity != null && !isDetached() && !isRemoving() && !activity.isDestroyed() && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isDetached() && !isRemoving() && !activity.isDestroyed() && !activity.isFinishing()) {
						// The bound views may be unset; the null check skips the update then.
						if (m_SwipeRefresh != null && m_LoadingIndicator != null) {
							m_SwipeRefresh.setRefreshing(false);
							m_LoadingIndicator.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	@Override
	public void hideList() {
		// INVISIBLE keeps the list's layout space, unlike the GONE used by the access screens.
		m_RecyclerView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showVibrationsMuted(final boolean isVibrateForAllMuted, boolean showToast) {
		if (!isDetached()) {
			if (isVibrateForAllMuted) {
				// Normal color, pressed color and icon all switch together with the muted state.
				m_Fab.setColorNormalResId(R.color.bg_fab_muted);
				m_Fab.setColorPressedResId(R.color.bg_fab_muted_pressed);
				m_Fab.setImageResource(R.drawable.ic_fab_vibrate_watch_muted);
			} else {
				m_Fab.setColorNormalResId(R.color.bg_fab_active);
				m_Fab.setColorPressedResId(R.color.bg_fab_active_pressed);
				m_Fab.setImageResource(R.drawable.ic_fab_vibrate_watch);
			}
			// showToast is true only on a FAB click. Muting shows a long toast, unmuting a short
			// one.
			if (showToast) {
				if (isVibrateForAllMuted) {
					Toast.makeText(getActivity(), R.string.toast_vibrations_disabled, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), R.string.toast_vibrations_enabled, Toast.LENGTH_SHORT).show();
				}
			}
			// The widget is told to refresh on every call, with or without a toast, so it matches
			// the FAB.
			VibrationToggleAppWidget.sendUpdateBroadcast(getActivity());
		}
	}

	@Override
	public void showPatternLists(final List<AppVibratePattern> withPattern, final List<AppVibratePattern> specialCase, final List<AppVibratePattern> remainingApps) {
		final Activity activity = getActivity();
		if (activity != null && !isDetached()) {
			// The adapter lists are changed only on the UI thread; the fragment state is checked
			// again when the runnable runs.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getView() != null && !activity.isFinishing() && !isDetached()) {
						m_RecyclerView.setVisibility(View.VISIBLE);

						// Each list is cleared before refilling, so a null argument leaves that
						// list empty rather than stale.
						adapter.specialCaseApps.clear();
						if (specialCase != null) {
							adapter.specialCaseApps.addAll(specialCase);
						}
						adapter.notifyDataSetChanged();

						adapter.installedApps.clear();
						if (remainingApps != null) {
							adapter.installedApps.addAll(remainingApps);
						}
						adapter.notifyDataSetChanged();

						adapter.legacyApps.clear();
						if (withPattern != null) {
							adapter.legacyApps.addAll(withPattern);
						}
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void showBlockingNotAvailable() {
		final Activity activity = getActivity();
		if (activity != null && !isDetached()) {
			// Shown from onItemLongClick when the user is not premium.
			Toast.makeText(activity, R.string.toast__app_can_be_blocked_when_global_pattern_is_set, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void showAppBlocked(final boolean blocked) {
		final Activity activity = getActivity();
		if (activity != null && !isDetached()) {
			if (blocked) {
				Toast.makeText(activity, R.string.toast__app_was_blocked, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, R.string.toast__app_was_unblocked, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void updatePatternAt(final int adapterPosition, final AppVibratePattern data) {
		if (!isDetached()) {
			// A negative position falls back to refreshing every row.
			if (adapterPosition >= 0) {
				adapter.notifyItemChanged(adapterPosition);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	// ********************************************************
	// ******************** ERROR VIEWS
	// ********************************************************

	@Override
	public void showNotificationAccessRequest() {
		if (!isDetached()) {
			// This differs from showNotificationAccessToggle only in the button text.
			m_ButtonCheckNotificationPermission.setVisibility(View.VISIBLE);
			m_ButtonCheckNotificationPermission.setText(R.string.btn_notifications_listener_enable_permission);
			// GONE frees the list's space for the access button.
			m_RecyclerView.setVisibility(View.GONE);
			m_LoadingIndicator.setVisibility(View.GONE);
			m_SwipeRefresh.setEnabled(false);
			m_Fab.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void showList() {
		// The loading indicator is left unchanged; hideLoading hides it.
		if (!isDetached()) {
			m_ButtonCheckNotificationPermission.setVisibility(View.GONE);
			m_RecyclerView.setVisibility(View.VISIBLE);
			m_SwipeRefresh.setEnabled(true);
			m_Fab.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showNotificationAccessToggle() {
		if (!isDetached()) {
			// Swipe is disabled so pull-to-refresh cannot start a load while this screen shows.
			m_ButtonCheckNotificationPermission.setVisibility(View.VISIBLE);
			m_ButtonCheckNotificationPermission.setText(R.string.btn_notifications_listener_toggle_permission);
			m_RecyclerView.setVisibility(View.GONE);
			m_LoadingIndicator.setVisibility(View.GONE);
			m_SwipeRefresh.setEnabled(false);
			m_Fab.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void showCannotTestBlockedApp() {
		final Activity activity = getActivity();
		if (activity != null && !isDetached()) {
			Toast.makeText(activity, R.string.toast__cannot_test_app_is_blocked_instructions_to_unblock, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void hideKeyboard() {
		final Activity activity = getActivity();
		final View view = getView();
		// Hiding the keyboard needs the window token of the fragment's root view, so both the view
		// and activity must exist.
		if (activity != null && view != null && !activity.isFinishing() && !isDetached()) {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void showPermissionsRationale(final AppVibratePattern data) {
		final Activity activity = getActivity();
		final View view = getView();
		if (activity != null && view != null && !activity.isFinishing() && !isDetached()) {
			final StringBuilder builder = new StringBuilder();
			// Expects a non-null permission array, which onItemClick guarantees before calling
			// here. Each permission is cut to its last dotted segment and joined with " & ", e.g.
			// android.permission.READ_CONTACTS and android.permission.CALL_PHONE become
			// "READ_CONTACTS & CALL_PHONE".
			for (int i = 0; i < data.permissions.length; i++) {
				String[] pieces = data.permissions[i].split("\\.");
				if (pieces.length > 0) {
					builder.append(pieces[pieces.length - 1]);
				}
				if (i != data.permissions.length - 1) {
					builder.append(" & ");
				}
			}
			// trim removes only outer whitespace; the separators stay inside the joined text.
			Toast.makeText(activity, activity.getResources().getString(R.string.toast__app_needs_permission_description, data.appName, builder.toString().trim()), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void showPermissionsDenied() {
		final Activity activity = getActivity();
		final View view = getView();
		if (activity != null && view != null && !activity.isFinishing() && !isDetached()) {
			Toast.makeText(activity, R.string.toast__app_permissions_denied, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean shouldShowPermissionRationale(final String permission) {
		// The answer comes from the activity, which also receives the permission request.
		return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
	}

	@Override
	public void requestPermissions(final AppVibratePattern data) {
		// Uses the permissions and request code stored on the row data.
		ActivityCompat.requestPermissions(getActivity(), data.permissions, data.permissionRequestCode);
	}

	/**
	 * Delivered on the main thread. Only events with index TabIds.APPS change the selected sound and
	 * trigger a reload.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final StringInt event) {
		if (BaseMainActivity.TabIds.APPS == event.index) {
			// The query is kept on the presenter even when no view is attached, so onResume and
			// long-click reloads reuse the same filter.
			presenter.searchQuery = event.name;
			if (presenter.isViewAttached()) {
				presenter.loadPatterns(presenter.getView(), presenter.searchQuery);
			}
		}
	}

}
