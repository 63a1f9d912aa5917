package sk.melvadex.wear.feelthewear.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Contract for the automation screen: its enabled state and the outcome of copying a command
 * action or parameter to the clipboard.
 */
public interface VibrationPatternView extends MvpView {
    void showParameterCopied();
    void showActionCopyFailed();
    void showActionCopied();
    void setEnabled(boolean enabled);
    void showParameterCopyFailed();
}
