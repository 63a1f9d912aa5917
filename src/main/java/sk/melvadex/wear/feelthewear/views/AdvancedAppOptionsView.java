/*
 * Declares what the advanced options presenter can ask its screen to do: redraw the pattern,
 * replace or refresh contacts, set the contacts hint, show sound, permission and clipboard
 * messages, and check or request permissions. shouldShowPermissionRationale is the only method
 * that returns a value.
 */
package sk.melvadex.wear.feelthewear.views;

import android.text.Spannable;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.model.dtos.VibratePatternRecord;

public interface AdvancedAppOptionsView extends MvpView {
    void showPattern(AppVibratePattern vibratePattern);
    void updateContact(VibratePatternRecord record);
    void showContactAlreadySet();
    void showContacts(List<VibratePatternRecord> records);
    void showSoundsNotSupported();
    void showContactsSupportHint(Spannable hint);
    void showPermissionsDenied();
    void showPermissionsRationale(AppVibratePattern pattern);
    void requestPermissions(AppVibratePattern pattern);
    boolean shouldShowPermissionRationale(String permission);
    void showPackageNameCopied(String appName);
    void showPackageNameCopyFailed(String appName);
}
