package sk.melvadex.wear.feelthewear.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.Map;

/**
 * Contract for the sounds manager. Notification sounds, ringtones and user sounds arrive as three
 * separate name maps. hasStoragePermission is the only query.
 */
public interface CustomPatternView extends MvpView {
    void showSoundUriCopied(String soundName);
    void showSoundUriCopyFailed(String soundName);
    void showSounds(Map<String,String> notificationSounds, Map<String,String> ringtoneSounds, Map<String,String> userSounds);
    void pickAudioFile();
    void showUploadProgress(int percent);
    void showCannotUploadEmptyFile();
    void showUploadDialog();
    void hideNoSpeakerWarning();

    boolean hasStoragePermission();
    void showGoPremium();
    void hideLoading();
    void showLoading();
    void showNoSpeakerWarning();
    void hideSounds();
    void showUploadFailed();
    void requestStoragePermission();
}
