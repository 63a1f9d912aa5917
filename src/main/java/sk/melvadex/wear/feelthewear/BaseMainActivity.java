/*
 * Main phone-side screen that hosts the tabbed fragment UI, shows the connection state of the
 * paired watch and offers to install or update the companion app on it. createPresenter builds the
 * WatchSettingsPresenter and the WearClient that reports to it. onResume and onPause then connect
 * and disconnect that client, refresh the presenter's state, and register and unregister a
 * receiver that re-queries purchases. The presenter drives the header through showWatchState,
 * which picks among phone-only, connecting, info and install/update displays. Version callbacks
 * seed or migrate preference values, and installWearApp asks each connected watch, through a
 * remote-intent broadcast, to open the store page, with the outcome reported to resultReceiver.
 */
package sk.melvadex.wear.feelthewear;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.wearable.Node;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import sk.melvadex.android.icons.IconCache;
import sk.melvadex.android.locale.LocaleHelper;
import sk.melvadex.android.wear.AppVersion;
import sk.melvadex.android.wear.WearClient;
import sk.melvadex.android.wear.WearConnector;
import sk.melvadex.wear.feelthewear.billing.BillingManager;
import sk.melvadex.wear.feelthewear.fragments.MainTabsPagerFragment;
import sk.melvadex.wear.feelthewear.model.data.MemoryWatchDataCache;
import sk.melvadex.wear.feelthewear.model.data.SharedAppSettings;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.model.holders.ArrayHolder;
import sk.melvadex.wear.feelthewear.presenter.WatchSettingsPresenter;
import sk.melvadex.wear.feelthewear.mvp.state.ViewState;
import sk.melvadex.wear.feelthewear.views.ContactPickerView;
import sk.melvadex.wear.feelthewear.services.FeelTheWearService;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

public class BaseMainActivity extends MvpActivity implements AppVersion.VersionListener, ContactPickerView {

