/*
 * Shows the automation screen: a floating button that turns automation on or off, and a set of
 * buttons that each hand one fixed command or extra-key string to the presenter. ButterKnife binds
 * the state text and the button in onCreateView. Every click goes to the ActionPresenter made in
 * createPresenter, which owns the enabled flag in its actionList. Turning automation on first
 * checks the billing state; if it is not unlocked, nothing changes and the go-premium dialog opens
 * instead. The fragment implements the VibrationPatternView callbacks, which show toasts or redraw
 * the on/off state in setEnabled.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.melnykov.fab.FloatingActionButton;

import sk.melvadex.android.locale.LocaleHelper;
import sk.melvadex.android.mosby.mvp.MvpFragmentNative;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.Navigator;
import sk.melvadex.wear.feelthewear.billing.BillingManager;
import sk.melvadex.wear.feelthewear.model.ContextSettingsProvider;
import sk.melvadex.wear.feelthewear.presenter.ActionPresenter;
import sk.melvadex.wear.feelthewear.views.VibrationPatternView;

/**
 * Holds no state of its own besides the two bound views. The enabled flag lives in the presenter's
 * actionList, so the fab handler reads it from there on every click.
 */
public class AutomationFragment extends MvpFragmentNative implements VibrationPatternView {

    //region Lifecycle
    public static AutomationFragment newInstance() {
        // No arguments bundle is set, so recreation needs nothing restored here; the on/off state
        // is read from ContextSettingsProvider.
        return new AutomationFragment();
    }

