package sk.melvadex.wear.feelthewear.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.Map;

/**
 * Contract for editing custom patterns. Custom, phone call and default patterns arrive as three
 * separate name maps. isCustomEnabled is the only query.
 */
public interface CustomPatternView extends MvpView {
    void showTitle(String title);
    void showItem(String key);
    void showCustomMaps(Map<String,String> customPatterns, Map<String,String> phoneCallPatterns, Map<String,String> defaultPatterns);
    void showEmptyList();
    void setCount(int count);
    void showLoading();
    void showDone();
    void showRefresh();

    boolean isCustomEnabled();
    void showConfirm();
    void showCancel();
    void showSave();
    void showEdit();
    void showRemove();
    void showAdd();
    void showClose();
}