    /**
     * These views are bound by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.toolbar)
    Toolbar m_Toolbar;

    @BindView(R.id.text_view_watch_info)
    TextView m_WatchInfo;

    @BindView(R.id.btn_install_wear_app)
    Button m_InstallWearAppButton;

    private WearConnector wearClient;

    /**
     * The no-argument Handler is tied to the thread that constructs the activity, so results
     * arrive there and can show toasts.
     */
    private final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {

            Log.d("FTW", "onReceiveResult: " + resultCode);

            // Only codes 0 and 1 produce a toast. Any other code is just logged above.
            switch (resultCode) {
                case 0: {
                    Toast.makeText(getApplicationContext(), R.string.toast__watch_play_store_opened, Toast.LENGTH_SHORT).show();
                }
                break;

                case 1: {
                    Toast.makeText(getApplicationContext(), R.string.toast__connected_watch_is_not_wear_2, Toast.LENGTH_SHORT).show();
                }
                break;

                default: {
                    new IllegalStateException("Unexpected result after opening Play Store on watch: " + resultCode);
                }
                break;
            }
        }
    };

    static {
        // Runs once when the class loads, before any instance exists, so vector resources are
        // enabled before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Reads two per-package preference keys. For example, package "com.foo" uses
     * "pattern_name:com.foo" and "pattern:com.foo". A missing key yields null, and that null is
     * passed on to the formatting helpers.
     */
    public static AppVibratePattern loadVibratePattern(final String packageName, final SharedPreferences preferences){

        final AppVibratePattern instance = new AppVibratePattern();

        instance.packageName = packageName;

        instance.vibratePatternName = preferences.getString("pattern_name:" + instance.packageName, null);
        instance.vibratePatternNameSpannable = Notifications.PatternFormat.colorizePattern(instance.vibratePatternName);

        instance.vibratePatternString = preferences.getString("pattern:" + instance.packageName, null);
        instance.vibratePattern = Notifications.PatternFormat.parsePattern(instance.vibratePatternString);

        return instance;
    }

    @Override
    public final MvpPresenter createPresenter() {

        final WatchSettingsPresenter presenter = new WatchSettingsPresenter(
            new SharedAppSettings(this),
            new MemoryWatchDataCache(this)
        );

        // onResume, onPause, installWearApp and onDestroy use wearClient, which is only
        // assigned here.
        this.wearClient = new WearClient(this, "ftw_wear_app_installed", "/meta");
        // The presenter receives the client's events, which links watch connectivity to the view
        // state.
        this.wearClient.setListener(presenter);

        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These calls run before setContentView, so any locale applied here is already set when
        // the layout is inflated.
        LocaleHelper.setSupportedLocales(getResources().getStringArray(R.array.app_language_values));
        LocaleHelper.setPrefKey("app_language");

        LocaleHelper.applyLocale(this);

        // A weak reference lets the static holder point at this activity without keeping it alive
        // after it is destroyed.
        Navigator.currentActivity = new WeakReference<>(this);

        setContentView(R.layout.activity_main);
        // Binding must follow setContentView, because the bound views exist only after inflation.
        ButterKnife.bind(this);

        AppVersion.checkVersion(this, this);

        this.getDelegate().setSupportActionBar(this.m_Toolbar);

        // Called only for its side effect; the returned instance is discarded.
        BillingManager.getInstance(this);

        IconCache.putResourceId("sk.samplecoder.ftw.calendar.reminders", R.drawable.ic_calendar_clock_white_48dp);
        IconCache.putResourceId("com.example.ftw.all", R.drawable.ic_apps_white_48dp);
        IconCache.putResourceId("com.example.ftw.phonecall2", R.drawable.ic_phone_in_talk_white_48dp);
        IconCache.putResourceId("com.example.ftw.phonecall", R.drawable.ic_phone_in_talk_white_48dp);
        IconCache.setTintColor(ContextCompat.getColor(this, R.color.app_accent));

        // The tabs fragment is added only on first creation. After recreation the framework
        // restores it, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.main_fragment_container, MainTabsPagerFragment.newInstance());
            transaction.commit();
        }

        // The header shows the connecting state until the presenter reports a real state.
        showConnectingState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        final BillingManager billingManager = BillingManager.getInstance(this);
        // The billing helper gets the first chance at the result. If it is absent or does not
        // handle the result, normal dispatch runs.
        final boolean handled = billingManager.billingHelper != null
                && billingManager.billingHelper.handleActivityResult(requestCode, resultCode, data);
        if(!handled){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.btn_install_wear_app)
    public void onClickInstallWearApp(final View view){

        this.installWearApp();
    }

    @Override
    public final void onFirstRun() {

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // The generated IV is stored as URL-safe Base64 without line breaks, so it fits in a
        // single preference string.
        final String encIv = Base64.encodeToString(Notifications.Crypto.generateIv(), Base64.URL_SAFE | Base64.NO_WRAP);
        editor.putString("encryption_initialization_vector", encIv);

        editor.apply();
    }

    @Override
    public final void onUpgrade(final int previousVersion) {

        // The thresholds are checked independently, so every applicable step runs. Example:
        // upgrading from 20 runs the <22, <27 and <40 blocks, and upgrading from 30 runs only the
        // <40 block.
        if (previousVersion < 22) {

            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

            editor.remove("premium");

            final String encIv = Base64.encodeToString(Notifications.Crypto.generateIv(), Base64.URL_SAFE | Base64.NO_WRAP);
            editor.putString("encryption_initialization_vector", encIv);

            editor.apply();
        }

        if(previousVersion < 27){
            PreferenceManager.getDefaultSharedPreferences(this).edit().remove("warning:regular_hourly_chime_battery_warning").apply();
        }

        if(previousVersion < 40){
            WatchDataSenderService.startSyncPrefs(this);
        }

        // Versions 51 and 52 trigger another preference sync even though they are past the <40
        // threshold.
        if(previousVersion == 51 || previousVersion == 52){
            WatchDataSenderService.startSyncPrefs(this);
        }
    }

    @Override
    protected void onStart() {

        // The locale is reapplied before super.onStart, so it is in place before the start-related
        // work that follows.
        LocaleHelper.applyLocale(this);

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        FeelTheWearService.updateServiceState(this);

        WatchDataSenderService.startSyncPrefs(this);

        // This cast holds because createPresenter returns a WatchSettingsPresenter. The refresh,
        // display and scheduling steps run only while a view is attached.
        final WatchSettingsPresenter presenter = (WatchSettingsPresenter) this.presenter;
        if (presenter.isViewAttached()) {
            presenter.refreshState(true, false);
            presenter.getView().showWatchState(presenter.state);
            presenter.scheduleRefresh(true);
        }

        // The receiver is created once and reused. It is registered on each resume and
        // unregistered in onPause, so registrations stay paired.
        if(purchasesUpdatedReceiver == null) {
            purchasesUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    BillingManager.getInstance(BaseMainActivity.this).queryPurchases(false);
                }
            };
        }
        registerReceiver(purchasesUpdatedReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));

        // Connecting here, and disconnecting in onPause, limits the watch connection to the time
        // the activity is in the foreground.
        wearClient.connect();

        // Any failure while querying purchases is swallowed so the rest of resume is not
        // interrupted.
        try{
            BillingManager.getInstance(this).queryPurchases(false);
        }
        catch(Throwable t){
        }
    }

    /**
     * Set lazily in onResume; it stays null until the first resume.
     */
    private BroadcastReceiver purchasesUpdatedReceiver;

    @Override
    protected void onPause() {
        super.onPause();

        ((WatchSettingsPresenter) this.presenter).handler.removeMessages(0);

        // This matches the registration made in onResume.
        unregisterReceiver(purchasesUpdatedReceiver);

        // This pairs with connect in onResume.
        this.wearClient.disconnect();
    }

    @Override
    public void onBackPressed() {

        // Back first pops fragment back-stack entries and leaves the activity only when none are
        // left.
        if (this.getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final boolean result;

        switch (item.getItemId()) {
            // The toolbar's home button behaves like Back.
            case android.R.id.home:
                this.onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are wrapped and posted on the default EventBus for subscribers. Super
        // is not called.
        final ArrayHolder permissionsResult = new ArrayHolder(requestCode, permissions, grantResults);
        EventBus.getDefault().post(permissionsResult);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After release the field is set to null, so any later use of wearClient fails.
        this.wearClient.release();
        this.wearClient = null;

        BillingManager.getInstance(this).onDestroy();

        IconCache.clear();

        System.gc();
    }

    public static final class TabIds {

        /**
         * Tab identifiers run 1 to 5, and ALL lists them in that order.
         */
        public static final int APPS = 1;
        public static final int SETTINGS = 2;
        public static final int PREMIUM = 3;
        public static final int VIBRATIONS_HISTORY = 4;
        public static final int NONE = 5;

        private static final int[] ALL = {APPS, SETTINGS, PREMIUM, VIBRATIONS_HISTORY, NONE};

        /**
         * The protected constructor stops the class from being instantiated outside its package
         * and subclasses.
         */
        protected TabIds() {
        }
    }

    private void showWatchInfo(final String text) {
        this.m_WatchInfo.setText(text);
    }

    private void showWatchInfoAndHideButton(final String text) {

        this.m_WatchInfo.setText(text);
        this.m_InstallWearAppButton.setVisibility(View.GONE);
    }

    private void showConnectingState() {

        this.m_WatchInfo.setText(R.string.text__connecting_to_your_watch);
        this.m_InstallWearAppButton.setVisibility(View.GONE);
    }

    private void showPhoneOnlyState() {

        this.m_WatchInfo.setText(R.string.text__phone_only_operation_mode);
        this.m_InstallWearAppButton.setVisibility(View.GONE);
    }

    @Override
    public final void showWatchState(final ViewState viewState) {

        // Phone-only mode takes priority. infoOnly shows the text, or the connecting state while
        // the text is null. After that, a missing watch, a missing app and an outdated app are
        // checked in turn.
        if (!viewState.watchModeEnabled) {
            showPhoneOnlyState();
        } else {
            if (viewState.infoOnly) {

                if(viewState.watchInfo != null) {
                    showWatchInfoAndHideButton(viewState.watchInfo);
                }
                else{
                    showConnectingState();
                }
            } else {
                if (viewState.noWatch) {
                    showPhoneOnlyState();
                } else {

                    if (viewState.wearAppInstalled) {

                        if(viewState.wearAppUpToDate){
                            showWatchInfoAndHideButton(viewState.watchInfo);
                        }
                        else{

                            // Only this branch posts to the UI thread; the other branches change
                            // views directly on the calling thread.
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    showWatchInfo(getResources().getString(R.string.warning_updating_the_wear_app_in_watch));
                                    m_InstallWearAppButton.setText(R.string.btn__update);
                                    m_InstallWearAppButton.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } else {
                        // Example: watch mode is on, a watch is present and the app is not
                        // installed, so the install prompt and button are shown.
                        showWatchInfo(getResources().getString(R.string.warning__install_wear_app));
                        m_InstallWearAppButton.setText(R.string.btn__install);
                        m_InstallWearAppButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public final void requestWatchMetaData() {
        WatchDataSenderService.startRequestWatchMetaData(this);
    }

    public final void installWearApp() {

        // With no connected nodes nothing is sent and no result is reported.
        final List<Node> connectedNodes = this.wearClient.getConnectedNodes();

        if (!connectedNodes.isEmpty()) {

            final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .setData(Uri.parse("market://details?id=sk.melvadex.wear.feelthewear"));

            final Intent remoteIntent = new Intent("com.google.android.wearable.intent.action.REMOTE_INTENT")
                    .setPackage("com.google.android.wearable.app");

            // The checks require what remote activity launch accepts: the VIEW action, a data URI
            // and the BROWSABLE category. The intent built above meets all three.
            for (final Node node : connectedNodes) {
                if (!Intent.ACTION_VIEW.equals(playStoreIntent.getAction())) {
                    throw new IllegalArgumentException("Only android.intent.action.VIEW action is currently supported for starting a remote activity");
                }
                if (playStoreIntent.getData() == null) {
                    throw new IllegalArgumentException("Data Uri is required when starting a remote activity");
                }
                if (playStoreIntent.getCategories() == null
                        || !playStoreIntent.getCategories().contains(Intent.CATEGORY_BROWSABLE)) {
                    throw new IllegalArgumentException("The category android.intent.category.BROWSABLE must be present on the intent");
                }

                // One remoteIntent is reused for every node, so each putExtra overwrites the
                // previous node id before the broadcast. Each broadcast carries a new parcel copy
                // of resultReceiver.
                getApplicationContext().sendBroadcast(remoteIntent
                        .putExtra("com.google.android.wearable.intent.extra.INTENT", playStoreIntent)
                        .putExtra("com.google.android.wearable.intent.extra.NODE_ID", node.getId())
                        .putExtra("com.google.android.wearable.intent.extra.RESULT_RECEIVER", asResultReceiverFix(this.resultReceiver)));
            }
        }
    }

    // Copies the receiver through a parcel so that a plain ResultReceiver is passed to the other process
    private static ResultReceiver asResultReceiverFix(final ResultReceiver base) {

        // A null receiver is returned as null, and no parcel is used.
        if (base == null) {
            return null;
        } else {
            Parcel parcel = Parcel.obtain();
            base.writeToParcel(parcel, 0);
            // The position must be rewound after writing, or createFromParcel would start reading
            // at the end of the data.
            parcel.setDataPosition(0);
            ResultReceiver resultReceiverFromParcel = ResultReceiver.CREATOR.createFromParcel(parcel);
            // The parcel goes back to the pool once the copy has been read from it.
            parcel.recycle();
            return resultReceiverFromParcel;
        }
    }
}