    /**
     * Builds the presenter over the hosting activity, so getActivity must be non-null when the
     * base class calls this. Every click handler below casts presenter back to ActionPresenter and
     * relies on this type.
     */
    @Override
    public final MvpPresenter createPresenter() {
        return new ActionPresenter(getActivity(), new ContextSettingsProvider(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, and again in onStart before super.onStart, so the chosen
        // locale is in place before the base class runs each step.
        LocaleHelper.applyLocale(getActivity());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the activity's inflater and passes container only for layout params, with attach
        // false. ButterKnife.bind then fills m_AutomationStateTextView and m_Fab and wires the
        // click handlers, so setEnabled must not run before this returns.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_automation, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        LocaleHelper.applyLocale(getActivity());

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Initialize toolbar
        AppCompatActivity hostingActivity = (AppCompatActivity)getActivity();
        // The host must be an AppCompatActivity with a support action bar, since the cast and the
        // getSupportActionBar result are used unchecked. Doing this in onResume resets the up
        // arrow and title each time this screen comes to the front.
        hostingActivity.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostingActivity.getDelegate().getSupportActionBar().setDisplayShowHomeEnabled(true);
        hostingActivity.getDelegate().getSupportActionBar().setTitle(R.string.tab__automation__title);
    }
//endregion

//region Binding - View
    @BindView(R.id.text_view_automation_state) TextView m_AutomationStateTextView;
    /**
     * Also the toggle itself: it is the click target of onClickFab, and setEnabled recolors it to
     * show the current state.
     */
    @BindView(R.id.fab) FloatingActionButton m_Fab;
//endregion

//region Binding - Click listeners

    @OnClick(R.id.fab) public void onClickFab(View view) {
        // The cast holds because createPresenter always returns an ActionPresenter.
        ActionPresenter automationPresenter = (ActionPresenter) presenter;
        // The target state is the inverse of the stored one. Stored true gives enable = false,
        // which always goes through; stored false gives enable = true, which needs the unlock
        // check.
        boolean enable = !automationPresenter.actionList.isEnabled();
        // Only enabling is gated by the unlock check, disabling always goes through
        if (enable && !BillingManager.getInstance(null).isPremium()) {
            // Model and view are left untouched, so automation stays off until unlocked.
            // Back to the tabs first, so the dialog's Marker reaches their presenter (Premium tab).
            getFragmentManager().popBackStack();
            Navigator.showGoPremiumDialog();
        } else {
            // Model first, then the view, both with the same value, so the notice text and fab
            // colors match actionList after a toggle.
            automationPresenter.actionList.setEnabled(enable);
            automationPresenter.getView().setEnabled(enable);
        }
    }

    /**
     * Command buttons pass a fixed action string to handleAction; parameter buttons further down
     * pass an extra key to handleParameter instead.
     */
    @OnClick(R.id.btn_external_command_mute_copy_action) public void onClickCopyMuteActionCommand(View view) {
        ((ActionPresenter) presenter).handleAction("sk.samplecoder.wear.feelthewear.command.MUTE");
    }

    @OnClick(R.id.btn_external_command_unmute_copy_action) public void onClickCopyUnmuteActionCommand(View view) {
        ((ActionPresenter) presenter).handleAction("sk.samplecoder.wear.feelthewear.command.UNMUTE");
    }

    @OnClick(R.id.btn_external_command_mute_tts_copy_action) public void onClickCopyMuteTtsActionCommand(View view) {
        ((ActionPresenter) presenter).handleAction("sk.samplecoder.wear.feelthewear.command.TTS_MUTE");
    }

    @OnClick(R.id.btn_external_command_unmute_tts_copy_action) public void onClickCopyUnmuteTtsActionCommand(View view) {
        ((ActionPresenter) presenter).handleAction("sk.samplecoder.wear.feelthewear.command.TTS_UNMUTE");
    }

    @OnClick(R.id.btn_external_command_feel_copy_action) public void onClickCopyFeelActionCommand(View view) {
        ((ActionPresenter) presenter).handleAction("sk.samplecoder.wear.feelthewear.command.FEEL");
    }

    @OnClick(R.id.btn_external_command_sound_volume_copy_action) public void onClickCopySoundVolumeActionCommand(View view) {
        ((ActionPresenter) presenter).handleAction("sk.samplecoder.wear.feelthewear.command.SOUND_VOLUME");
    }

    @OnClick(R.id.btn_external_command_feel__parameter_vibration_copy_action) public void onClickCopyFeelParameterVibration(View view) {
        ((ActionPresenter) presenter).handleParameter("sk.samplecoder.wear.feelthewear.extra.PATTERN");
    }

    @OnClick(R.id.btn_external_command_feel__parameter_sound_uri_copy_action) public void onClickCopyFeelParameterSoundUri(View view) {
        ((ActionPresenter) presenter).handleParameter("sk.samplecoder.wear.feelthewear.extra.SOUND_URI");
    }

    /**
     * The same SOUND_VOLUME_VALUE key is also passed by the sound-volume and TTS volume parameter
     * buttons, so all three copy the same extra name.
     */
    @OnClick(R.id.btn_external_command_feel__parameter_sound_volume_copy_action) public void onClickCopyFeelParameterSoundVolume(View view) {
        ((ActionPresenter) presenter).handleParameter("sk.samplecoder.wear.feelthewear.extra.SOUND_VOLUME_VALUE");
    }

    @OnClick(R.id.btn_external_command_sound_volume__parameter_sound_volume_copy_action) public void onClickCopySoundVolumeParameterSoundVolumeValue(View view) {
        ((ActionPresenter) presenter).handleParameter("sk.samplecoder.wear.feelthewear.extra.SOUND_VOLUME_VALUE");
    }

    @OnClick(R.id.btn_external_command__sound_volume__parameter_mode_copy_action) public void onClickCopySoundVolumeParameterMode(View view) {
        ((ActionPresenter) presenter)
                .handleParameter("sk.samplecoder.wear.feelthewear.extra.COMMAND_SOUND_VOLUME_MODE");
    }

    @OnClick(R.id.btn_external_command__sound_volume__parameter_preference_name_copy_action) public void onClickCopySoundVolumeParameterPreference(View view) {
        ((ActionPresenter) presenter)
                .handleParameter("sk.samplecoder.wear.feelthewear.extra.COMMAND_SOUND_VOLUME_PREFERENCE_NAME");
    }

    @OnClick(R.id.btn_external_command__sound_volume__parameter_app_package_name_copy_action) public void onClickCopySoundVolumeParameterAppPackageName(View view) {
        ((ActionPresenter) presenter)
                .handleParameter("sk.samplecoder.wear.feelthewear.extra.COMMAND_SOUND_VOLUME_APP_PACKAGE_NAME");
    }

    @OnClick(R.id.btn_external_command__sound_volume__parameter_contact_name_copy_action) public void onClickCopySoundVolumeParameterContactName(View view) {
        ((ActionPresenter) presenter)
                .handleParameter("sk.samplecoder.wear.feelthewear.extra.COMMAND_SOUND_VOLUME_APP_CONTACT_NAME");
    }

    @OnClick(R.id.btn_external_command_tts_copy_action) public void onClickCopyTtsActionCommand(View view) {
        ((ActionPresenter) presenter).handleAction("sk.samplecoder.wear.feelthewear.command.TTS");
    }

    /**
     * The text parameter uses the platform's standard Intent.EXTRA_TEXT key, not one under the
     * app's own extra prefix.
     */
    @OnClick(R.id.btn_external_command_tts__parameter_text_copy_action) public void onClickCopyTtsParameterText(View view) {
        ((ActionPresenter) presenter).handleParameter(Intent.EXTRA_TEXT);
    }

    @OnClick(R.id.btn_external_command__tts__parameter_language_copy_action) public void onClickCopyTtsParameterLanguage(View view) {
        ((ActionPresenter) presenter).handleParameter("sk.samplecoder.wear.feelthewear.extra.LANGUAGE");
    }

    @OnClick(R.id.btn_external_command_tts__parameter_sound_volume_copy_action) public void onClickCopyTtsParameterSoundVolume(View view) {
        ((ActionPresenter) presenter).handleParameter("sk.samplecoder.wear.feelthewear.extra.SOUND_VOLUME_VALUE");
    }
//endregion

//region MVP View - View
    @Override
    public final void showActionCopied() {
        // Each result callback shows a short toast with getActivity() as its context, so it should
        // only be called while the fragment is attached. Commands and parameters have separate
        // success and failure string resources.
        Toast.makeText(getActivity(), R.string.toast__automation_command_was_copied_into_the_clipboard, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showActionCopyFailed() {
        Toast.makeText(getActivity(), R.string.toast__automation_action_could_not_be_copied_into_the_clipboard, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showParameterCopied() {
        Toast.makeText(getActivity(), R.string.toast__parameter_for_command_was_copied_into_the_clipboard, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showParameterCopyFailed() {
        Toast.makeText(getActivity(), R.string.toast__parameter_for_action_could_not_be_copied_into_the_clipboard, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void setEnabled(boolean isEnabled) {
        // Both branches set the same engine icon, so only the notice text and the fab's normal and
        // pressed colors tell the two states apart.
        if (isEnabled) {
            m_AutomationStateTextView.setText(R.string.text__automation_enabled_notice);
            m_Fab.setColorNormalResId(R.color.bg_fab_active);
            m_Fab.setColorPressedResId(R.color.bg_fab_active_pressed);
            m_Fab.setImageResource(R.drawable.ic_engine_outline_white);
        } else {
            m_AutomationStateTextView.setText(R.string.text__automation_disabled_notice);
            m_Fab.setColorNormalResId(R.color.bg_fab_muted);
            m_Fab.setColorPressedResId(R.color.bg_fab_muted_pressed);
            m_Fab.setImageResource(R.drawable.ic_engine_outline_white);
        }
    }

//endregion
}
